/*
 * Shows one remote content item's image and turns taps on the approve and decline buttons into
 * NEXT or CANCEL actions sent to the hosting activity. newInstance stores the item in the
 * arguments under "data", and onViewCreated reads it back before loading the image with Picasso.
 * Before loading, the image URL's download-base and realm placeholders are filled from a constant
 * and from the "realm" shared preference. The host must implement FragmentInteractionListener:
 * onAttach keeps it and onDetach clears it, so button actions after detaching are dropped.
 */
package framework.base.fragment

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.Constant
import framework.base.rest.Model
import framework.base.util.ImageTransformation
import kotlinx.android.synthetic.main.fragment_scroll_image.*

class ImageScrollFragment : Fragment(), View.OnClickListener {
      override fun onClick(view: View?) {
        // The view is force-unwrapped, so a null view throws here; ids other than the two buttons
        // are ignored.
        var id = view!!.id
        if (id == buttonApprove.id) {
            onButtonPressed(Constant.NEXT)
        } else if (id == buttonDecline.id) {
            onButtonPressed(Constant.CANCEL)
        }
    }

    private var mListener: FragmentInteractionListener? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
                             ): View? {
        return inflater.inflate(R.layout.fragment_scroll_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast is to a non-null type, so missing "data" arguments throw; create the fragment
        // through newInstance.
        val data = arguments?.getSerializable("data") as Model.RemoteContentItem
        var url = data.image

        // post runs the block later on the view's message queue, after the view has been attached
        // and laid out.
        imageViewScrollImage.post {
            // An empty URL skips the whole block, so the view's visibility is left as the layout
            // set it and nothing is loaded.
            if (url.isNotEmpty()) {
                // Resolve the download base and realm placeholders in the image URL
                if (url.contains("{DownloadBase}", true) && url.contains("{realm}", true)) {
                    // Both placeholders must be present, and both replacements ignore case; for
                    // example "{downloadbase}/{Realm}/a.png" becomes
                    // "<BASE_DOWNLOAD>/<realm>/a.png".
                    url = url.replace("{DownloadBase}", Constant.BASE_DOWNLOAD, true)
                    var preferences = PreferenceManager.getDefaultSharedPreferences(context)
                    // A missing preference gives the empty-string default, which simply removes
                    // the realm placeholder.
                    var realm = preferences.getString("realm", "")
                    url = url.replace("{realm}", realm!!, true)
                }
                imageViewScrollImage.visibility = View.VISIBLE
                Picasso.get()
                    .load(url)
                    .transform(ImageTransformation.getTransformation(imageViewScrollImage))
                    .into(imageViewScrollImage, object : Callback {
                        override fun onSuccess() {
                        }

                        override fun onError(e: Exception) {
                        }
                    })
            }

        }

    }

    fun onButtonPressed(action: Int) {
        // javaClass is passed so the listener can tell which fragment sent the action.
        mListener?.fragmentInteraction(action, javaClass)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            // A host that does not implement the listener fails as soon as the fragment is
            // attached.
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    companion object {

        fun newInstance(data: Model.RemoteContentItem): ImageScrollFragment {
            val bundle = Bundle()
            bundle.putSerializable("data", data)
            val fragment = ImageScrollFragment()
            fragment.arguments = bundle


            return fragment
        }
    }
}
