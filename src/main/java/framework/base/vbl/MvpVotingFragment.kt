/*
 * Shows a voting screen where the user picks one player and sends that choice as their vote. On
 * view creation it requests four teams in parallel. After the last team request finishes, it
 * downloads the voting file for the current app and keeps the male or female choices that match
 * mType. Each choice is paired with the team player of the same id, and the pairs fill a
 * single-selection list. Sending the vote stores a per-gender flag in default shared preferences,
 * which locks the button on later visits, and asks the host to finish. All requests live in one
 * CompositeDisposable that is cleared with the view.
 */
package framework.base.vbl

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import framework.base.ConfigChain
import framework.base.DetailActivity
import framework.base.FragmentInteractionListener
import framework.base.constant.App
import framework.base.constant.AppTheme
import framework.base.constant.Constant
import framework.base.dialog.DecisionDialog
import framework.base.fragment.WebViewFragment
import framework.base.rest.ApiService
import framework.base.setBackgroundColor
import framework.base.setBackgroundImage
import framework.base.util.CustomException
import framework.helper.cleanPackageName
import framework.helper.toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_mvp_voting.view.*

class MvpVotingFragment : Fragment(), View.OnClickListener {

    // Holds every request started here so onDestroyView can drop their callbacks in one step.
    private val disposables = CompositeDisposable()
    // Set in onAttach and cleared in onDetach, so onButtonPressed reports nothing while the
    // fragment is detached.
    private var mListener: FragmentInteractionListener? = null
    // Prefix for the team requests; each team id is appended to it directly, as in url + TEAM_ONE.
    private var url: String = ConstantVbl.URL
    // Decides which half of the voting file is shown, what is sent to sendMvP and which voted flag
    // is read and written; the "data" argument overrides it.
    var mType = ConstantVbl.MALE


    // The voting file comes from the download base and the teams and the vote go through the API
    // base, so two services are built lazily.
    val downloadService: ApiService by lazy { ApiService.create(Constant.BASE_DOWNLOAD) }
    val apiService: ApiService by lazy { ApiService.create(Constant.BASE_API) }

    // Filled by loadTeamData and read by showContent to find each choice's player and team.
    private val teamsList: MutableList<VblModel.Team>  = ArrayList()
    // Backs the adapter; the row index the adapter reports is an index into this list.
    private val playerVotingList: MutableList<VblModel.PlayerVoting>  = ArrayList()


