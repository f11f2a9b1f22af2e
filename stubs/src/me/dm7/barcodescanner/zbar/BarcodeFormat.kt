// Stand-in for the zbar scanner library's BarcodeFormat (me.dm7.barcodescanner:zbar, see ZBarScannerView.kt):
// the formats a scanner view looks for, each named by the pure-Java decoder's format.
package me.dm7.barcodescanner.zbar

enum class BarcodeFormat(val format: com.google.zxing.BarcodeFormat) {
    /**
     * Only QR codes, of the real library's many formats.
     */
    QRCODE(com.google.zxing.BarcodeFormat.QR_CODE)
}
