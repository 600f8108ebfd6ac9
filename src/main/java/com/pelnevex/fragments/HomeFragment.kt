/*
 * Runs the home screen: on every resume it requests the home feed and the user's own trait-post
 * stats, then fills a slider, three trait lists and an activity wall. Both requests go through one
 * HomeViewModel, and every answer arrives on its single mResponse LiveData, which this fragment
 * observes; onChanged tells answers apart by the runtime type of their data. The four list fields
 * are cleared and refilled in place on each home answer, and the list adapters and the full-screen
 * "view all" popup read those same instances. Adding a trait runs from validationOfAddTrait, which
 * checks connection and rating counts, through a confirm dialog, which stores the trait id, to
 * addTraitApi; the stored counts stay 0 until the stats answer arrives.
 */
package com.pelnevex.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.pelnevex.R
import com.pelnevex.activities.MainActivity
import com.pelnevex.adapters.HomeActivitiesAdapter
import com.pelnevex.adapters.HomePagerAdapter
import com.pelnevex.adapters.MostChosenTraitsAdapter
import com.pelnevex.adapters.MostChosenTraitsPopupAdapter
import com.pelnevex.adapters.NewlyAddedTraitsAdapter
import com.pelnevex.adapters.NewlyAddedTraitsPopupAdapter
import com.pelnevex.adapters.RecomendedTraitsPopupAdapter
import com.pelnevex.adapters.RecommendedTraitsAdapter
import com.pelnevex.adapters.WallActivitiesPopupAdapter
import com.pelnevex.base.BaseFragment
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.AddTraitResponse
import com.pelnevex.pojo.GetMyTraitsPostListResponse
import com.pelnevex.pojo.HomeListResponse
import com.pelnevex.utils.custom.AvenirRegularTextView
import com.pelnevex.utils.custom.AvenirSemiBoldButton
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.utils.others.MyApplication
import com.pelnevex.viewmodel.HomeViewModel

import me.relex.circleindicator.CircleIndicator

/**
 * The fragment is both the click listener for the four "view all" labels and the observer of the
 * view model's response stream, so the layout wiring and the network results meet in this one
 * object.
 */
class HomeFragment : BaseFragment(), View.OnClickListener, Observer<RestObservable> {

