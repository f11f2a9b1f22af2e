/*
 * Serializable location keyed by id and name, with a mutable checked flag.
 */
package framework.base.model

import java.io.Serializable

data class Location(val id: String = "", val name: String = "", var checked: Boolean = false) :
    Serializable {
}
