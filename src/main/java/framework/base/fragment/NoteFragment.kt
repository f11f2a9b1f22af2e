/*
 * Edits or creates a note for a scanned QR code. The entry arrives in the "qrEntry" argument and
 * fills two text fields. On save, a new QRCodeEntry with the current time as its id is posted to
 * the server as JSON. Only after that succeeds is it merged into the list kept in shared
 * preferences under "qr_note", and FINISH is then reported to the host through
 * FragmentInteractionListener. A pending upload is disposed when the view is destroyed.
 */
package framework.base.fragment

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.gson.Gson

import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.Constant
import framework.base.model.QRCodeData.QRCodeEntry
import framework.base.model.QRCodeData.QRCodeList
import framework.base.rest.ApiService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class NoteFragment : Fragment(), View.OnClickListener {

    private var mListener: FragmentInteractionListener? = null
    /**
     * True when the passed entry already had an id; saveNote then replaces it instead of
     * appending.
     */
    private var mEdit: Boolean = false
    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mData: QRCodeEntry

    /**
     * Holds the upload subscription so onDestroyView can dispose it.
     */
    var disposable: Disposable? = null

    /**
     * Built on first use, against the download base URL constant.
     */
    val apiService: ApiService by lazy {
        ApiService.create(Constant.BASE_DOWNLOAD)
    }

    companion object {
        /**
         * The bundle is used as given, so the caller must put "qrEntry" in it.
         */
        fun newInstance(bundle: Bundle): NoteFragment {
            val fragment = NoteFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onClick(view: View?) {
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_note, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The "qrEntry" argument is required, and a missing entry makes the cast throw. A non-empty
        // id marks an existing note being edited.
        mData = this.arguments?.getSerializable("qrEntry") as QRCodeEntry
        if (mData.id.isNotEmpty()) mEdit = true

        view.findViewById<EditText>(R.id.editTextContent).setText(mData.scanResult, TextView.BufferType.EDITABLE)
        view.findViewById<EditText>(R.id.editTextNote).setText(mData.note, TextView.BufferType.EDITABLE)

        view.findViewById<Button>(R.id.buttonCancel).setOnClickListener(NoteCancelListener(this))
        view.findViewById<Button>(R.id.buttonSave).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The fields are read at click time, so text typed after onViewCreated is
                // included.
                val content = this@NoteFragment.view!!.findViewById<EditText>(R.id.editTextContent).text.toString()
                val note = this@NoteFragment.view!!.findViewById<EditText>(R.id.editTextNote).text.toString()
                // Every save, edit or not, gets a fresh id from the current milliseconds, so the
                // saved entry never keeps the id of the entry being edited.
                val id = System.currentTimeMillis().toString()
                val entry = QRCodeEntry(content, note, id)

                uploadNote(entry)
            }

        })
    }

    fun uploadNote(item: QRCodeEntry){
        // User and realm are read on each call, so changed preferences apply to the next upload.
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val user = sharedPreferences.getString("username", "")
        val realm = sharedPreferences.getString("realm", "")

        val payload = JSONObject().apply {
            put("id", item.id)
            put("user", user)
            put("scan", item.scanResult)
            put("notes", item.note)
        }

        // The request runs on the IO scheduler and its result arrives on the main thread. Local
        // saving and finishing happen only after success; errors go to NoteUploadErrorHandler and
        // leave the stored list unchanged.
        disposable = apiService.sendNote(realm, payload.toString()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            saveNote(item)
            onButtonPressed(DetailActivity.FINISH)
        }, NoteUploadErrorHandler)
    }

    private fun saveNote(item: QRCodeEntry) {

        // Starts empty so that the first save creates the list.
        var currentList = QRCodeList(mutableListOf())

        // Check if there are already saved items
        // if so, convert the JSON into object
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val json = sharedPreferences.getString("qr_note", "")
        if (json.isNotEmpty()) currentList = Gson().fromJson(json, QRCodeList::class.java)

        // Replacing depends on QRCodeEntry equality with the entry passed in; a fresh scan (its id
        // is the scan time, but it is not stored yet) is added.
        if (mEdit && mData in currentList.items) {
            // indexOf finds the first equal entry, and only that one is replaced.
            currentList.items[currentList.items.indexOf(mData)] = item
        } else currentList.items.add(item)

        // Convert the object into JSON and persist into
        // the sharedprefences object
        val jsonString = Gson().toJson(currentList)
        // apply updates the in-memory preferences at once and writes to disk in the background.
        sharedPreferences.edit().putString("qr_note", jsonString).apply()

        onButtonPressed(DetailActivity.FINISH)
    }

    /**
     * Sends the action together with this class; it is ignored while no listener is attached.
     */
    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, this.javaClass)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a FragmentInteractionListener fails at attach time with a
        // RuntimeException.
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing drops a pending upload, so its success callback does not run after the view is
        // gone.
        disposable?.dispose()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }
}
