/*
 * Shows a content item's headline, subtitle, text and thumbnail next to a zoomable indoor map
 * image. When the map is ready, it places a marker at the coordinate carried in the item's tap
 * payload and animates a zoom to that point. The map and marker drawables come from the
 * "IndoorMap" section of the loaded app config. If either resource id is 0, the hosting activity
 * is finished instead. The item is read from the "item" entry of the Bundle passed to newInstance.
 * Listener handling matches the other fragments: the host must implement
 * FragmentInteractionListener.
 */
package framework.base.fragment

import android.content.Context
import android.graphics.PointF
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import framework.base.ConfigChain
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.rest.Model
import framework.base.view.PinView
import framework.helper.replaceUrl
import kotlinx.android.synthetic.main.fragment_indoor_map.*

class IndoorMapFragment : Fragment(), View.OnClickListener {

    private var mListener: FragmentInteractionListener? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_indoor_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var configChain = ConfigChain(context!!)
        var appConfig = configChain.load(ConfigChain.APPCONFIG)
        // reset() is called before each getMap chain, so both lookups start from the same point in
        // the config.
        var mapImageId = appConfig.reset().getMap("IndoorMap").getDrawable("MapImage").mImageId
        var markerImageId = appConfig.reset().getMap("IndoorMap").getDrawable("MarkerImage").mImageId


        // 0 is never a valid Android resource id, so it means the drawable was not configured.
        if(mapImageId == 0 || markerImageId == 0) {
            activity!!.finish()
        } else {
            // The cast to a non-null type throws if "item" is missing from the arguments.
            var item = (arguments?.getSerializable("item") as Model.RemoteContentItemListItem)
            textViewHead.text = item.headline
            textViewSub.text = item.subTitle
            textViewText.text = item.text
            var preferences = PreferenceManager.getDefaultSharedPreferences(context)
            var realm = preferences.getString("realm", "")
            // The realm defaults to the empty string, and if the thumbnail fails to load, the
            // nothumbs drawable is shown instead.
            Picasso.get().load(replaceUrl(realm,item.image)).into(imageView, object:Callback{
                override fun onSuccess() {
                }

                override fun onError(e: Exception) {
                    imageView.setImageResource(R.drawable.nothumbs)
                }
            })


            scaledImageView.setImage(ImageSource.resource(mapImageId))
            scaledImageView.setOnImageEventListener(object : SubsamplingScaleImageView.OnImageEventListener {
                override fun onImageLoadError(e: Exception?) {

                }

                override fun onImageLoaded() {
                }

                // onReady fires once the image and view dimensions are known, so pinning and
                // centering on a point works from here.
                override fun onReady() {
                    // Tap payload holds "x,y" of the pin; mark it and zoom in on it
                    if(item.tapPayload.isNotEmpty() && item.tapPayload.contains(",")) {
                        // Only the first two fields are read; for example "120.5,340" gives
                        // x=120.5 and y=340, and a non-numeric field throws NumberFormatException.
                        var data = item.tapPayload.split(",")
                        var x = data.get(0).toFloat()
                        var y = data.get(1).toFloat()
                        var point = PointF(x,y)
                        scaledImageView.setPin(point, markerImageId)
                        // The view zooms to scale 2.0 centered on the pin over 2000 ms and cannot
                        // be interrupted by touch; the animation builder may be null, hence the
                        // safe calls.
                        scaledImageView.animateScaleAndCenter(2.0f,point)
                            ?.withDuration(2000)
                            ?.withEasing(SubsamplingScaleImageView.EASE_IN_OUT_QUAD)
                            ?.withInterruptible(false)
                            ?.start()
                    }
                }

                override fun onPreviewLoadError(e: Exception?) {

                }

                override fun onTileLoadError(e: Exception?) {

                }

                override fun onPreviewReleased() {

                }

            })
        }

    }

    override fun onClick(view: View?) {

    }

    fun onButtonPressed(action: Int) {
        mListener?.fragmentInteraction(action, javaClass)
    }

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

    companion object {


        /**
         * The bundle must contain a serializable RemoteContentItemListItem under "item", or
         * onViewCreated throws.
         */
        fun newInstance(bundle: Bundle): IndoorMapFragment {
            val fragment = IndoorMapFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