    /**
     * Root view inflated in onCreateView; every other view field below is looked up from it.
     */
    lateinit var v: View
    private lateinit var rvMostChosen: RecyclerView
    private lateinit var tvMostChoosenViewall: TextView
    private lateinit var tvNewlyViewall: TextView
    private lateinit var tvWallViewall: TextView
    private lateinit var tvRecommendedViewall: TextView
    private lateinit var rvRecommendedTraits: RecyclerView
    private lateinit var rvNewlyAddedTraits: RecyclerView
    private lateinit var rvHomeActivities: RecyclerView
    /**
     * Rebuilt on each successful home answer around that answer's slider list, so the pager always
     * shows the latest slides.
     */
    var homePagerAdapter: HomePagerAdapter? = null
    lateinit var tvNoActivity: TextView
    lateinit var tvNoChosenTrait: TextView
    lateinit var tvNoRecommendedTrait: TextView
    lateinit var tvNoNewlyAddedTrait: TextView
    private lateinit var minimumTraitsDialog: Dialog
    /**
     * Built anew each time a "view all" label is tapped; onChanged checks whether it has been
     * created before dismissing it after an add-trait answer.
     */
    lateinit var mostChosenTraitDialog: Dialog
    private lateinit var llNoChosenTrait: LinearLayout
    private lateinit var tvPopTitle: TextView
    private lateinit var etSearch: EditText
    private lateinit var rvFollowersPopup: RecyclerView
    private lateinit var newlyAddedTraitsAdapter: NewlyAddedTraitsAdapter
    private lateinit var newlyAddedTraitsPopupAdapter: NewlyAddedTraitsPopupAdapter
    private lateinit var mostChosenTraitsAdapter: MostChosenTraitsAdapter
    private lateinit var mostChosenTraitsPopupAdapter: MostChosenTraitsPopupAdapter
    private lateinit var recommendedTraitsAdapter: RecommendedTraitsAdapter
    private lateinit var recomendedTraitsPopupAdapter: RecomendedTraitsPopupAdapter
    private lateinit var addTraitDialog: Dialog
    private lateinit var rvMostChosenTraitsPopup: RecyclerView
    lateinit var rlNoTrait: RelativeLayout
    private lateinit var homeViewPager: ViewPager
    private lateinit var indicatorHome: CircleIndicator
    private lateinit var minimumTraitsRatingDialog: Dialog
    private lateinit var addTraitThanksDialog: Dialog
    private lateinit var homeActivitiesAdapter: HomeActivitiesAdapter
    private lateinit var wallActivitiesPopupAdapter: WallActivitiesPopupAdapter
    /**
     * The same instance is kept for the life of the fragment. onChanged clears and refills it, and
     * both HomeActivitiesAdapter and the wall popup adapter are given this exact list.
     */
    var userHomeActivityList: ArrayList<HomeListResponse.UserHomeActivity> = ArrayList()
    /**
     * Set by addTraitDialogMethod and read by addTraitApi, so the id the user confirmed is the id
     * that gets sent.
     */
    private var selectedTraitId: String = ""
    private var selectedTraitName: String = ""
    /**
     * Holds one of "Most", "Newly", "Recomended" or "Wall", and is set by onClick just before the
     * popup is built. Any other value leaves the popup with only its title view and close button
     * wired.
     */
    private var viewAllType: String = ""
    var currentPage: Int = 0
    /**
     * Sent as the "limit" and "offset" string parameters of the home request. Nothing in this
     * class changes them, so every refresh asks for the same window.
     */
    private var limit: String = "50"
    private var offset: String = "1"

    //Api
    private val viewModel: HomeViewModel by lazy {
        // Resolved lazily on first use and scoped to this fragment, so all three requests and the
        // observer share one view model and one mResponse.
        ViewModelProviders.of(this).get(HomeViewModel::class.java)
    }

    //Lists
    var recomendedTraitList: ArrayList<HomeListResponse.RecomendedTrait> = ArrayList()
    /**
     * Like userHomeActivityList, these three lists are refilled in place, so the home adapters and
     * the popup adapters built from them see the same contents.
     */
    var mostChoosenTraitList: ArrayList<HomeListResponse.MostChoosen> = ArrayList()
    var newlyAddedTraitList: ArrayList<HomeListResponse.NewlyAdded> = ArrayList()

    /**
     * Only inflates the layout, binds the views and hooks up the click listeners. The lists get no
     * adapters until the first successful home answer reaches onChanged.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View {
        v = inflater.inflate(R.layout.fragment_home_latest, container, false)

        rvMostChosen = v.findViewById(R.id.rv_most_choosen)
        tvMostChoosenViewall = v.findViewById(R.id.tv_most_choosen_viewall)
        tvNewlyViewall = v.findViewById(R.id.tv_newly_viewall)
        tvWallViewall = v.findViewById(R.id.tv_wall_viewall)
        tvRecommendedViewall = v.findViewById(R.id.tv_recommended_viewall)
        rvRecommendedTraits = v.findViewById(R.id.rv_recommended_traits)
        rvNewlyAddedTraits = v.findViewById(R.id.rv_newly_added_traits)
        rvHomeActivities = v.findViewById(R.id.rv_home)
        tvNoActivity = v.findViewById(R.id.tv_no_activity)
        tvNoChosenTrait = v.findViewById(R.id.tv_no_chosen_trait)
        tvNoRecommendedTrait = v.findViewById(R.id.tv_no_recommended_trait)
        tvNoNewlyAddedTrait = v.findViewById(R.id.tv_no_newly_added_trait)
        homeViewPager = v.findViewById(R.id.view_pager)
        indicatorHome = v.findViewById(R.id.indicator_home)

        // Turns off nested-scroll cooperation for the two vertical lists; the two horizontal lists
        // keep the default.
        rvRecommendedTraits.isNestedScrollingEnabled = false
        rvHomeActivities.isNestedScrollingEnabled = false

        // All four labels share onClick, which tells them apart by view id.
        tvMostChoosenViewall.setOnClickListener(this)
        tvNewlyViewall.setOnClickListener(this)
        tvRecommendedViewall.setOnClickListener(this)
        tvWallViewall.setOnClickListener(this)
        return v
    }

    /**
     * Runs both loads on every resume, so coming back to the screen refreshes the lists, the badge
     * counts and the connection and rating counts. The answers reach onChanged in whatever order
     * the network returns them.
     */
    override fun onResume() {
        super.onResume()
        getHomeTraitsApi()
        getMyTraitsApi()
    }

