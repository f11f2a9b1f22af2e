/*
 * Shows one image full-screen from a Bundle that holds an int "type" and a JSON "data" string.
 * onViewCreated decodes that JSON with Gson into the model class for the type and takes an image
 * URL from it. It then loads the URL through GlideImageLoader, or decodes a file of that name from
 * the private "images_full" directory, and sets up the comment card, rating bar and buttons for
 * the type. The share button sends the bitmap on screen through a FileProvider, and the download
 * button saves it to public storage after a permission check. Swipes on an unzoomed image go to
 * the host activity, which onAttach requires to implement FragmentInteractionListener.
 */
package framework.base.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.twitter.sdk.android.core.models.MediaEntity

import framework.base.ConfigChain
import framework.base.FragmentInteractionListener
import framework.base.GlideImageLoader
import framework.base.R
import framework.base.constant.Constant
import framework.base.rest.FacebookModel
import framework.base.rest.InstagramModel
import framework.base.rest.Model
import framework.base.util.TouchImageView
import framework.base.view.ratingbar.CustomRatingBar
import framework.helper.OnSwipeTouchListener
import framework.helper.atLeastMarshmallow
import framework.helper.convertToReadableTime
import framework.helper.setViewGone
import framework.helper.toast
import framework.helper.toastLong
import framework.helper.toggleVisibility

import java.io.File
import java.io.FileOutputStream

/**
 * Create it with newInstance so the arguments are in place before onViewCreated reads them. The
 * lateinit model fields and mAppConfig are filled during onViewCreated.
 */
class ImageFragment : Fragment(), View.OnClickListener {

    /**
     * The first group of codes is the values of the "type" argument. The second group is the
     * action codes sent to the listener. The two groups overlap (FINISH_DOWN and IMAGE are both
     * 1), so they belong to separate contexts.
     */
    companion object {

        /**
         * IMAGE and STORAGE both decode Model.Image. STORAGE skips URL resolution and Glide and
         * always reads from the "images_full" directory.
         */
        val IMAGE = 1
        val IMAGEDETAIL = 2
        val FACEBOOK = 3
        val TWITTER = 4
        val INSTAGRAM = 5
        val STORAGE = 6

        /**
         * INSTAGRAM_OLD_CAROUSEL also needs an int "position" argument that indexes
         * carousel_media.
         */
        val INSTAGRAM_OLD = 7
        val INSTAGRAM_OLD_CAROUSEL = 8

        /**
         * These are passed to fragmentInteraction together with ImageFragment::class.java, so the
         * listener can tell which fragment sent them.
         */
        val FINISH_DOWN = 1
        val FINISH_UP = 2
        val SWIPE_LEFT = 3
        val SWIPE_RIGHT = 4

        // Instance-Methode
        fun newInstance(data: Bundle): ImageFragment {
            // The bundle must hold "type" and "data". IMAGEDETAIL also needs "stream_type", and
            // INSTAGRAM_OLD_CAROUSEL also needs "position". Because the bundle is stored as
            // fragment arguments, the framework hands it back when the fragment is recreated.
            val fragment = ImageFragment()
            fragment.arguments = data
            return fragment
        }
    }

    // Holds reference to event-listener
    private var mListener: FragmentInteractionListener? = null

    /**
     * Loaded near the start of onViewCreated, before the type switch, because the IMAGEDETAIL
     * branch reads sharing flags from it and later reads the ratings setting.
     */
    internal lateinit var mAppConfig: ConfigChain
    /**
     * Set only in the IMAGEDETAIL branch. It decides whether the download and share buttons start
     * visible and whether a tap toggles them.
     */
    internal var mCanShare: Boolean = false

    /**
     * Compared case-insensitively with "OFFICIAL" to pick which sharing flag applies.
     */
    private var mStreamType = ""

    /**
     * Each field is assigned only in the onViewCreated branch for its type. Reading one that was
     * never assigned throws UninitializedPropertyAccessException.
     */
    internal lateinit var mItemImageDetail: Model.ServerStreamMedia
    internal lateinit var mItemInstagram: InstagramModel.MediaEdge
    internal lateinit var mItemInstagramOld: Model.Instagram


    private lateinit var mItemInstagramOldCarousel: Model.CarouselMedia