    // Index of the selected row in playerVotingList, or -1 when nothing is selected; the send
    // button refuses to act while it is negative.
    private var mSelectedItem = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(framework.base.R.layout.fragment_mvp_voting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The header drawable is looked up by name in the app's own package, so an app without
        // that drawable gets id 0 and the non-null assertion below throws.
        val headerImage = resources.getIdentifier(
            "mvp_header2019",
            "drawable", context!!.packageName
        )
        requireView().imageViewHeader.setBackgroundImage( ResourcesCompat.getDrawable(resources, headerImage, null)!!)



        applyTheme()

        requireView().progressBarLaoder.visibility = View.GONE



        // Must run before loadTeamData, because the chosen voting half and the voted flag depend
        // on mType.
        arguments?.getString("data")?.let { mType = it }

        requireView().recyclerViewMvp.layoutManager = LinearLayoutManager(context, LinearLayout.VERTICAL, false)
        loadTeamData()

        requireView().buttonSendMvp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                if (mSelectedItem < 0) {

                    DecisionDialog(context!!, { } ).generate()
                            .setButtonRightName("OK")
                            .setTitle("keine Auswahl")
                            .setMessage("Du musst ${playerGenderType()} auswählen.")
                            .show()

                } else {

                    // Disabling first keeps a second tap from sending a second vote while the
                    // request runs; the error handler in setMvp enables it again.
                    requireView().buttonSendMvp.isEnabled = false
                    setMvp()


                }

            }


        })

        requireView().imageViewHeader.setOnClickListener{
            // Only the VBLSUPERCUP app opens the sponsor page in a web view; in DVVPOKAL and in
            // any other app the tap does nothing.
            when(cleanPackageName(context!!.packageName)) {
                App.DVVPOKAL -> {

                }
                App.VBLSUPERCUP -> {
                    startActivity(
                            Intent(context, DetailActivity::class.java)
                                    .putExtra("data", "http://apps.media-host.example/supercup/adredirect_sponsor.php")
                                    .putExtra("fragment", WebViewFragment::class.java)

                    )

                }
            }

        }

        var sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        var maleVoted = mType == ConstantVbl.MALE && sharedPref.getBoolean(ConstantVbl.MALE_VOTED_2018, false)
        var femaleVoted= mType == ConstantVbl.FEMALE && sharedPref.getBoolean(ConstantVbl.FEMALE_VOTED_2018, false)

        // The vote setMvp stored for this screen's gender locks the button; the other gender's
        // screen stays open, as MvpFragment offers it.
        if( maleVoted || femaleVoted) {
            requireView().buttonSendMvp.isEnabled = false
            requireView().buttonSendMvp.text = "bereits gewählt"
        }

    }

    fun applyTheme() {
        val config = ConfigChain(context!!)
                .load(ConfigChain.APPTHEME)


        var colorTextComponent = config.reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.CONTENTHUB)
                .getColor(AppTheme.TEXTCOLOR)

        // Only the background color is applied; colorTextComponent is read but not used in this
        // method.
        requireView().constraintLayoutRoot.setBackgroundColor( config.reset()
                .getMap(AppTheme.COMPONENTS)
                .getMap(AppTheme.CONTENTHUB)
                .getColor(AppTheme.BACKGROUNDCOLOR))
    }


    // Supplies the object phrase for the "no selection" dialog, so it matches the gender of the
    // list.
    private fun playerGenderType(): String {
        if(mType == ConstantVbl.MALE)
            return "einen Spieler"
        return "eine Spielerin"

    }

    // Whichever callback finishes last decides the outcome. If it is a success, loadContent runs
    // with the teams that arrived. If it is an error, the batch is requested again. With the
    // default of 3, retries goes 3, 2, 1, 0, so there are at most four batches.
    private fun loadTeamData(retries: Int = 3) {

        val teamIds = arrayOf<String>(ConstantVbl.TEAM_ONE, ConstantVbl.TEAM_TWO, ConstantVbl.TEAM_THREE, ConstantVbl.TEAM_FOUR)

        // A retry starts from no teams, so the teams that had loaded are not added twice.
        teamsList.clear()
        // counts finished requests; on the last one either the content is loaded or the teams are requested again
        var curCount = 0
        // The four requests run at the same time, so teams are added in the order the responses
        // arrive, not in teamIds order.
        for(teamId in teamIds) {

            disposables.add(apiService.teamData(url + teamId).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            Consumer { teamData ->
                                teamsList.add(teamData)
                                curCount++

                                if(curCount == teamIds.size) {

                                    loadContent()

                                }

                            },
                            Consumer {th ->
                                curCount++
                                if(curCount == teamIds.size) {

                                    // This restarts the whole batch with a fresh counter, at most
                                    // three times; then the error is shown.
                                    if (retries > 0) loadTeamData(retries - 1)
                                    else toast( context!!, th.message.toString() )

                                }

                            }

                    ))

        }

    }

