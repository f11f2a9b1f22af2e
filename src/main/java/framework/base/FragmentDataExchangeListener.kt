package framework.base

import android.os.Bundle

/**
 * The host of a fragment that hands data back: a type code and a bundle (PhotoStreamDetailsFragment sends type 0
 * with the reloaded stream under "serverStream").
 */
interface FragmentDataExchangeListener {
    /**
     * The type code tells the host what the bundle holds.
     */
    fun sendData(type: Int, data: Bundle)
}
