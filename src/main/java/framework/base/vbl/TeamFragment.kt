/*
 * Shows one team's detail screen: a photo, a logo and a vertical list of players loaded from a
 * team-details endpoint. onViewCreated sizes the header per app (chosen from the cleaned package
 * name), reads the team id and info from the arguments, then calls loadContent. loadContent builds
 * the URL, shows a loading fragment in frameLayoutHolder, and fetches the team with RxJava. On
 * success it hides the holder, loads both images with Picasso and binds a TeamAdapter. On failure
 * it shows a retry error view, and any interaction reported back through fragmentInteraction runs
 * loadContent again.
 */
package framework.base.vbl

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.squareup.picasso.Picasso

import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.R
import framework.base.constant.App
import framework.base.constant.Constant
import framework.base.fragment.LoadingErrorFragment
import framework.base.fragment.LoadingFragment
import framework.base.rest.ApiService
import framework.helper.cleanPackageName
import framework.helper.dpToPx

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_team.view.*

class TeamFragment : Fragment(), FragmentInteractionListener {

    // Replaced on every loadContent call, so only the latest request is disposed in onDestroyView.
    var disposable: Disposable? = null
    private var mListener: FragmentInteractionListener? = null
    private var url: String = ""
    // Built on first access, which is the first loadContent call.
    val apiService by lazy { ApiService.createApiService() }
    private var teamId = ""
    // Becomes the text of the extra first row that is put in front of the players.
    internal var teamInfo = ""

    override fun appThemeChanger(theme: String) {
        TODO("not implemented")
    }