// The voting file is chosen from the cleaned package name; any app other than the two known ones
// leaves fileName empty and throws.
fun loadContent() {

    var fileName = ""


    when(cleanPackageName(context!!.packageName)) {
        App.DVVPOKAL -> {

            fileName = ConstantVbl.FILE_DVV
        }
        App.VBLSUPERCUP -> {

             fileName = ConstantVbl.FILE_VBL
        }

    }

    if(fileName.isEmpty()) throw CustomException("voting file not set")

    // The realm stored in preferences, or "" if none is stored, is sent together with the current
    // time in milliseconds as a string.
    var realmName = PreferenceManager.getDefaultSharedPreferences(context).getString("realm", "")
    var date = System.currentTimeMillis()
    disposables.add(downloadService.mvpVotingData( realmName ,fileName,date.toString()).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                    Consumer { mvp ->

                        if(mType == ConstantVbl.FEMALE)
                            // If the file has no entry for the requested gender, nothing is shown
                            // and no error is reported.
                            mvp.female?.let { showContent(it);
                        }
                        else
                            mvp.male?.let { showContent(it); }

                    },
                    Consumer { th->


                        toast( context!!, th.message.toString() )

                    }
            ))

        }

    // For each choice, every player of every team is compared by id, and each match adds one row.
    // So the rows follow the order of the choices, a choice with no matching player is dropped,
    // and an id found in two teams gives two rows.
    fun showContent(mvpData: VblModel.MvpData) {

        for(fp in mvpData.choices) {

            teamsList.forEach {

                it.players .forEach {p ->
                    if(p.id == fp.id) {

                        playerVotingList.add(VblModel.PlayerVoting(fp,  it))


                    }

                }



            }


        }

        // A new list starts with nothing selected, so the send button shows the dialog until a row
        // is tapped.
        mSelectedItem = -1

        this.requireView().recyclerViewMvp.adapter =
                VotingAdapter(  playerVotingList, { player, i ->

                var previousIndex  = playerVotingList.indexOfFirst{ it.selected }

                if(previousIndex  != -1 ) {

                    playerVotingList.get(previousIndex).selected = false

                    this@MvpVotingFragment.requireView().recyclerViewMvp.adapter?.notifyItemChanged(previousIndex)

                }

                playerVotingList.get(i).selected = true
                this@MvpVotingFragment.requireView().recyclerViewMvp.adapter?.notifyItemChanged(i)

                mSelectedItem = i

                // The host is told about the selection through the same callback that setMvp later
                // uses with FINISH.
                onButtonPressed(99)



            })




    }



    // Relies on mSelectedItem being a valid index, which the send button checks before calling.
    fun setMvp() {

        requireView().progressBarLaoder.visibility = View.VISIBLE

        var sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        var realmName = sharedPref.getString("realm", "")
        // The vote is the selected player's id, sent with the realm and mType.
        disposables.add(apiService.sendMvP(realmName, mType, playerVotingList.get(mSelectedItem).player.id ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                        Consumer { r->

                            if(mType == ConstantVbl.FEMALE)
                                // Only after the server accepts the vote is the flag written, so a
                                // failed send leaves the screen open for another try.
                                sharedPref.edit().putBoolean(ConstantVbl.FEMALE_VOTED_2018, true).apply()

                            else if(mType == ConstantVbl.MALE)
                                sharedPref.edit().putBoolean(ConstantVbl.MALE_VOTED_2018, true).apply()


                            toast( context!!, "Mvp wurde gewählt" )
                            // FINISH asks the host to close the screen once the vote is stored.
                            onButtonPressed(DetailActivity.FINISH )

                        },
                        Consumer { th->

                            requireView().progressBarLaoder.visibility = View.GONE
                            // Undoes the lock set by the send button so the user can try again.
                            requireView().buttonSendMvp.isEnabled = true
                            toast( context!!, th.message.toString() )

                        }
                ))


    }


    fun onButtonPressed(action: Int) {
        if (mListener != null) {
            mListener!!.fragmentInteraction(action, MvpVotingFragment::class.java)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The requests' callbacks touch the view; onViewCreated loads the teams again.
        disposables.clear()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement FragmentInteractionListener makes the fragment fail as
        // soon as it is attached.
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
         * The bundle's "data" string, if present, becomes mType in onViewCreated.
         */
        fun newInstance(bundle: Bundle): MvpVotingFragment {
            val fragment = MvpVotingFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    // The fragment is a View.OnClickListener, but the send button and the header use their own
    // listeners, and this method does nothing.
    override fun onClick(v: View?) {

    }
}