    /**
     * Shown by validationOfAddTrait when totalMyConnections is below 25. A new dialog is built
     * each call. Back can close it but an outside touch cannot, and the OK button dismisses it.
     */
    private fun minimumTraitDailogMethod() {
        minimumTraitsDialog = Dialog(activity!!, R.style.Theme_Dialog)
        minimumTraitsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        minimumTraitsDialog.setContentView(R.layout.minimum_required_connections_alert)
        minimumTraitsDialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        minimumTraitsDialog.setCancelable(true)
        minimumTraitsDialog.setCanceledOnTouchOutside(false)
        minimumTraitsDialog.window!!.setGravity(Gravity.CENTER)
        minimumTraitsDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val yesBTN =
                minimumTraitsDialog.findViewById<AvenirSemiBoldButton>(R.id.btn_account_create_ok)
        yesBTN.setOnClickListener { minimumTraitsDialog.dismiss() }
        minimumTraitsDialog.show()
    }

    /**
     * Shown when the connection count passes but previousTraitRating is below 25. It is built and
     * closed the same way as the connections alert.
     */
    private fun minimumTraitRatingDailogMethod() {
        minimumTraitsRatingDialog = Dialog(activity!!, R.style.Theme_Dialog)
        minimumTraitsRatingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        minimumTraitsRatingDialog.setContentView(R.layout.minimum_required_ratings_alert)
        minimumTraitsRatingDialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        minimumTraitsRatingDialog.setCancelable(true)
        minimumTraitsRatingDialog.setCanceledOnTouchOutside(false)
        minimumTraitsRatingDialog.window!!.setGravity(Gravity.CENTER)
        minimumTraitsRatingDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val yesBTN =
                minimumTraitsRatingDialog.findViewById<AvenirSemiBoldButton>(R.id.btn_minimum_rating_ok)
        yesBTN.setOnClickListener { minimumTraitsRatingDialog.dismiss() }
        minimumTraitsRatingDialog.show()
    }

    //---------------------------------------get My Traits Post List Api
    private var totalMyConnections: Int = 0
    private var previousTraitRating: Int = 0

    /**
     * With no network it shows a red alert and sends nothing. Otherwise it starts the request and
     * makes sure this fragment observes the shared response stream.
     */
    private fun getMyTraitsApi() {
        if (!MyApplication.getInstance()!!.checkIfHasNetwork()) {
            showAlerterRed(resources.getString(R.string.no_internet))
        } else {
            viewModel.getMyTraitsPostApi(activity!!, false)
            // LiveData ignores a second registration of the same observer with the same owner, so
            // repeating this on every call does not add duplicate callbacks.
            viewModel.mResponse.observe(this, this)
        }
    }
    //---------------------------------------get My Traits Post List Api Ends Here

    //-------------------------------------- get home api
    private fun getHomeTraitsApi() {
        // Same network guard as getMyTraitsApi. The request carries the fixed limit and offset
        // strings as a map.
        if (!MyApplication.getInstance()!!.checkIfHasNetwork()) {
            showAlerterRed(resources.getString(R.string.no_internet))
        } else {
            val params = HashMap<String, String>()
            params["limit"] = limit
            params["offset"] = offset

            viewModel.getHomeTraits(activity!!, params, false)
            viewModel.mResponse.observe(this, this)
        }
    }