    override fun onClick(p0: View?) {
        when (p0!!.id) {

        }
    }


    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_image, container, false)
    }

    /**
     * Sets the click listeners first, then loads the config, resolves the URL by type, shows the
     * image, and finally attaches the swipe listener to the image view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageButton>(R.id.imageButtonShare).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {


                try {


                    // The cast needs a BitmapDrawable. Any other drawable throws here, the catch
                    // below handles it, and nothing is shared.
                    val bitmap = (requireView().findViewById<TouchImageView>(R.id.imageViewImage).drawable as BitmapDrawable).bitmap
                    val cachePath = File(requireContext().cacheDir, "images")
                    cachePath.mkdirs()
                    // The file name is fixed, so each share overwrites the file written by the
                    // previous share.
                    val filePath = "$cachePath/image.png"
                    val out = FileOutputStream(filePath)
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                    out.close()

                    val imagePath = File(requireContext().cacheDir, "images")
                    val newFile = File(imagePath, "image.png")

                    // The authority is the package name plus ".fileprovider". getUriForFile throws
                    // IllegalArgumentException for a file outside the provider's configured paths,
                    // and the catch below handles that.
                    val contentUri = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".fileprovider", newFile)


                    if (contentUri != null) {
                        val shareIntent = Intent()
                        shareIntent.action = Intent.ACTION_SEND
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) // temp permission for receiving app to read this file
                        // The MIME type comes from the content resolver for that content URI, so
                        // the receiving app sees the provider's type for the PNG.
                        shareIntent.setDataAndType(contentUri, requireContext().contentResolver.getType(contentUri))
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)


                        // A chooser is shown instead of launching one app directly.
                        startActivity(Intent.createChooser(shareIntent, "Choose an app"))
                    }

                } catch (e: Exception) {
                    // A failure in any step is only printed; the user sees no message.
                    e.printStackTrace()
                }
            }

        })

        // Download
        requireView().findViewById<ImageButton>(R.id.imageButtonDownload).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                // From Marshmallow on, saving waits for the permission result handled in
                // onRequestPermissionsResult. Earlier versions grant the permission at install, so
                // the save runs at once.
                if (atLeastMarshmallow()) {
                    // Request for the permission
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 11)

                } else {


                    // Only a loaded bitmap is saved; the placeholder or an animated image is not.
                    val bitmap = (requireView().findViewById<TouchImageView>(R.id.imageViewImage).drawable as? BitmapDrawable)?.bitmap
                    if (bitmap != null) saveImage(bitmap)


                }
            }
        });

        // Must run before the type switch, because the IMAGEDETAIL branch reads sharing flags from
        // it.
        mAppConfig = ConfigChain(requireContext()).load(ConfigChain.APPCONFIG)


        val data = arguments
        // Null when no arguments exist. No branch then matches and url stays empty.
        val type = data?.getInt("type")

        var url = ""


        // A type outside the listed constants leaves url empty, so the posted block below changes
        // nothing.
        when (type) {

            IMAGE -> {
                url = Gson().fromJson(data.getString("data"), Model.Image::class.java).url
            }

            IMAGEDETAIL -> {
                mItemImageDetail = Gson().fromJson(data.getString("data"), Model.ServerStreamMedia::class.java)
                // Required for IMAGEDETAIL, since the next comparison calls toLowerCase on it.
                mStreamType = data.getString("stream_type")
                url = mItemImageDetail.URL


                // "official", "Official" and "OFFICIAL" all pick CanShareOfficialMoments; any
                // other stream type picks CanShareForeignMoments.
                mCanShare = if (mStreamType.toLowerCase() == "OFFICIAL".toLowerCase()) {

                    // Both paths read StreamsDetails, then Viewer, with false passed as the
                    // default.
                    mAppConfig.reset().getMap("StreamsDetails").getMap("Viewer").getBoolean("CanShareOfficialMoments", false).mBoolean

                } else {
                    mAppConfig.reset().getMap("StreamsDetails").getMap("Viewer").getBoolean("CanShareForeignMoments", false).mBoolean
                }


            }

            FACEBOOK -> {
                // Create Item


                url = Gson().fromJson(data.getString("data"), FacebookModel.FacebookItemAttachement::class.java).media.image.src
            }

            TWITTER -> {
                // Create Item


                url = Gson().fromJson(data.getString("data"), MediaEntity::class.java).mediaUrlHttps

            }

            INSTAGRAM -> {
                // Create Item
                mItemInstagram = Gson().fromJson(data.getString("data"), InstagramModel.MediaEdge::class.java)

                url = mItemInstagram.node.display_url
            }

            INSTAGRAM_OLD -> {
                // Create Item
                mItemInstagramOld = Gson().fromJson(data.getString("data"), Model.Instagram::class.java)



                url = mItemInstagramOld.imageUrl
            }

            INSTAGRAM_OLD_CAROUSEL -> {
                // Create Item
                mItemInstagramOld = Gson().fromJson(data.getString("data"), Model.Instagram::class.java)

                // "position" indexes carousel_media. An index outside the list throws.
                url = mItemInstagramOld.carousel_media.get(data.getInt("position")).images.standard_resolution.url
            }

            STORAGE -> {
                url = Gson().fromJson(data.getString("data"), Model.Image::class.java).url
            }
        }

        // Every type except STORAGE resolves and loads the image in a block posted to the image
        // view. STORAGE decodes its local file synchronously below.
        if (type != STORAGE) {

            // post queues the block on the main thread to run after onViewCreated returns. By the
            // time it runs, the swipe listener further down is already attached.
            requireView().findViewById<TouchImageView>(R.id.imageViewImage).post(Runnable {

                // With an empty url the image view keeps its layout state and gets no tap
                // listener.
                if (!url.isNullOrEmpty()) {

                    requireView().findViewById<TouchImageView>(R.id.imageViewImage).visibility = View.VISIBLE


                    // A tap toggles the overlays. The comment card toggles for IMAGEDETAIL and the
                    // three INSTAGRAM types; other types ignore taps.
                    requireView().findViewById<TouchImageView>(R.id.imageViewImage).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {

                            when (type) {
                                // The buttons toggle only when sharing is allowed, so a tap never
                                // reveals them when sharing is not allowed.
                                IMAGEDETAIL -> {
                                    requireView().findViewById<CardView>(R.id.cardViewComment).visibility = requireView().findViewById<CardView>(R.id.cardViewComment).toggleVisibility()


                                    if (mCanShare) {

                                        requireView().findViewById<ImageButton>(R.id.imageButtonDownload).visibility = requireView().findViewById<ImageButton>(R.id.imageButtonDownload).toggleVisibility()
                                        requireView().findViewById<ImageButton>(R.id.imageButtonShare).visibility = requireView().findViewById<ImageButton>(R.id.imageButtonShare).toggleVisibility()


                                    }

                                }

                                INSTAGRAM, INSTAGRAM_OLD, INSTAGRAM_OLD_CAROUSEL -> {
                                    requireView().findViewById<CardView>(R.id.cardViewComment).visibility = requireView().findViewById<CardView>(R.id.cardViewComment).toggleVisibility()
                                }
                            }
                        }
                    })

                    // Substitution happens only when both placeholders are present. A URL with
                    // just one of them is used unchanged.
                    var finalUrl = ""

                    if (url.contains("{DownloadBase}", true) && url.contains("{Realm}", true)) {


                        val prefs = PreferenceManager.getDefaultSharedPreferences(context)

                        // Placeholders match in any case and the rest of the URL keeps its case.
                        // For example, "{DOWNLOADBASE}/{Realm}/A.jpg" becomes
                        // Constant.BASE_DOWNLOAD + "/" + realm + "/A.jpg". The realm value is
                        // empty when no "realm" preference is stored.
                        finalUrl = url.replace("{DownloadBase}", Constant.BASE_DOWNLOAD, ignoreCase = true).replace("{Realm}", prefs.getString("realm", ""), ignoreCase = true)
                    } else {

                        finalUrl = url

                    }


                    if (URLUtil.isValidUrl(finalUrl)) {
                        val options = RequestOptions()
                                .fitCenter()
                                .placeholder(R.drawable.transparent)
                                .priority(Priority.HIGH)

                        // The image view and the progress bar are both passed to the loader. The
                        // overlay setup below runs at once and does not wait for the load to
                        // finish.
                        GlideImageLoader(requireView().findViewById<TouchImageView>(R.id.imageViewImage),
                                requireView().findViewById<ProgressBar>(R.id.progressBarImage))
                                .load(finalUrl, options)



                        // Sets the initial overlay state for the type. The tap listener above
                        // toggles from this starting point.
                        when (type) {

                            INSTAGRAM, INSTAGRAM_OLD, INSTAGRAM_OLD_CAROUSEL -> {



                                when (type) {

                                    INSTAGRAM -> {
                                        requireView().findViewById<CardView>(R.id.cardViewComment).visibility = View.VISIBLE
                                        // Only the first caption edge is shown; a photo without
                                        // a caption shows no text.
                                        requireView().findViewById<TextView>(R.id.textViewComment).text = mItemInstagram.node.edge_media_to_caption.edges.firstOrNull()?.node?.text
                                    }

                                    // The older model offers only a caption, so the rating bar,
                                    // date and user views are hidden.
                                    INSTAGRAM_OLD, INSTAGRAM_OLD_CAROUSEL -> {

                                        requireView().findViewById<CustomRatingBar>(R.id.ratingbar).setViewGone()
                                        requireView().findViewById<TextView>(R.id.textViewDate).setViewGone()
                                        requireView().findViewById<TextView>(R.id.textViewUser).setViewGone()

                                        requireView().findViewById<CardView>(R.id.cardViewComment).visibility = View.VISIBLE
                                        requireView().findViewById<TextView>(R.id.textViewComment).text = mItemInstagramOld.captionText
                                    }

                                }
                            }

                            IMAGEDETAIL -> {


                                // Ratings show unless the config explicitly disables them; the
                                // default passed is true.
                                if (mAppConfig.getMap("Ratings").getBoolean("Enabled", true).mBoolean) {


                                    requireView().findViewById<CustomRatingBar>(R.id.ratingbar).visibility = View.VISIBLE

                                    // The model's rating is converted to a Float for setStar.
                                    requireView().findViewById<CustomRatingBar>(R.id.ratingbar).setStar(mItemImageDetail.rating.toFloat())
                                }

                                else {
                                    // INVISIBLE rather than GONE keeps the rating bar's space in
                                    // the layout.
                                    requireView().findViewById<CustomRatingBar>(R.id.ratingbar).visibility = View.INVISIBLE


                                }

                                // This starting visibility has to agree with mCanShare, because a
                                // later tap only toggles from it.
                                if (mCanShare) {

                                    requireView().findViewById<ImageButton>(R.id.imageButtonDownload).visibility = View.VISIBLE
                                    requireView().findViewById<ImageButton>(R.id.imageButtonShare).visibility = View.VISIBLE

                                } else {


                                    requireView().findViewById<ImageButton>(R.id.imageButtonDownload).visibility = View.GONE
                                    requireView().findViewById<ImageButton>(R.id.imageButtonShare).visibility = View.GONE


                                }




                                requireView().findViewById<CardView>(R.id.cardViewComment).visibility = View.VISIBLE

                                // createdUtc is formatted with convertToReadableTime for display.
                                requireView().findViewById<TextView>(R.id.textViewDate).text = convertToReadableTime(requireContext(), mItemImageDetail.createdUtc)
                                requireView().findViewById<TextView>(R.id.textViewComment).text = mItemImageDetail.userComment

                                requireView().findViewById<TextView>(R.id.textViewUser).setViewGone()


                            }
                            else -> {
                                // IMAGE, FACEBOOK, TWITTER and unmatched types show no comment
                                // card.
                                requireView().findViewById<CardView>(R.id.cardViewComment).visibility = View.GONE
                            }
                        }


                    } else {
                        // Not a valid URL: load the image from local app storage

                        val bitmap = BitmapFactory.decodeFile(File(requireContext().getDir("images_full", Context.MODE_PRIVATE), url).path)

                        // decodeFile returns null when the file is missing or cannot be decoded.
                        // The nothumbs drawable is then shown instead.
                        if (bitmap != null) {
                            requireView().findViewById<TouchImageView>(R.id.imageViewImage).setImageBitmap(bitmap)

                        } else {
                            // Anzeige im slide etc noch platzhalter, nicht gespeichertes bild


                            requireView().findViewById<TouchImageView>(R.id.imageViewImage).setImageResource(R.drawable.nothumbs)

                        }


                        // Reset to real scale
                        requireView().findViewById<TouchImageView>(R.id.imageViewImage).setZoom(1.0f)

                    }


                }
            })

        } else {
            // The STORAGE path sets no tap listener and always hides the comment card.
            if (url.isNotEmpty()) {

                requireView().findViewById<TouchImageView>(R.id.imageViewImage).visibility = View.VISIBLE


                // Same lookup as the posted branch: url is a file name inside the private
                // "images_full" directory.
                val bitmap = BitmapFactory.decodeFile(File(requireContext().getDir("images_full", Context.MODE_PRIVATE), url).path)

                if (bitmap != null) {
                    requireView().findViewById<TouchImageView>(R.id.imageViewImage).setImageBitmap(bitmap)


                } else {
                    requireView().findViewById<TouchImageView>(R.id.imageViewImage).setImageResource(R.drawable.nothumbs)
                }


                // Reset to real scale
                requireView().findViewById<TouchImageView>(R.id.imageViewImage).setZoom(1.0f)

                requireView().findViewById<CardView>(R.id.cardViewComment).visibility = View.GONE


            }
        }


        // Each swipe is reported only when the image is not zoomed, so a drag on a zoomed image is
        // not reported as a swipe.
        requireView().findViewById<TouchImageView>(R.id.imageViewImage).setOnTouchListener(object : OnSwipeTouchListener(context) {


            // A right swipe sends SWIPE_RIGHT and a left swipe sends SWIPE_LEFT. Nothing is sent
            // if no listener is attached.
            override fun onSwipeRight() {
                // Swipe right action

                if (!requireView().findViewById<TouchImageView>(R.id.imageViewImage).isZoomed) {
                    mListener?.fragmentInteraction(SWIPE_RIGHT, ImageFragment::class.java)
                }


            }

            override fun onSwipeLeft() {

                if (!requireView().findViewById<TouchImageView>(R.id.imageViewImage).isZoomed) {
                    mListener?.fragmentInteraction(SWIPE_LEFT, ImageFragment::class.java)
                }
                // Swipe left action

            }

            // Vertical swipes never finish an IMAGEDETAIL view. Every other type, including a null
            // type, sends FINISH_UP here and FINISH_DOWN below.
            override fun onSwipeTop() {
                if (!requireView().findViewById<TouchImageView>(R.id.imageViewImage).isZoomed) {

                    if (type == null || type != IMAGEDETAIL) {
                        mListener?.fragmentInteraction(FINISH_UP, ImageFragment::class.java)
                    }
                }
                // Swipe top action

            }

            override fun onSwipeBottom() {

                if (!requireView().findViewById<TouchImageView>(R.id.imageViewImage).isZoomed) {
                    if (type == null || type != IMAGEDETAIL) {

                        mListener?.fragmentInteraction(FINISH_DOWN, ImageFragment::class.java)
                    }
                }

                // Swipe bottom action

            }
        })


    }

    fun downloadImage() {


    }

    /**
     * Writes the bitmap as "Image-" plus mItemImageDetail.createdUtc plus ".jpg" in the app-named
     * folder under public Pictures. A createdUtc of X gives Image-X.jpg. mItemImageDetail is
     * assigned only for the IMAGEDETAIL type.
     */
    fun saveImage(finalBitmap: Bitmap) {


        val root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()


        //If there is no folder it will be created.
        val myDir = File("$root/" + requireContext().getString(R.string.app_name))
        // mkdirs returns false when the folder already exists, and that result is ignored.
        myDir.mkdirs()
        val fname = "Image-" + mItemImageDetail.createdUtc + ".jpg"
        val file = File(myDir, fname)
        // An older file with the same name is deleted first, so saving the same image again
        // replaces it.
        if (file.exists()) file.delete()


        try {
            val out = FileOutputStream(file)

            // JPEG at quality 90. The PNG written for sharing uses quality 100 instead.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
            out.flush()
            out.close()

            // Reached only if every write succeeded. On failure the error is printed and no toast
            // appears.
            toast(requireContext(), "Bild gespeichert")

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * The request code is not checked, so every result delivered here takes this path. Any denied
     * entry shows the error toast. An empty grantResults array contains no denial and takes the
     * granted branch.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {


        if (grantResults.contains(PackageManager.PERMISSION_DENIED)) {
            // Permission denied -> Error

            toastLong(requireContext(), "Zugriff auf externen Speicher wurde nicht gew\u00e4hrt.")

        } else {
            // Permission granted

            toastLong(requireContext(), "Zugriff auf externen Speicher wurde gew\u00e4hrt.")


            // Only a loaded bitmap is saved; the placeholder or an animated image is not.
            val bitmap = (requireView().findViewById<TouchImageView>(R.id.imageViewImage).drawable as? BitmapDrawable)?.bitmap
            if (bitmap != null) saveImage(bitmap)


        }
    }


    // Notify event-listener
    fun onButtonPressed(action: Int) {
        // Sends the same kind of action code as the swipes, with this fragment's class.
        mListener?.fragmentInteraction(action, javaClass)
    }

    // Called when the fragment is attached to a context
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Make sure that the container-activity implements the event-listener
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement CustomFragmentInteractionListener")
        }
    }

    // Called when the fragment is detached to a context
    override fun onDetach() {
        super.onDetach()
        // Cleared on detach, so later swipes or button presses reach no one through the safe
        // calls.
        mListener = null
    }

}
