/*
 * Shows one player's detail screen. onViewCreated reads a serialized player and an optional team
 * logo URL from the arguments, loads both images with Picasso, sets the name, builds the info rows
 * and applies ConfigChain theme colors and background. generatePlayerInfoList adds fixed rows,
 * translating the position through getPositionName, then showPlayerInfo inflates one row view per
 * entry into the holder layout.
 */
package framework.base.vbl

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.squareup.picasso.Picasso

import framework.base.ConfigChain
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.AppTheme
import framework.base.setBackgroundColor
import framework.base.setBackgroundImage

import kotlinx.android.synthetic.main.fragment_player.view.*

class PlayerFragment : Fragment() {

    private lateinit var mData: VblModel.Player
    private var mListener: FragmentInteractionListener? = null

    private var url = "https://apihub.example:9080/API_KEY_PLACEHOLDER/get/"


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_player, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The "data" argument must hold a VblModel.Player; if it is missing, the unsafe cast
        // throws before anything is shown. Its info list is copied, so the rows added below stay
        // out of the argument that a view made again reads.
        mData = (arguments?.getSerializable("data") as VblModel.Player).let { it.copy(playerInfoList = ArrayList(it.playerInfoList)) }
        val team_logo = arguments?.getString("logo")

        // An empty photo string skips loading, leaving the image view as the layout defines it.
        if (mData.photo.isNotEmpty()){
            Picasso.get().load(mData.photo).fit().into(requireView().imageViewPlayer)
        }

        // A missing or empty logo argument leaves the team logo view untouched; only a non-empty
        // string is loaded.
        if(team_logo.isNullOrEmpty()){
        } else {
            Picasso.get().load(team_logo).fit().into(requireView().imageViewTeamLogo)
        }

        requireView().textViewPlayerName.text = mData.name
        generatePlayerInfoList()


        val config = ConfigChain(requireContext()).load(ConfigChain.APPTHEME)
        val backgroundColor = config.reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.CONTENTHUB)
                .getColor(AppTheme.BACKGROUNDCOLOR)
        val backgroundImage = config.reset()
                .getMap(AppTheme.THEME_ASSETS)
                .getString(AppTheme.VIEWSBACKGROUNDIMAGE)
        setBackgroundColor(requireView().constraintLayoutBackground, backgroundColor)
        // Only whether the theme names an image matters: any non-empty value shows the app's
        // drawable called "background", and that drawable must exist or the lookup fails.
        if (backgroundImage.mString.isNotEmpty()) {
            val id = resources.getIdentifier("background", "drawable", requireContext().packageName)
            val d = ResourcesCompat.getDrawable(resources, id, null)
            setBackgroundImage(requireView().imageViewBackground, d!!)
        }
        val textColor = config.reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.CONTENTHUB)
                .getColor(AppTheme.TEXTCOLOR)
        requireView().textViewPlayerName.setTextColor(textColor)


    }

    // Appends five rows to mData's own copy of the list and draws the whole list.
    fun generatePlayerInfoList() {
        // Body size gets a " cm" suffix; the other values are shown as stored, except position,
        // which is translated.
        mData.playerInfoList.add(VblModel.PlayerInfo("Größe", "${mData.bodySize} cm"))
        mData.playerInfoList.add(VblModel.PlayerInfo("Jahrgang", mData.yearOfBirth))
        mData.playerInfoList.add(VblModel.PlayerInfo("Nationalität", mData.nationality))
        mData.playerInfoList.add(VblModel.PlayerInfo("Position", getPositionName(mData.position)))
        mData.playerInfoList.add(VblModel.PlayerInfo("Trikotnummer", mData.jerseyNumber))
        showPlayerInfo(mData.playerInfoList)
    }

    private fun getPositionName(pos: String): String {
        // Matching is case-insensitive because both sides are lower-cased, so "setter" and
        // "SETTER" both give "Zuspiel"; any code not listed, including an empty one, is returned
        // unchanged.
        when (pos.toLowerCase()) {
            "SETTER".toLowerCase() -> return "Zuspiel"
            "OPPOSITE".toLowerCase() -> return "Diagonal"
            "WING_SPIKER".toLowerCase() -> return "Außenangriff"
            "MIDDLE_BLOCKER".toLowerCase() -> return "Mittelblock"
            "LIBERO".toLowerCase() -> return "Libero"
            "UNIVERSAL".toLowerCase() -> return "Universal"
            else -> return pos
        }
    }

    // Each entry is inserted at index 0 of the holder, so rows appear in reverse list order: for
    // [Größe, Jahrgang] the holder shows Jahrgang above Größe, and Trikotnummer, added last, ends
    // up first.
    fun showPlayerInfo(playerInfoList: List<VblModel.PlayerInfo>) {
        playerInfoList.forEach {
            // The row is inflated without a parent, so its layout parameters come only from the
            // MATCH_PARENT params passed to addView.
            var infoView = (requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.player_info_view, null)
            val key = infoView.findViewById<TextView>(R.id.textViewPlayerInfoKey)
            val value = infoView.findViewById<TextView>(R.id.textViewPlayerInfoValue)
            key.text = it.key
            value.text = it.value
            requireView().linearLayoutPlayerInfoHolder.addView(infoView, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))


        }

    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any context that does not implement FragmentInteractionListener fails here at attach
        // time, before a view is made.
        if (context is FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    companion object {

        /**
         * The bundle must carry a serialized VblModel.Player under "data" and may carry a logo URL
         * string under "logo"; both are read in onViewCreated.
         */
        fun newInstance(bundle: Bundle): PlayerFragment {
            val fragment = PlayerFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
