package framework.base.fragment

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.material.snackbar.Snackbar
import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.Constant
import framework.base.dialog.DecisionDialog
import framework.base.rest.Model
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class PdfViewFragment : Fragment(), View.OnClickListener {

    //flag that decides whether dialogs and snackbars may be shown
    var mIsVisibleToUser = false

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pdf_viewer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //view pdf from remote server
        val content = arguments?.get("data")
        if (content is Model.RemoteContentItem) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // A null or empty visibility means the content has no access condition.
            if (content.visibility.isNullOrEmpty()) {
                //always allowed
                checkPdfDownload(content.url)
            } else {
                //check visibility condition
                if (content.visibility == "IsLoggedIn:TRUE") {
                    // A stored username that is empty counts the same as no login.
                    val username = prefs.getString("username", "")
                    if (username != null && username.isNotEmpty()) {
                        checkPdfDownload(content.url)
                        // Returns so the login dialog below is skipped once the download has
                        // started.
                        return
                    }
                }
                //show dialog that login is required
                if (mIsVisibleToUser) {
                    DecisionDialog(requireContext()) { dialog ->
                        //on decision jump to login
                        startActivity(Intent(context, DetailActivity::class.java).putExtra("data", "").putExtra("fragment", LoginFragment::class.java))
                    }.generate().setButtonRightName("Einloggen").setTitle("Achtung").setMessage("Für den folgenden Inhalt müssen Sie eingeloggt sein.").show()
                }
            }
        } else {
            // A plain url is always treated as visible, so download errors can show the retry
            // snackbar.
            mIsVisibleToUser = true
            //view pdf from url
            val url = arguments?.getString("src")
            Log.d("PDF", url)
            checkPdfDownload(url)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * A null url does nothing. The pdf directory is private to the app and is shared with
     * downloadPdf.
     */
    fun checkPdfDownload(url: String?) {
        url?.let {
            //check if file exists in dir
            val dir: File = requireContext().getDir("pdf", Context.MODE_PRIVATE)
            // Create pdf dir
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e("ImageSaver", "Error creating directory $dir")
            }
            // The cache file is named after the last path segment of the url. A url with no "/"
            // uses the whole string.
            val file = File(dir, url.substringAfterLast("/"))
            // A zero-length file counts as missing, so an empty file is downloaded again instead
            // of being shown.
            if (file.exists() && file.isFile && file.length() > 0) {
                //show pdf
                requireView().findViewById<PDFView>(R.id.pdfView).fromFile(file).spacing(16).pageSnap(true).load() //use .spacing(x) to add spacing in between pages
            } else {
                downloadPdf(url)
            }
        }
    }

    fun downloadPdf(urlParam: String) {
        var urlString = urlParam
        //check if download base and realm are to be filled into url
        if (urlString.contains("{DownloadBase}", true) && urlString.contains("{realm}", true)) {
            urlString = urlString.replace("{DownloadBase}", Constant.BASE_DOWNLOAD, true)
            val sp = PreferenceManager.getDefaultSharedPreferences(requireContext())
            // A missing realm becomes an empty string, so "{realm}" is removed rather than left in
            // the url.
            val realm = sp.getString("realm", "")!!
            urlString = urlString.replace("{realm}", realm, true)
        }
        // A malformed url throws here, on the calling thread, outside the try block in the
        // runnable.
        val url = URL(urlString)
        // The request runs on a new thread because HttpURLConnection would block the caller. The
        // same runnable is handed to the retry action, so retrying repeats the whole request, save
        // and display.
        val runnable = object : Runnable {
            override fun run() {
                try {
                    val urlConnection: HttpURLConnection = url.openConnection() as HttpURLConnection
                    urlConnection.requestMethod = "GET"
                    val code = urlConnection.responseCode
                    // Only HTTP 200 counts as success. Any other status, including redirects,
                    // shows the retry snackbar instead of a file.
                    if (code == HttpURLConnection.HTTP_OK) {
                        //data is here, save it and show it in the pdf view
                        val dir: File = requireContext().getDir("pdf", Context.MODE_PRIVATE)
                        // Create pdf dir
                        if (!dir.exists() && !dir.mkdirs()) {
                            Log.e("ImageSaver", "Error creating directory $dir")
                        }
                        //correct to 200char max
                        var filename = urlString.substringAfterLast("/")
                        if (filename.length > 200) {
                            // Keeps the last 200 characters, so the end of the name and its
                            // extension survive. A 250-character name loses its first 50.
                            filename = filename.substring(filename.length - 200)
                        }
                        val file = File(dir, filename)
                        // The file is created empty first and then filled from the response
                        // stream. It only passes the cache check in checkPdfDownload once it has
                        // bytes; a download that breaks off deletes it, so no truncated file stays.
                        file.createNewFile()
                        val inputStream = urlConnection.inputStream
                        try {
                            file.copyInputStreamToFile(inputStream)
                        } catch (e: IOException) {
                            file.delete()
                            throw e
                        }
                        // the view is touched on the main thread, and not once it is gone
                        activity?.runOnUiThread { view?.findViewById<PDFView>(R.id.pdfView)?.fromFile(file)?.spacing(16)?.pageSnap(true)?.load() }

                    } else {
                        if (mIsVisibleToUser) activity?.runOnUiThread { view?.let {
                            val snackbar: Snackbar = Snackbar
                                    .make(it.findViewById<FrameLayout>(R.id.frameLayoutHolder), getString(R.string.error_loading_data), Snackbar.LENGTH_INDEFINITE).setActionTextColor(Color.WHITE).setAction(getString(R.string.retry), RetrySnackbarListener(this))
                            snackbar.show()
                        } }
                    }
                } catch (e: Exception) {
                    if (mIsVisibleToUser) activity?.runOnUiThread { view?.let {
                        val snackbar: Snackbar = Snackbar
                                .make(it.findViewById<FrameLayout>(R.id.frameLayoutHolder), getString(R.string.error_loading_data), Snackbar.LENGTH_INDEFINITE).setActionTextColor(Color.WHITE).setAction(getString(R.string.retry), RetrySnackbarListener(this))
                        snackbar.show()
                    } }
                }

            }
        }
        val thread = Thread(runnable)
        thread.start()
    }

    inner class RetrySnackbarListener(val runnable: Runnable) : View.OnClickListener {
        override fun onClick(view: View) {
            val thread = Thread(runnable)
            thread.start()
        }
    }

    @Throws(IOException::class)
    fun File.copyInputStreamToFile(inputStream: InputStream) {
        // Both streams are closed after the copy, even when copying throws.
        inputStream.use { input ->
            this.outputStream().use { output ->
                input.copyTo(output)
            }
        }
    }

    fun getRawUri(filename: String): Uri {
        // Builds "android.resource:" followed by two pathSeparator characters, a separator and the
        // package, then "/raw/" and the name. The resulting form depends on File.pathSeparator and
        // File.separator on the platform.
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                File.pathSeparator + File.pathSeparator +
                File.separator + requireContext().getPackageName() + "/raw/" + filename)
    }

    fun getDrawableUri(filename: String): Uri {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                File.pathSeparator + File.pathSeparator +
                File.separator + requireContext().getPackageName() + "/drawable/" + filename)
    }

    fun getMipmapUri(filename: String): Uri {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                File.pathSeparator + File.pathSeparator +
                File.separator + requireContext().getPackageName() + "/mipmap/" + filename)
    }

    override fun onClick(v: View?) {

    }


    fun onButtonPressed(action: Int) {
        mListener?.fragmentInteraction(action, this::class.java)
    }

    private var mListener: FragmentInteractionListener? = null

    /**
     * The host activity must implement FragmentInteractionListener. Attaching to any other context
     * throws.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // The listener is cleared on detach, so onButtonPressed does nothing afterwards.
        mListener = null
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param data Remote content item holding the url to the PDF.
         * @return A new instance of fragment PdfViewFragment.
         */
        fun newInstance(data: Model.RemoteContentItem): PdfViewFragment {
            val fragment = PdfViewFragment()
            //set&transfer arguments
            val args = Bundle()
            // The item is stored under "data", which onViewCreated reads and checks for type.
            args.putSerializable("data", data)
            fragment.arguments = args
            return fragment
        }

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param url Url to PDF.
         * @return A new instance of fragment PdfViewFragment.
         */
        fun newInstance(url: String): PdfViewFragment {
            val fragment = PdfViewFragment()
            //set&transfer arguments
            val args = Bundle()
            // Stored under "src", which onViewCreated uses only when "data" is not a
            // RemoteContentItem.
            args.putString("src", url)
            fragment.arguments = args
            return fragment
        }
    }
}
