/*
 * Collects a rating and a comment for a camera image. Configuration read from ConfigChain and from
 * the serialized map file controls which sections are visible. A fixed two-entry social list lets
 * the user toggle each entry. Cancel reports CANCEL to the host, while Next stores the rating and
 * comment in the default shared preferences before reporting NEXT. The host must implement
 * FragmentInteractionListener.
 */
package framework.base.fragment

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import framework.base.ConfigChain
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.adapter.LocationAdapter
import framework.base.constant.Constant
import framework.base.model.Location
import java.io.ObjectInputStream

class CameraCommentFragment : Fragment(), View.OnClickListener
{
    companion object {
        fun newInstance() = CameraCommentFragment()
    }

    override fun onClick(view: View?)
    {
    }

    private var mListener: FragmentInteractionListener? = null

    private lateinit var mAppConfig: ConfigChain

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? { val rootView = inflater.inflate(R.layout.fragment_camera_comment, container, false); return rootView }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        val context = context!!
        // Kept as a field and later consulted for the "Ratings" section.
        mAppConfig = ConfigChain(context).load(ConfigChain.APPCONFIG)

        val mapStream = context.openFileInput("map_any.txt")
        val mapObjectStream = ObjectInputStream(mapStream)
        val mMap = mapObjectStream.readObject() as Map<String, Any>
        mapObjectStream.close()

        val cameraConfig = mMap["Camera"] as Map<String,Any>
        // The flag is a string, so only "true", in any case, shows the layout, and a missing key
        // makes the cast throw.
        if ((cameraConfig["CanCreateNewStream"] as String).toBoolean()) {
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutWeather).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutWeather).visibility = View.GONE
        }

        // The two entries are hard-wired and both start unchecked.
        val list =
            listOf<Location>(

                Location(
                    "adwjkawd",
                    "Twitter",
                    false
                ),
                Location(
                    "sfkuhfed",
                    "Facebook",
                    false
                )

            )

        // The adapter and the toggle callback share this one list, so flipping an element is what
        // the redrawn rows display.
        val postedTo = mutableListOf<Location>()

        postedTo.addAll(list)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewSocial).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSocial).adapter = LocationAdapter(postedTo) {
                // The callback receives the tapped item and its index. For an unchecked row at
                // index 1, postedTo[1].checked becomes true, and notifyDataSetChanged then redraws
                // every row.
                location, i ->

            postedTo[i].checked = !location.checked
            requireView().findViewById<RecyclerView>(R.id.recyclerViewSocial).adapter?.notifyDataSetChanged()

        }

        requireView().findViewById<Button>(R.id.buttonCommentCancel).setOnClickListener { onButtonPressed(
            Constant.CANCEL
        ) }

        // The default true hides the rating bar and its title only when "Enabled" is explicitly
        // false. Next still reads and saves the hidden bar's value.
        if (!mAppConfig.getMap("Ratings").getBoolean("Enabled", true).mBoolean) { requireView().findViewById<RatingBar>(R.id.ratingBar).visibility = View.GONE; requireView().findViewById<TextView>(R.id.textViewRatingTitle).visibility = View.GONE }
        requireView().findViewById<Button>(R.id.buttonCommentNext).setOnClickListener {

            // The float rating is truncated, so 3.5 stars is saved as 3.
            val rating = requireView().findViewById<RatingBar>(R.id.ratingBar).rating.toInt()

            Log.d("RATING", rating.toString())

            val appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
            // Both values are stored as strings under separate edits. apply updates memory at once
            // and writes to disk later, so the host sees them after NEXT.
            appSharedPrefs.edit().putString("image_rating", rating.toString()).apply()

            appSharedPrefs.edit().putString("image_comment", requireView().findViewById<EditText>(R.id.editTextComment).text.toString()).apply()

            onButtonPressed(Constant.NEXT)
        }

    }

    fun onButtonPressed(action: Int) { mListener?.fragmentInteraction(action, javaClass) }

    override fun onAttach(context: Context) { super.onAttach(context); if (context is FragmentInteractionListener) { mListener = context } else { throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener") } }

    override fun onDetach() { super.onDetach(); mListener = null }
}
