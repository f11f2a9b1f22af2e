/*
 * Declares an empty ViewModel with no state or behaviour.
 */
package framework.chat

import androidx.lifecycle.ViewModel

class User : ViewModel()
