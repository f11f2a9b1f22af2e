/*
 * Shows a camera view limited to QR codes and turns each decoded code into a timestamped entry.
 * The camera starts in onResume only once camera permission is granted, and it stops in onPause.
 * handleResult restarts the camera when it gets a null result. For one cleaned package name, the
 * entry is appended to a JSON list in shared preferences and a confirmation dialog can finish the
 * activity; otherwise the entry is handed to DetailActivity together with the NoteFragment class.
 * The host must implement FragmentInteractionListener, which onAttach enforces.
 */
package framework.base.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson

import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.App
import framework.base.constant.Constant
import framework.base.dialog.DecisionDialog
import framework.base.model.QRCodeData
import framework.base.rest.ApiService
import framework.helper.cleanPackageName

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import me.dm7.barcodescanner.zbar.BarcodeFormat
import me.dm7.barcodescanner.zbar.Result
import me.dm7.barcodescanner.zbar.ZBarScannerView

import org.json.JSONException
import org.json.JSONObject

class QRScanFragment : Fragment(), View.OnClickListener, ZBarScannerView.ResultHandler {

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed forwards actions only while the
     * fragment is attached.
     */
    private var mListener: FragmentInteractionListener? = null
    /**
     * Created in onCreateView; onResume, onPause and handleResult touch it and would throw if they
     * ran before the view existed.
     */
    private lateinit var mScannerView: ZBarScannerView
    var disposable: Disposable? = null
    /**
     * Built on first access against Constant.BASE_DOWNLOAD, so only uploadQRCode creates the
     * client.
     */
    val apiService : ApiService by lazy {
        ApiService.create(Constant.BASE_DOWNLOAD)
    }

    /**
     * The entry is built from the scanned contents, an empty string and the current epoch
     * milliseconds as text.
     */
    override fun handleResult(rawResult: Result?) {

        if (rawResult != null) {
            val scanResult = rawResult.contents
            val currentTime = System.currentTimeMillis().toString()
            val item = QRCodeData.QRCodeEntry(scanResult, "", currentTime)

            // The package name is cleaned before it is compared with App.LG_CONVENTION, so only
            // that build stores scans locally.
            if(cleanPackageName(context!!.packageName) == App.LG_CONVENTION) {
                saveNote(item)
                // The dialog cannot be cancelled, and only the right-hand OK button finishes the
                // host activity.
                DecisionDialog(context!!) {
                    if(it == DecisionDialog.RIGHT)
                        activity!!.finish()
                }
                        .generate()
                        .setCancable(false)
                        .setButtonRightName("OK")
                        .setTitle("Erfolgreich")
                        .setMessage("Die Daten wurden erfolgreich gespeichert.")
                        .show()
            } else {
                // Passes an empty "data" extra, the entry itself and the NoteFragment class;
                // putExtra needs the entry to be Parcelable or Serializable.
                context!!.startActivity(Intent(context, DetailActivity::class.java)
                        .putExtra("data", "")
                        .putExtra("qrEntry", item)
                        .putExtra("fragment", NoteFragment::class.java))
            }
        } else {
            // With no result, the handler is registered again and the camera restarts so that
            // scanning continues.
            mScannerView.setResultHandler(this)
            mScannerView.startCamera()
        }
    }

    /**
     * Sends id, user, scan and notes as a JSON string. User and realm come from default
     * preferences and fall back to "" when unset. The request runs on the IO scheduler, and both
     * success and error are only logged on the main thread.
     */
    @Throws(JSONException::class)
    fun uploadQRCode(item: QRCodeData.QRCodeEntry) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val user = prefs.getString("username", "")
        val realm = prefs.getString("realm", "")
        val json = JSONObject()
        json.put("id", item.id)
        json.put("user", user)
        json.put("scan", item.scanResult)
        json.put("notes", item.note)
        disposable = apiService.sendQRCode(realm, json.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { Log.d("qr_upload", "complete") },
                        { Log.d("qr_upload", "error") }
                )
    }

    /**
     * Does a read-modify-write on "qr_note". An empty stored string means no list yet, so it
     * starts from an empty list; otherwise Gson parses the stored list. For example, a stored list
     * with one entry comes back with two entries, and apply() writes it asynchronously.
     */
    private fun saveNote(item: QRCodeData.QRCodeEntry) {
        var list: QRCodeData.QRCodeList = QRCodeData.QRCodeList(mutableListOf())
        val strData = android.preference.PreferenceManager.getDefaultSharedPreferences(context).getString("qr_note", "")
        if(strData.isNotEmpty()) {
            list = Gson().fromJson(strData, QRCodeData.QRCodeList::class.java)
        }
        list.items.add(item)
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("qr_note", Gson().toJson(list)).apply()
    }

    override fun onClick(v: View?) {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The scanner itself is the fragment's whole view, and formats are set right away so that
        // only QR codes are decoded.
        mScannerView = ZBarScannerView(context)
        setupFormatsSmall()
        return mScannerView
    }

    private fun setupFormatsSmall() {
        val formats = ArrayList<BarcodeFormat>()
        formats.add(BarcodeFormat.QRCODE)
        if(mScannerView != null) {
            mScannerView.setFormats(formats)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, javaClass)
        }
    }

    /**
     * A host that doesn't implement the listener makes attachment fail with a RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onResume() {
        super.onResume()

        // Permission Check
        if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!,
                            Manifest.permission.CAMERA)) {
                // Shown when permission was denied before; the action opens this app's details
                // page in system settings so the user can grant the camera there.
                Snackbar.make(mScannerView, getString(R.string.error_permission_denied), Snackbar.LENGTH_LONG)
                        .setActionTextColor(Color.WHITE)
                        .setAction(getString(R.string.fix)) {
                            val intent = Intent()
                            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            intent.data = Uri.fromParts("package", context!!.packageName, null)
                            startActivity(intent)
                        }
                        .show()
            } else {
                // No explanation needed, we can request the permission.
                requestPermissions(
                        arrayOf(Manifest.permission.CAMERA),
                        11)
            }
        } else {

            // Receive scan results
            mScannerView.setResultHandler(this)

            // Start Camera
            mScannerView.startCamera()
        }
    }

    /**
     * Stopping here pairs with startCamera in onResume, so the camera is held only while the
     * fragment is resumed.
     */
    override fun onPause() {
        super.onPause()

        //Stop Camera
        mScannerView.stopCamera()
    }

    /**
     * Takes no arguments and sets no state; listener and view are wired up later through the
     * lifecycle.
     */
    companion object {
        fun newInstance(): QRScanFragment = QRScanFragment()
    }
}