    //-------------------------------------- get home api ends here

    //Hit Add Trait Api

    fun addTraitApi() {
        // Sends the id stored by addTraitDialogMethod. Its boolean argument is true, unlike the
        // two screen loads, which pass false. The reply comes back through onChanged as an
        // AddTraitResponse.
        if (MyApplication.getInstance()!!.checkIfHasNetwork()) {
            val params = HashMap<String, String>()
            params["trait_id"] = selectedTraitId

            viewModel.addTrait(activity!!, true, params)
            viewModel.mResponse.observe(this, this)
        } else {
            showAlerterRed(resources.getString(R.string.no_internet))
        }
    }

    /**
     * Stores the name and id before building the dialog, because the Yes handler calls
     * addTraitApi, which reads the stored id rather than taking an argument.
     */
    fun addTraitDialogMethod(name: String, traitID: String) {
        selectedTraitName = name
        selectedTraitId = traitID
        addTraitDialog = Dialog(activity!!, R.style.Theme_Dialog)
        addTraitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        addTraitDialog.setContentView(R.layout.add_trait_alert)
        addTraitDialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addTraitDialog.setCancelable(true)
        addTraitDialog.setCanceledOnTouchOutside(false)
        addTraitDialog.window!!.setGravity(Gravity.CENTER)
        addTraitDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val tvTraitName = addTraitDialog.findViewById<AvenirRegularTextView>(R.id.tv_trait_alert_message)
        // For a trait named Kindness this shows: Are you sure want to add "Kindness" trait?
        tvTraitName.text = "Are you sure want to add \"" + selectedTraitName + "\" trait?"

        val noBtn = addTraitDialog.findViewById<AvenirRegularTextView>(R.id.btn_add_trait_no)
        noBtn.setOnClickListener { addTraitDialog.dismiss() }

        val yesBtn = addTraitDialog.findViewById<AvenirRegularTextView>(R.id.btn_add_trait_yes)
        yesBtn.setOnClickListener {
            // Closes the confirm dialog before starting the request, so it cannot be tapped twice
            // while the call runs.
            addTraitDialog.dismiss()
            addTraitApi()
        }
        addTraitDialog.show()
    }

    /**
     * Shown after a successful add. Back and outside touches are both disabled, so the Continue
     * button is the only way to close it.
     */
    fun addTraitThanksDialogMethod() {
        addTraitThanksDialog = Dialog(activity!!, R.style.Theme_Dialog)
        addTraitThanksDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        addTraitThanksDialog.setContentView(R.layout.thanks_alert)
        addTraitThanksDialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addTraitThanksDialog.setCancelable(false)
        addTraitThanksDialog.setCanceledOnTouchOutside(false)
        addTraitThanksDialog.window!!.setGravity(Gravity.CENTER)
        addTraitThanksDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val continueBtn = addTraitThanksDialog.findViewById<AvenirRegularTextView>(R.id.btn_thanks_continue)
        continueBtn.setOnClickListener { addTraitThanksDialog.dismiss() }

        addTraitThanksDialog.show()
    }

    /**
     * Builds a new adapter around the list it is given, which onChanged passes as the shared
     * field, and lays it out horizontally. The fragment itself is passed to the adapter.
     */
    fun setMostChosenAdapter(mostChoosenTraitList: ArrayList<HomeListResponse.MostChoosen>) {
        mostChosenTraitsAdapter =
                MostChosenTraitsAdapter(activity, mostChoosenTraitList, this)
        rvMostChosen.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        rvMostChosen.adapter = mostChosenTraitsAdapter
    }

    /**
     * Same pattern as the most-chosen list: a new horizontal adapter over the given list, with the
     * fragment passed in.
     */
    fun setNewlyAddedTraitsAdapter(newlyAddedTraitList: ArrayList<HomeListResponse.NewlyAdded>) {
        newlyAddedTraitsAdapter =
                NewlyAddedTraitsAdapter(
                        context,
                        newlyAddedTraitList,
                        this
                )
        rvNewlyAddedTraits.layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rvNewlyAddedTraits.adapter = newlyAddedTraitsAdapter
    }

