/*
 * Wraps a mutable list of serializable scan entries whose scanResult and id can be reassigned.
 */
package framework.base.model

import java.io.Serializable

class QRCodeData {
    data class QRCodeList(
        val items: MutableList<QRCodeEntry> = ArrayList()
    )

    data class QRCodeEntry(
        var scanResult: String = "",
        val note: String = "",
        var id: String = ""
    ) : Serializable
}