    // The action and class are ignored, so any interaction, such as a retry from the error view,
    // reloads the team.
    override fun fragmentInteraction(action: Int, javaClass: Class<*>) {
        loadContent()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_team, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Apps not listed here keep the sizes from the layout XML. For example, DVVPOKAL gets a
        // 200dp photo with 8dp padding all round and a 160dp logo top margin.
        when (cleanPackageName(context!!.packageName)) {
            App.LNVTV, App.BELGIANVOLLEYLEAGUE, App.NVAUSA -> {
                requireView().imageViewTeam.apply {
                    // The cast requires the view's parent to be a ConstraintLayout. Assigning the
                    // params back makes the view lay itself out again with the new height.
                    val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.height = 100.dpToPx()
                    requireView().imageViewTeam.layoutParams = layoutParams
                    setPadding(0.dpToPx(), 0.dpToPx(),0.dpToPx(),0.dpToPx())
                }
                requireView().imageViewTeamLogo.apply {
                    val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.topMargin = 90.dpToPx()
                    requireView().imageViewTeamLogo.layoutParams = layoutParams
                }
                requireView().constraintLayoutRoot.setBackgroundColor(Color.WHITE)
            }
            App.DVVPOKAL -> {
                requireView().imageViewTeam.apply {
                    val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.height = 200.dpToPx()
                    requireView().imageViewTeam.layoutParams = layoutParams
                    setPadding(8.dpToPx(), 8.dpToPx(),8.dpToPx(),8.dpToPx())
                }
                requireView().imageViewTeamLogo.apply {
                    val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.topMargin = 160.dpToPx()
                    requireView().imageViewTeamLogo.layoutParams = layoutParams
                }
                requireView().constraintLayoutRoot.setBackgroundColor(Color.parseColor("#90cdc1"))
            }
            // Same sizes as DVVPOKAL, but the root background is not changed.
            App.VBLSUPERCUP -> {
                requireView().imageViewTeam.apply {
                    val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.height = 200.dpToPx()
                    requireView().imageViewTeam.layoutParams = layoutParams
                    setPadding(8.dpToPx(), 8.dpToPx(),8.dpToPx(),8.dpToPx())
                }
                requireView().imageViewTeamLogo.apply {
                    val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.topMargin = 160.dpToPx()
                    requireView().imageViewTeamLogo.layoutParams = layoutParams
                }
            }
        }

        // "data" is required: if it is missing, this throws while the view is still being
        // created. "info" comes only from CompetitorFragment; the action list's row has none.
        teamId = arguments?.getString("data") ?: throw NullPointerException()
        teamInfo = arguments?.getString("info") ?: ""

        // The layout manager is set before loading, so the adapter that is attached later lays its
        // rows out vertically.
        requireView().recyclerViewTeam.apply {
            this.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
        loadContent()
    }

    fun loadContent() {
        // For the listed apps the base is reassigned before teamId is appended. For example,
        // teamId "12" yields the base followed by 12.
        when (cleanPackageName(context!!.packageName)) {
            App.LNVTV, App.BELGIANVOLLEYLEAGUE, App.NVAUSA -> {
                url = "http://www.teamportal.example/api/api-teamdetails.php?teamid="
            }
            App.DVVPOKAL, App.VBLSUPERCUP -> {
                url = ConstantVbl.URL
            }
        }
        url = url + teamId

        // The request runs on the io scheduler and its callbacks run on the main thread, because
        // both callbacks touch views.
        showLoadingView()
        disposable = apiService.teamData(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { team ->
                    showContentView()

                    // LNVTV gets no logo. Every other app, including BELGIANVOLLEYLEAGUE, loads
                    // team.teamLogo.
                    if (cleanPackageName(requireContext().packageName) != App.LNVTV) {
                        Picasso.get()
                            .load(team.teamLogo)
                            .into(requireView().imageViewTeamLogo)
                    }
                    Picasso.get()
                        .load(team.teamPhoto)
                        .into(requireView().imageViewTeam)


                    // This changes the response's list in place. The info row takes position 0, so
                    // each API player sits one position later in the adapter.
                    team.players.add(0, VblModel.Player(teamInfo))
                    // The lambda gets the clicked player. Only DVVPOKAL and VBLSUPERCUP open a
                    // detail screen; in other apps a click does nothing.
                    val teamAdapter = TeamAdapter(team.players) {
                        when (cleanPackageName(requireContext().packageName)) {
                            App.DVVPOKAL, App.VBLSUPERCUP -> {
                                val intent = Intent(context, DetailActivity::class.java)
                                // The clicked player goes in under both "player" and "data", next
                                // to the team logo URL and the PlayerFragment class.
                                startActivity(intent.putExtra("player", it)
                                    .putExtra("logo", team.teamLogo)
                                    .putExtra("fragment", PlayerFragment::class.java)
                                    .putExtra("data", it))
                            }
                        }
                    }
                    requireView().recyclerViewTeam.apply {
                        adapter = teamAdapter
                    }
                },{
                    // Every error lands here with Constant.RETRY. showContentView is not called,
                    // so the holder stays visible with the error view.
                    showLoadingErrorView(Constant.RETRY)
                }
            )
    }

    // The transaction adds to frameLayoutHolder without removing earlier loading or error
    // fragments.
    private fun showLoadingView() {
        val fragmentManager = childFragmentManager
        fragmentManager.beginTransaction().run {
            add(R.id.frameLayoutHolder, LoadingFragment.newInstance())
            commit()
        }
    }

    private fun showLoadingErrorView(type: Int) {
        val fragmentManager = childFragmentManager
        fragmentManager.beginTransaction().run {
            add(R.id.frameLayoutHolder, LoadingErrorFragment.newInstance(type))
            commit()
        }
    }

    // Hides the whole holder, which covers any loading or error fragments without removing them.
    internal fun showContentView() {
        requireView().frameLayoutHolder.visibility = View.GONE

    }

    // Forwards to the host activity. Between onDetach and the next onAttach, mListener is null and
    // nothing happens.
    fun onButtonPressed(action: Int) {
        mListener?.fragmentInteraction(action, this.javaClass)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The callback touches the view; onViewCreated loads the team again.
        disposable?.dispose()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the listener; otherwise attaching this fragment throws.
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
         * The bundle must carry the "data" team id and may carry the "info" string that
         * onViewCreated reads.
         */
        fun newInstance(bundle: Bundle): TeamFragment {
            val fragment = TeamFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