    /**
     * Unlike the other two trait lists, the recommended traits are laid out vertically.
     */
    fun setRecommendedTraitsAdapter(recomendedTraitList: ArrayList<HomeListResponse.RecomendedTrait>) {
        recommendedTraitsAdapter =
                RecommendedTraitsAdapter(context, recomendedTraitList, this)
        rvRecommendedTraits.layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvRecommendedTraits.adapter = recommendedTraitsAdapter
    }

    /**
     * Takes the name and id of the trait to add. For example, connections 30 and ratings 10 show
     * the ratings alert; connections 24 show the connections alert whatever the ratings;
     * connections 25 and ratings 25 open the confirm dialog. Both limits are inclusive.
     */
    fun validationOfAddTrait(name: String, id: String) {
        //condition to check for minimum no. of connection
        if (totalMyConnections >= 25) {
            //condition to check for minimum no. of rating
            if (previousTraitRating >= 25) {
                addTraitDialogMethod(name, id)
            } else {
                minimumTraitRatingDailogMethod()
            }
        } else {
            minimumTraitDailogMethod()
        }
    }

    /**
     * Vertical list of wall activities built over the shared userHomeActivityList.
     */
    fun setHomeAdapter(userHomeActivityList: ArrayList<HomeListResponse.UserHomeActivity>) {
        homeActivitiesAdapter =
                HomeActivitiesAdapter(
                        context,
                        userHomeActivityList,
                        this
                )
        rvHomeActivities.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvHomeActivities.adapter = homeActivitiesAdapter
    }

