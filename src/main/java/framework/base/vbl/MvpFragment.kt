/*
 * Shows the MVP voting state for the women's and men's categories of the running app. Each resume
 * and each fragmentInteraction call runs loadContent, which picks a voting file from the cleaned
 * package name and adds a loading child fragment. It then downloads the Mvp data on an IO thread
 * and, on the main thread, either fills the view through showContent and hides the holder, or adds
 * an error child fragment. showContent weighs the downloaded choices and winner against per-gender
 * voted flags in the default shared preferences. applyTheme runs from onViewCreated and stores the
 * highlight color that showContent later applies to every info and name text.
 */
package framework.base.vbl

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.squareup.picasso.Picasso

import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.App
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.fragment.LoadingErrorFragment
import framework.base.fragment.LoadingFragment
import framework.base.fragment.WebViewFragment
import framework.base.rest.ApiService
import framework.base.util.CustomException
import framework.base.setBackgroundColor
import framework.base.setBackgroundImage
import framework.helper.cleanPackageName

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_mvp.view.*

class MvpFragment : Fragment(), View.OnClickListener, FragmentInteractionListener
{
    // Built lazily on its first use in loadContent from the download base constant, so the voting
    // data is fetched through this instance and not through apiService.
    val downloadService: ApiService by lazy()
    {
        ApiService.create(Constant.BASE_DOWNLOAD)
    }
    val apiService: ApiService by lazy()
    {
        ApiService.createApiService()
    }
    // Collects every subscription that loadContent starts, so onDestroyView can drop them all at
    // once.
    private val disposables = CompositeDisposable()
    // Set in onAttach, and only when the host implements FragmentInteractionListener; it is nulled
    // in onDetach, so onButtonPressed does nothing while the fragment is detached.
    private var mListener: FragmentInteractionListener? = null
    // Stays 0, a transparent color, until applyTheme runs; showContent paints every info text and
    // winner name with it.
    private var mTextColor: Int = 0
    @Suppress("unused")
    private var type = 0
    private val teamsList = ArrayList<VblModel.Team>()
    private val playerVotingList = ArrayList<VblModel.PlayerVoting>()

    // Whatever action or class arrives, the content is reloaded, which adds another loading
    // fragment to the holder and starts another request.
    override fun fragmentInteraction(action: Int, javaClass: Class<*>)
    {
        loadContent()
    }

    override fun appThemeChanger(theme: String) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        return inflater.inflate(R.layout.fragment_mvp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // The header drawable is looked up by name at runtime, so every app that uses this layout
        // must ship a drawable with that name; getIdentifier returns 0 otherwise and getDrawable
        // then throws.
        val drawableResource: Int = resources.getIdentifier("mvp_header2019", "drawable", context!!.packageName)
        setBackgroundImage(requireView().imageViewHeader, ResourcesCompat.getDrawable(resources, drawableResource, null)!!)
        applyTheme()
        // A tap opens DetailActivity with a WebViewFragment and a sponsor page chosen per app; for
        // any package other than the two listed, the tap does nothing.
        requireView().imageViewHeader.setOnClickListener {
            when (context!!.packageName.cleanPackageName())
            {
                App.DVVPOKAL ->
                {
                    startActivity(Intent(context, DetailActivity::class.java)
                        .putExtra("data", "http://apps.example/pokal/adredirect-sponsor-2019.php") //send URL
                        .putExtra("fragment", WebViewFragment::class.java)) //fragment to open
                }
                App.VBLSUPERCUP ->
                {
                    startActivity(Intent(context, DetailActivity::class.java)
                        .putExtra("data", "http://apps.example/supercup/adredirect_sponsor.php") //send URL
                        .putExtra("fragment", WebViewFragment::class.java)) //fragment to open
                }
            }

        }
    }

    override fun onClick(view: View?) {}

    // Reloading on every resume means that coming back from MvpVotingFragment shows the updated
    // voted flags and choices.
    override fun onResume()
    {
        super.onResume()
        loadContent()
    }

