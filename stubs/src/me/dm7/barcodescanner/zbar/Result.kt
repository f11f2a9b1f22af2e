// Stand-in for the zbar scanner library's Result (me.dm7.barcodescanner:zbar, see ZBarScannerView.kt):
// what a scan read, and in which format.
package me.dm7.barcodescanner.zbar

class Result(val contents: String, val barcodeFormat: BarcodeFormat)