    /**
     * Builds a full-screen popup for whichever section viewAllType names, with a title, a search
     * box and a list. A new dialog, and so a new search box, is made on each call, so text
     * watchers from earlier openings do not pile up on one field. rvFollowersPopup refers to the
     * same view id as rvMostChosenTraitsPopup.
     */
    private fun mostChosenTraitDailogMethod() {
        mostChosenTraitDialog = Dialog(activity!!, R.style.Theme_Dialog)
        mostChosenTraitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mostChosenTraitDialog.setContentView(R.layout.most_chosen_traits_popup_alert)
        llNoChosenTrait = mostChosenTraitDialog.findViewById(R.id.ll_no_trait)
        tvPopTitle = mostChosenTraitDialog.findViewById(R.id.tv_pop_title)
        rvMostChosenTraitsPopup = mostChosenTraitDialog.findViewById(R.id.rv_most_chosen_traits_popup)
        etSearch = mostChosenTraitDialog.findViewById(R.id.et_most_chosen_search)
        rvFollowersPopup = mostChosenTraitDialog.findViewById(R.id.rv_most_chosen_traits_popup)
        mostChosenTraitDialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mostChosenTraitDialog.setCancelable(true)
        // Unlike the alerts, this popup closes on an outside touch as well as on back and on the
        // close icon.
        mostChosenTraitDialog.setCanceledOnTouchOutside(true)
        mostChosenTraitDialog.window!!.setGravity(Gravity.CENTER)
        mostChosenTraitDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Each branch follows the same steps: a popup adapter over the shared list for that
        // section, a vertical layout, a title, and a watcher that passes the trimmed query and the
        // empty-state layout to that adapter's search method.
        if (viewAllType == "Most") {
            mostChosenTraitsPopupAdapter =
                    MostChosenTraitsPopupAdapter(
                            activity,
                            mostChoosenTraitList,
                            this
                    )
            rvMostChosenTraitsPopup.layoutManager =
                    LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            rvMostChosenTraitsPopup.adapter = mostChosenTraitsPopupAdapter
            tvPopTitle.text = getString(R.string.most_chosen_traits)
            etSearch.addTextChangedListener(
                    object : TextWatcher {
                        // Filters after each edit with surrounding spaces trimmed, so "  calm "
                        // searches for "calm".
                        override fun afterTextChanged(s: Editable) {
                            // Any exception thrown while filtering is caught and dropped, so
                            // typing in the search box never ends the dialog.
                            try {
                                if (mostChosenTraitsPopupAdapter != null)
                                    mostChosenTraitsPopupAdapter.filter(
                                            s.toString().trim(),
                                            llNoChosenTrait
                                    )
                            } catch (ignored: Exception) {
                            }
                        }

                        override fun beforeTextChanged(
                                s: CharSequence, start: Int, count: Int, after: Int,
                        ) {
                        }

                        override fun onTextChanged(
                                s: CharSequence, start: Int, before: Int, count: Int,
                        ) {
                        }
                    }
            )
        } else if (viewAllType == "Recomended") {
            recomendedTraitsPopupAdapter =
                    RecomendedTraitsPopupAdapter(
                            activity,
                            recomendedTraitList,
                            this
                    )
            rvMostChosenTraitsPopup.layoutManager =
                    LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            rvMostChosenTraitsPopup.adapter = recomendedTraitsPopupAdapter

            tvPopTitle.text = getString(R.string.recommended_traits)
            etSearch.addTextChangedListener(
                    object : TextWatcher {
                        override fun afterTextChanged(s: Editable) {
                            try {
                                if (recomendedTraitsPopupAdapter != null)
                                    recomendedTraitsPopupAdapter.searchRecomendedTrait(
                                            s.toString().trim(),
                                            llNoChosenTrait
                                    )
                            } catch (ignored: Exception) {
                            }
                        }

                        override fun beforeTextChanged(
                                s: CharSequence, start: Int, count: Int, after: Int,
                        ) {
                        }

                        override fun onTextChanged(
                                s: CharSequence, start: Int, before: Int, count: Int,
                        ) {
                        }
                    }
            )
        } else if (viewAllType == "Newly") {
            newlyAddedTraitsPopupAdapter =
                    NewlyAddedTraitsPopupAdapter(
                            activity,
                            newlyAddedTraitList,
                            this
                    )
            rvMostChosenTraitsPopup.layoutManager =
                    LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            rvMostChosenTraitsPopup.adapter = newlyAddedTraitsPopupAdapter

            tvPopTitle.text = getString(R.string.newly_added_traits)
            etSearch.addTextChangedListener(
                    object : TextWatcher {
                        override fun afterTextChanged(s: Editable) {
                            try {
                                if (newlyAddedTraitsPopupAdapter != null)
                                    newlyAddedTraitsPopupAdapter.searchNewlyTraits(
                                            s.toString().trim(),
                                            llNoChosenTrait
                                    )
                            } catch (ignored: Exception) {
                            }
                        }

                        override fun beforeTextChanged(
                                s: CharSequence, start: Int, count: Int, after: Int,
                        ) {
                        }

                        override fun onTextChanged(
                                s: CharSequence, start: Int, before: Int, count: Int,
                        ) {
                        }
                    }
            )
        } else if (viewAllType == "Wall") {
            // The wall popup uses the same activity list as the home wall, so it shows exactly
            // what the last home answer returned.
            wallActivitiesPopupAdapter =
                    WallActivitiesPopupAdapter(activity, userHomeActivityList, this)
            rvMostChosenTraitsPopup.layoutManager =
                    LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            rvMostChosenTraitsPopup.adapter = wallActivitiesPopupAdapter
            tvPopTitle.text = getString(R.string.wall)
            etSearch.addTextChangedListener(
                    object : TextWatcher {
                        override fun afterTextChanged(s: Editable) {
                            try {
                                if (wallActivitiesPopupAdapter != null)
                                    wallActivitiesPopupAdapter.searchWallActivities(
                                            s.toString().trim(),
                                            llNoChosenTrait
                                    )
                            } catch (ignored: Exception) {
                            }
                        }

                        override fun beforeTextChanged(
                                s: CharSequence, start: Int, count: Int, after: Int,
                        ) {
                        }

                        override fun onTextChanged(
                                s: CharSequence, start: Int, before: Int, count: Int,
                        ) {
                        }
                    }
            )
        }
        val ivCloseMostChosen =
                mostChosenTraitDialog.findViewById<ImageView>(R.id.iv_close_most_chosen_popup)
        // The close icon is present in every popup variant, so it is wired after the branch
        // whatever section was chosen.
        ivCloseMostChosen.setOnClickListener { mostChosenTraitDialog.dismiss() }
        mostChosenTraitDialog.show()
    }

