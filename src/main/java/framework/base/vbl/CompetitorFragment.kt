/*
 * Builds a competitor screen: a clickable header banner, a background themed from the app-theme
 * config, and four team tiles filled from ConstantVbl. All wiring happens in onViewCreated, after
 * onCreateView has inflated the layout, because every lookup goes through requireView(). Each tile
 * click goes through showTeamDetails. Both the banner and the tiles open DetailActivity and pass
 * it a "data" value and the class of the fragment to show as extras.
 */
package framework.base.vbl

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.squareup.picasso.Picasso

import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.R
import framework.base.constant.AppTheme
import framework.base.fragment.WebViewFragment
import framework.base.setBackgroundColor
import framework.base.setBackgroundImage

class CompetitorFragment : Fragment() {

    companion object {
        fun newInstance(): CompetitorFragment {
            return CompetitorFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_competitor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The banner drawable is resolved by name at runtime through getIdentifier, not through a
        // generated R constant.
        val resourceId: Int = resources.getIdentifier("banner_allianz2020", "drawable", context!!.packageName)
        val drawable = ResourcesCompat.getDrawable(
            resources,
            resourceId, null
        )
        requireView().findViewById<ImageView>(R.id.imageViewHeader).setImageDrawable(drawable)
        // The banner opens DetailActivity with a fixed web address under "data" and
        // WebViewFragment under "fragment". These are the same extra keys that showTeamDetails
        // uses.
        requireView().findViewById<ImageView>(R.id.imageViewHeader).setOnClickListener {
            startActivity(
                Intent(context, DetailActivity::class.java)
                .putExtra("data", "https://apps.appvendor.example/fancup/adredirect.php")
                .putExtra("fragment", WebViewFragment::class.java))
        }
        // Setup background color and image
        val configChain = ConfigChain(context!!)
        // Both lookups below start from reset() on the same loaded config. One then walks
        // components → content hub → background colour, the other theme assets → views background
        // image.
        val config    = configChain.load(ConfigChain.APPTHEME)
        val mColor = config.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(AppTheme.BACKGROUNDCOLOR)
        val mImage = config.reset().getMap(AppTheme.THEME_ASSETS).getString(AppTheme.VIEWSBACKGROUNDIMAGE).mString
        setBackgroundColor(requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutBackground), mColor)
        // The configured image string only acts as a switch here. When it is non-empty, the
        // packaged drawable named "background" is shown, not anything the string names.
        if(mImage.isNotEmpty()){
            val resourceId = resources.getIdentifier("background", "drawable", context!!.packageName)
            setBackgroundImage(requireView().findViewById<ImageView>(R.id.imageViewBackground), ResourcesCompat.getDrawable(resources, resourceId, null)!!)
        }
        // Each KaderView contains its own imageViewTeam. The search therefore starts from the
        // tile, because a search from the root would return the first tile's image for every team.
        val imageViewTeamOne = requireView().findViewById<KaderView>(R.id.kaderViewTeamOne).findViewById<ImageView>(R.id.imageViewTeam)
        // Picasso receives a drawable resource id here. fit() defers loading until the ImageView
        // has been measured, then scales the image to its size.
        Picasso.get().load(ConstantVbl.TEAM_IMAGE_ONE).fit().into(imageViewTeamOne)
        requireView().findViewById<KaderView>(R.id.kaderViewTeamOne).setOnClickListener {
            showTeamDetails(ConstantVbl.TEAM_ONE, ConstantVbl.TEAM_INFO_ONE)
        }
        // This replaces whatever label the tile got from its XML attributes in KaderView's init
        // block.
        requireView().findViewById<KaderView>(R.id.kaderViewTeamOne).setText(ConstantVbl.TEAM_NAME_ONE)
        val imageViewTeamTwo = requireView().findViewById<KaderView>(R.id.kaderViewTeamTwo).findViewById<ImageView>(R.id.imageViewTeam)
        Picasso.get().load(ConstantVbl.TEAM_IMAGE_TWO).fit().into(imageViewTeamTwo)
        requireView().findViewById<KaderView>(R.id.kaderViewTeamTwo).setOnClickListener {
            showTeamDetails(ConstantVbl.TEAM_TWO, ConstantVbl.TEAM_INFO_TWO)
        }
        requireView().findViewById<KaderView>(R.id.kaderViewTeamTwo).setText(ConstantVbl.TEAM_NAME_TWO)
        val imageViewTeamThree = requireView().findViewById<KaderView>(R.id.kaderViewTeamThree).findViewById<ImageView>(R.id.imageViewTeam)
        Picasso.get().load(ConstantVbl.TEAM_IMAGE_THREE).fit().into(imageViewTeamThree)
        requireView().findViewById<KaderView>(R.id.kaderViewTeamThree).setOnClickListener {
            showTeamDetails(ConstantVbl.TEAM_THREE, ConstantVbl.TEAM_INFO_THREE)
        }
        requireView().findViewById<KaderView>(R.id.kaderViewTeamThree).setText(ConstantVbl.TEAM_NAME_THREE)
        val imageViewTeamFour = requireView().findViewById<KaderView>(R.id.kaderViewTeamFour).findViewById<ImageView>(R.id.imageViewTeam)
        Picasso.get().load(ConstantVbl.TEAM_IMAGE_FOUR).fit().into(imageViewTeamFour)
        requireView().findViewById<KaderView>(R.id.kaderViewTeamFour).setOnClickListener {
            showTeamDetails(ConstantVbl.TEAM_FOUR, ConstantVbl.TEAM_INFO_FOUR)
        }
        requireView().findViewById<KaderView>(R.id.kaderViewTeamFour).setText(ConstantVbl.TEAM_NAME_FOUR)
    }

    /**
     * Opens DetailActivity with the team id as "data", the info text as "info" and TeamFragment as
     * the fragment class. If startActivity throws a ClassNotFoundException, the stack trace is
     * printed and no screen opens.
     */
    private fun showTeamDetails(data : String, info : String) {
        try {
            startActivity(
                Intent(context, DetailActivity::class.java)
                    .putExtra("data", data)
                    .putExtra("info", info)
                    .putExtra("fragment", TeamFragment::class.java))
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
    }
}
