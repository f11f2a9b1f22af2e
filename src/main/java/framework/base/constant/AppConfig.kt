/*
 * Defines read-only string keys in a companion object, used as AppConfig.NAME without an instance.
 */
package framework.base.constant

class AppConfig {
    companion object {
        val CAMERA = "Camera"
        val CANUPLOADPHOTOSFROMDEVICE= "CanUploadPhotosFromDevice"
        /**
         * Matching uses the value text, CanCreateNewStream, not the plural constant name.
         */
        val CANCREATENEWSTREAMS= "CanCreateNewStream"
        val CANSELECTSTREAMFROMLIST= "CanSelectStreamFromList"
        val VISIBILITY= "Visibility"
        val ENABLED= "Enabled"
        val MAINVIEW= "MainView"
        val OPENQRCODECAMERAWITHBUTTON= "OpenQRCodeCameraWithButton"
    }
}