    override fun onClick(v: View?) {
        // Sets viewAllType first, because mostChosenTraitDailogMethod reads it to decide which
        // list, title and search to wire.
        when (v!!.id) {
            R.id.tv_most_choosen_viewall -> {
                viewAllType = "Most"
                mostChosenTraitDailogMethod()
            }
            R.id.tv_newly_viewall -> {
                viewAllType = "Newly"
                mostChosenTraitDailogMethod()
            }
            R.id.tv_recommended_viewall -> {
                viewAllType = "Recomended"
                mostChosenTraitDailogMethod()
            }
            R.id.tv_wall_viewall -> {
                viewAllType = "Wall"
                mostChosenTraitDailogMethod()
            }
        }
    }

    companion object {
        /**
         * Takes no arguments; the fragment loads all of its data itself on resume.
         */
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    /**
     * Dispatches first on status and then on the runtime type of data. The three type checks are
     * independent ifs, so each answer is handled by whichever branch matches its type. LOADING is
     * received but changes nothing.
     */
    override fun onChanged(restObservable: RestObservable?) {
        if (restObservable!!.status == Status.SUCCESS) {
            if (restObservable.data is HomeListResponse) {
                val data = restObservable.data
                // A non-success code in the body shows the server's message as an error alert and
                // leaves the screen as it was.
                if (data.code!! == Constants.success_code) {
                    showSuccessToast(data.message!!)

                    homePagerAdapter = HomePagerAdapter(context!!, data.body!!.slider)
                    homeViewPager.adapter = homePagerAdapter
                    // Jumps back to the first slide on every refresh. Turning off save-from-parent
                    // keeps the pager from restoring its own saved page when the parent restores
                    // state.
                    homeViewPager.currentItem = 0
                    homeViewPager.isSaveFromParentEnabled = false
                    // Bound after the adapter is set, so the indicator reads the new page count.
                    indicatorHome.setViewPager(homeViewPager)

                    // Writes the request and notification badge counts straight into
                    // MainActivity's views, through its static context.
                    MainActivity.mContext.findViewById<AvenirRegularTextView>(R.id.tv_connection_requests_count).text =
                            data.body!!.connectionRequestsCount
                    MainActivity.mContext.findViewById<AvenirRegularTextView>(R.id.tv_notification_count).text =
                            data.body!!.notificationsCount

                    // Clearing and refilling keeps the same list objects that the adapters and
                    // popups already hold, rather than swapping in the answer's lists.
                    mostChoosenTraitList.clear()
                    recomendedTraitList.clear()
                    newlyAddedTraitList.clear()
                    userHomeActivityList.clear()

                    mostChoosenTraitList.addAll(data.body!!.mostChoosen)
                    recomendedTraitList.addAll(data.body!!.recomendedTraits)
                    newlyAddedTraitList.addAll(data.body!!.newlyAdded)
                    userHomeActivityList.addAll(data.body!!.activity)

                    //Most Chosen List
                    if (mostChoosenTraitList.size == 0) {
                        tvNoChosenTrait.visibility = View.VISIBLE
                        rvMostChosen.visibility = View.GONE
                        tvMostChoosenViewall.visibility = View.GONE
                    } else {
                        tvNoChosenTrait.visibility = View.GONE
                        rvMostChosen.visibility = View.VISIBLE

                        setMostChosenAdapter(mostChoosenTraitList)
                        if (mostChoosenTraitList.size > 3) {
                            tvMostChoosenViewall.visibility = View.VISIBLE
                        } else {
                            tvMostChoosenViewall.visibility = View.GONE
                        }
                    }

                    //Recommended List
                    if (recomendedTraitList.size == 0) {
                        tvNoRecommendedTrait.visibility = View.VISIBLE
                        rvRecommendedTraits.visibility = View.GONE
                        tvRecommendedViewall.visibility = View.GONE
                    } else {
                        tvNoRecommendedTrait.visibility = View.GONE
                        rvRecommendedTraits.visibility = View.VISIBLE
                        setRecommendedTraitsAdapter(recomendedTraitList)
                        if (recomendedTraitList.size > 3) {
                            tvRecommendedViewall.visibility = View.VISIBLE
                        } else {
                            tvRecommendedViewall.visibility = View.GONE
                        }
                    }

                    //Newly Added List
                    if (newlyAddedTraitList.size == 0) {
                        tvNoNewlyAddedTrait.visibility = View.VISIBLE
                        rvNewlyAddedTraits.visibility = View.GONE
                        tvNewlyViewall.visibility = View.GONE
                    } else {
                        tvNoNewlyAddedTrait.visibility = View.GONE
                        rvNewlyAddedTraits.visibility = View.VISIBLE
                        setNewlyAddedTraitsAdapter(newlyAddedTraitList)
                        if (newlyAddedTraitList.size > 3) {
                            tvNewlyViewall.visibility = View.VISIBLE
                        } else {
                            tvNewlyViewall.visibility = View.GONE
                        }
                    }

                    //Home Activity List
                    if (userHomeActivityList.size == 0) {
                        tvNoActivity.visibility = View.VISIBLE
                        rvHomeActivities.visibility = View.GONE
                    } else {
                        tvNoActivity.visibility = View.GONE
                        rvHomeActivities.visibility = View.VISIBLE
                        setHomeAdapter(userHomeActivityList)
                    }
                } else {
                    CommonMethods.AlertErrorMessage(activity, data.message)
                }
            }
            // After a successful add, closes the "view all" popup if one was ever built and shows
            // the thanks dialog. On failure it shows the error and still closes the popup. The
            // isInitialized check is needed because the popup is never built when a trait is added
            // straight from a home list.
            if (restObservable.data is AddTraitResponse) {
                val data = restObservable.data
                if (data.code!! == Constants.success_code) {
                    showSuccessToast(data.message!!)
                    if (::mostChosenTraitDialog.isInitialized) mostChosenTraitDialog.dismiss()
                    addTraitThanksDialogMethod()
                } else {
                    CommonMethods.AlertErrorMessage(activity, data.message)

                    if (::mostChosenTraitDialog.isInitialized) mostChosenTraitDialog.dismiss()
                }
            }
            // Only the first item of the body is read for the two counts. An empty body keeps the
            // values from the previous answer, or 0 if there was none.
            if (restObservable.data is GetMyTraitsPostListResponse) {
                val data = restObservable.data
                if (data.code!! == Constants.success_code) {
                    showSuccessToast(data.message!!)

                    //--------variables for count
                    if (data.body.isNotEmpty()) {
                        totalMyConnections = data.body[0].connectionsCount
                        previousTraitRating = data.body[0].ratingCount
                    }
                    // Logs the stored counts at error level on every successful answer, whether or
                    // not the body had an item.
                    Log.e("totalMyConnections", totalMyConnections.toString())
                    Log.e("previousTraitRating", previousTraitRating.toString())
                } else {
                    CommonMethods.AlertErrorMessage(activity, data.message)
                }
            }
        } else if (restObservable.status === Status.ERROR) {
            // An error answer with data treats that data as the message text; otherwise the
            // error's string form is shown.
            if (restObservable.data != null) {
                showAlerterRed(restObservable.data as String)
            } else {
                showAlerterRed(restObservable.error!!.toString())
            }
        } else if (restObservable.status === Status.LOADING) {
        }
    }
}