    fun applyTheme()
    {
        val ctx = context!!
        // Each lookup below calls reset() first, so every path walks from the root of the loaded
        // theme config.
        val chain = ConfigChain(ctx).load(ConfigChain.APPTHEME)
        chain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(AppTheme.TEXTCOLOR)
        mTextColor = chain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.DEFAULT).getColor(AppTheme.HIGHLIGHTCOLOR)
        // Both branches set the content hub background color; the "background" drawable is laid
        // over it only when the theme assets name a non-empty views background image.
        if (chain.reset().getMap(AppTheme.THEME_ASSETS).getString(AppTheme.VIEWSBACKGROUNDIMAGE).mString.length == 0)
        {
            setBackgroundColor(requireView().constraintLayoutRoot, chain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(AppTheme.BACKGROUNDCOLOR))
        }
        else
        {
            setBackgroundColor(requireView().constraintLayoutRoot, chain.reset().getMap(AppTheme.COMPONENTS).getMap(AppTheme.CONTENTHUB).getColor(AppTheme.BACKGROUNDCOLOR))
            val drawableResource: Int = resources.getIdentifier("background", "drawable", ctx.packageName)
            setBackgroundImage(requireView().imageViewBackground, ResourcesCompat.getDrawable(resources, drawableResource, null)!!)
        }
    }

    private fun showLoadingView()
    {
        // The spinner is added as a child fragment and never removed here; on success the whole
        // holder is hidden instead.
        val ft = childFragmentManager.beginTransaction()
        ft.add(R.id.frameLayoutHolder, LoadingFragment.newInstance())
        ft.commit()
    }

    private fun showLoadingErrorView(type: Int)
    {
        // The type goes to LoadingErrorFragment unchanged; loadContent passes Constant.ERROR.
        val ft = childFragmentManager.beginTransaction()
        ft.add(R.id.frameLayoutHolder, LoadingErrorFragment.newInstance(type))
        ft.commit()
    }

    private fun showContentView()
    {
        // Hiding the holder also hides every loading or error fragment stacked inside it.
        requireView().frameLayoutHolder.visibility = View.GONE
    }

    fun loadContent()
    {
        val file: String
        // The mapping is DVVPOKAL to FILE_DVV and VBLSUPERCUP to FILE_VBL; any other package
        // leaves the file empty, and a CustomException is thrown before any view change or
        // request.
        when (context!!.packageName.cleanPackageName())
        {
            App.DVVPOKAL ->
            {
                file = ConstantVbl.FILE_DVV
            }
            App.VBLSUPERCUP ->
            {
                file = ConstantVbl.FILE_VBL
            }
            else ->
            {
                file = ""
            }
        }
        if (file.isEmpty())
        {
            throw CustomException("voting file not set")
        }
        showLoadingView()
        // The realm is read from the default preferences and falls back to the given default when
        // nothing is stored.
        val realm = PreferenceManager.getDefaultSharedPreferences(context).getString("realm", "")
        // The third argument is the current time in milliseconds as a string, so consecutive
        // requests never send the same value.
        disposables.add(downloadService.mvpVotingData(realm, file, System.currentTimeMillis().toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Callbacks run on the main thread because both of them touch views;
                    // showContent fills the panels before the holder is hidden.
                    showContent(it)
                    showContentView()

                },
                {
                    // Any failure, whether network or parsing, adds an error fragment on top of
                    // the loading fragment that is still in the holder.
                    showLoadingErrorView(Constant.ERROR)
                }))
    }

    fun showContent(mvpData: VblModel.Mvp)
    {
        // Both panels are first reset to a visible, non-clickable info state with the winner cards
        // hidden, so a repeated load does not keep the click handling or layout of the previous
        // one.
        requireView().constraintLayoutFemaleInfo.isClickable = false
        requireView().constraintLayoutMaleInfo.isClickable = false
        requireView().constraintLayoutFemaleInfo.visibility = View.VISIBLE
        requireView().constraintLayoutFemale.visibility = View.GONE
        requireView().constraintLayoutMaleInfo.visibility = View.VISIBLE
        requireView().constraintLayoutMale.visibility = View.GONE

        val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // The flags default to false, so a user with nothing stored is offered the vote.
        val femaleVoted = preferences.getBoolean(ConstantVbl.FEMALE_VOTED_2018, false)
        val maleVoted = preferences.getBoolean(ConstantVbl.MALE_VOTED_2018, false)

        // Only VBLSUPERCUP touches the general info text: it is shown while neither winner is
        // named and hidden once either one is; other apps keep the layout's visibility.
        if ((context!!.packageName.cleanPackageName()) == App.VBLSUPERCUP)
        {
            if (mvpData.female.winner.player.name.isEmpty() && mvpData.male.winner.player.name.isEmpty())
                requireView().textViewInfo.visibility = View.VISIBLE
            else
                requireView().textViewInfo.visibility = View.GONE
        }
        // There are four cases per gender. With choices and no stored vote, a prompt is shown and
        // a tap opens MvpVotingFragment with ConstantVbl.FEMALE. With choices and a stored vote,
        // an already-voted note is shown. With no choices and no winner name, a not-started note
        // is shown. With no choices and a winner name, the winner card is shown.
        if (!mvpData.female.choices.isEmpty())
        {
            if (!femaleVoted)
            {
                requireView().textViewFemaleInfo.text = "Jetzt abstimmen für die beste Spielerin."
                requireView().textViewFemaleInfo.setTextColor(mTextColor)
                requireView().constraintLayoutFemaleInfo.isClickable = true
                requireView().constraintLayoutFemaleInfo.setOnClickListener()
                {
                    startActivity(Intent(context, DetailActivity::class.java)
                        .putExtra("data", ConstantVbl.FEMALE) //send gender
                        .putExtra("fragment", MvpVotingFragment::class.java)) //fragment to open
                }
            }
            else
            {
                requireView().textViewFemaleInfo.text = "Du hast bereits an dem Voting teilgenommen. Der MVP wird bei der Siegerehrung bekannt gegeben."
                requireView().textViewFemaleInfo.setTextColor(mTextColor)
            }
        }
        else
        {
            if (mvpData.female.winner.player.name.isEmpty())
            {
                requireView().textViewFemaleInfo.text = "Die Abstimmung der Frauen beginnt mit dem Spiel."
                requireView().textViewFemaleInfo.setTextColor(mTextColor)
            }
            else
            {
                requireView().constraintLayoutFemaleInfo.visibility = View.GONE
                requireView().constraintLayoutFemale.visibility = View.VISIBLE

                // The photo and team logo are loaded only when their URLs are non-empty; otherwise
                // the image views keep whatever they already show.
                if (!mvpData.female.winner.player.photo.isEmpty())
                {
                    Picasso.get().load(mvpData.female.winner.player.photo).into(requireView().imageViewPlayerFemale)
                }
                if (!mvpData.female.winner.team.teamLogo.isEmpty())
                {
                    Picasso.get().load(mvpData.female.winner.team.teamLogo).into(requireView().imageViewTeamLogoFemale)
                }
                // The name is followed by the jersey number in parentheses; for example, name X
                // and number 7 give "X (7)".
                requireView().textViewPlayerNameFemale.text = "${mvpData.female.winner.player.name} (${mvpData.female.winner.player.jerseyNumber})"
                requireView().textViewPlayerNameFemale.setTextColor(mTextColor)
            }
        }

        // This mirrors the female branch with the male flag, texts and views, and passes
        // ConstantVbl.MALE to MvpVotingFragment.
        if (!mvpData.male.choices.isEmpty())
        {
            if (!maleVoted)
            {
                requireView().textViewMaleInfo.text = "Jetzt abstimmen für den besten Spieler."
                requireView().textViewMaleInfo.setTextColor(mTextColor)
                requireView().constraintLayoutMaleInfo.isClickable = true
                requireView().constraintLayoutMaleInfo.setOnClickListener()
                {
                    startActivity(Intent(context, DetailActivity::class.java)
                        .putExtra("data", ConstantVbl.MALE) //send gender
                        .putExtra("fragment", MvpVotingFragment::class.java)) //fragment to open
                }
            }
            else
            {
                requireView().textViewMaleInfo.text = "Du hast bereits an dem Voting teilgenommen. Der MVP wird bei der Siegerehrung bekannt gegeben."
                requireView().textViewMaleInfo.setTextColor(mTextColor)
            }
        }
        else
        {
            if (mvpData.male.winner.player.name.isEmpty())
            {
                requireView().textViewMaleInfo.text = "Die Abstimmung der Männer beginnt mit dem Spiel."
                requireView().textViewMaleInfo.setTextColor(mTextColor)
            }
            else
            {
                requireView().constraintLayoutMaleInfo.visibility = View.GONE
                requireView().constraintLayoutMale.visibility = View.VISIBLE

                if (!mvpData.male.winner.player.photo.isEmpty())
                {
                    Picasso.get().load(mvpData.male.winner.player.photo).into(requireView().imageViewPlayerMale)
                }
                if (!mvpData.male.winner.team.teamLogo.isEmpty())
                {
                    Picasso.get().load(mvpData.male.winner.team.teamLogo).into(requireView().imageViewTeamLogoMale)
                }
                requireView().textViewPlayerNameMale.text = "${mvpData.male.winner.player.name} (${mvpData.male.winner.player.jerseyNumber})"
                requireView().textViewPlayerNameMale.setTextColor(mTextColor)
            }
        }
    }

    fun onButtonPressed(action: Int)
    {
        // Forwards the action together with this fragment's class to the host listener.
        mListener?.fragmentInteraction(action, javaClass)
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        // Each resume and retry starts a request whose callback touches the view; onResume loads
        // again when the view is made again.
        disposables.clear()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement FragmentInteractionListener; otherwise attaching fails
        // with a RuntimeException.
        if (context is FragmentInteractionListener)
            mListener = context
        else
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
    }

    override fun onDetach()
    {
        super.onDetach()
        mListener = null
    }

    companion object {
        /**
         * No arguments bundle is set; everything the fragment shows comes from the package name,
         * preferences and the download.
         */
        fun newInstance(): MvpFragment
        {
            return MvpFragment()
        }
    }
}
