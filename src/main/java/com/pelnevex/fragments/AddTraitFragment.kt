/*
 * Offers two ways to add a trait and lets the user use either one only after the account has at
 * least 25 connections and 25 ratings. When the view is created, the fragment asks HomeViewModel
 * for the user's traits and observes mResponse, so onChanged receives the result. On success it
 * copies the two counts into fields, and onClick checks those fields before opening an activity.
 * If a minimum is not met, a dialog says which one. Until a successful response arrives, both
 * counts stay 0, so every tap shows the connections dialog.
 */
package com.pelnevex.fragments

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.pelnevex.R
import com.pelnevex.activities.AddTraitActivity
import com.pelnevex.activities.CreateCustomTraitActivity
import com.pelnevex.base.BaseFragment
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.GetMyTraitsPostListResponse
import com.pelnevex.utils.custom.AvenirSemiBoldButton
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.utils.others.MyApplication
import com.pelnevex.viewmodel.HomeViewModel

class AddTraitFragment : BaseFragment(), View.OnClickListener, Observer<RestObservable> {

    lateinit var v: View
    lateinit var toolbarLayout: LinearLayout
    lateinit var llChooseFromTraitList: LinearLayout
    lateinit var llCreateCustomTrait: LinearLayout
    private lateinit var minimumTraitsDialog: Dialog
    private lateinit var minimumTraitsRatingDialog: Dialog


    /**
     * Set only by a SUCCESS response in onChanged; onClick compares it with 25.
     */
    private var previousTraitRating: Int = 0
    /**
     * Like previousTraitRating, this is 0 until a successful response with a non-empty body sets
     * it, and onClick checks it first.
     */
    private var totalMyConnections: Int = 0

    companion object {
        fun newInstance(): AddTraitFragment {
            return AddTraitFragment()
        }
    }

    /**
     * Created on first use and scoped to this fragment; getMyTraitsApi starts the request and
     * observes it here.
     */
    private val viewModel: HomeViewModel by lazy {
        ViewModelProviders.of(this).get(HomeViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.activity_add_traits, container, false)
        // Runs only after v is assigned, because initViews finds its views through v.
        initViews()
        return v
    }

    private fun initViews() {

        toolbarLayout = v.findViewById(R.id.toolbar_layout)
        llChooseFromTraitList = v.findViewById(R.id.ll_choose_from_trait_list)
        llCreateCustomTrait = v.findViewById(R.id.ll_create_custom_trait)

        llChooseFromTraitList.setOnClickListener(this)
        llCreateCustomTrait.setOnClickListener(this)

        toolbarLayout.visibility = View.GONE
        // The fetch runs each time the view is created, so the counts are refreshed whenever the
        // fragment rebuilds its view.
        getMyTraitsApi()

    }

    /**
     * Builds a new Dialog on every call and reassigns the field. It is shown when connections are
     * below 25. Back can close it, but a touch outside cannot.
     */
    private fun minimumTraitDailogMethod() {

        minimumTraitsDialog = Dialog(activity!!, R.style.Theme_Dialog)
        minimumTraitsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        minimumTraitsDialog.setContentView(R.layout.minimum_required_connections_alert)
        minimumTraitsDialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        minimumTraitsDialog.setCancelable(true)
        minimumTraitsDialog.setCanceledOnTouchOutside(false)
        minimumTraitsDialog.window!!.setGravity(Gravity.CENTER)
        minimumTraitsDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        var buttonOk = minimumTraitsDialog.findViewById(R.id.btn_account_create_ok) as AvenirSemiBoldButton


        buttonOk.setOnClickListener {
            minimumTraitsDialog.dismiss()


        }

        minimumTraitsDialog.show()
    }


    /**
     * Works like minimumTraitDailogMethod, but uses the ratings layout. It is shown when
     * connections pass but ratings are below 25.
     */
    private fun minimumTraitRatingDailogMethod() {

        minimumTraitsRatingDialog = Dialog(activity!!, R.style.Theme_Dialog)
        minimumTraitsRatingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        minimumTraitsRatingDialog.setContentView(R.layout.minimum_required_ratings_alert)
        minimumTraitsRatingDialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        minimumTraitsRatingDialog.setCancelable(true)
        minimumTraitsRatingDialog.setCanceledOnTouchOutside(false)
        minimumTraitsRatingDialog.window!!.setGravity(Gravity.CENTER)
        minimumTraitsRatingDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        var buttonOk =
            minimumTraitsRatingDialog.findViewById(R.id.btn_minimum_rating_ok) as AvenirSemiBoldButton


        buttonOk.setOnClickListener {
            minimumTraitsRatingDialog.dismiss()


        }

        minimumTraitsRatingDialog.show()
    }

    private fun getMyTraitsApi() {
        // Without a network the alert is the only result: no request is made, and the counts keep
        // their current values.
        if (!MyApplication.instance!!.checkIfHasNetwork()) {
            showAlerterRed(resources.getString(R.string.no_internet))

        } else {
            viewModel.getMyTraitsPostApi(activity!!, false)
            // This fragment serves as both the lifecycle owner and the observer, so results arrive
            // in onChanged only while the fragment is active.
            viewModel.mResponse.observe(this, this)
        }
    }

    override fun onChanged(it: RestObservable?) {
        when (it!!.status) {

            Status.SUCCESS -> {
                // A SUCCESS whose data is some other type is ignored, and the counts stay
                // unchanged.
                if (it.data is GetMyTraitsPostListResponse) {
                    var response = it.data
                    // A response code other than Constants.success_code shows the server's message
                    // and leaves the counts unchanged.
                    if (response.code!! == Constants. success_code) {
                        showSuccessToast(response.message!!)
                        // Only the first element of body is read, for both counts; an empty body
                        // leaves them at 0.
                        if (response.body!!.isNotEmpty()) {
                            totalMyConnections = response.body!!.get(0).connectionsCount!!

                            previousTraitRating = response.body!!.get(0).ratingCount!!
                        }

                        Log.e("totalMyConnections",totalMyConnections.toString())
                        Log.e("previousTraitRating",previousTraitRating.toString())
                    } else {
                        CommonMethods.AlertErrorMessage(activity, response.message)
                    }
                }
            }

            Status.ERROR -> {
                // If data is present, it is treated as the error message string; otherwise the
                // error's text is shown.
                if (it.data != null) {
                    showAlerterRed(it.data as String)

                } else {
                    showAlerterRed(it.error!!.toString())

                }
            }

            // Loading changes nothing, so taps made during the request still use the old counts.
            Status.LOADING -> {
            }
        }






    }

    override fun onClick(v: View?) {
        // Both branches apply the same gate, and connections are checked before ratings. For
        // example, 30 connections and 10 ratings show the ratings dialog, while 24 connections
        // show the connections dialog whatever the rating is.
        when (v!!.id) {

            R.id.ll_choose_from_trait_list -> {

                if (totalMyConnections >= 25) {
                    if (previousTraitRating >= 25) {
                        val intent = Intent(activity, AddTraitActivity::class.java)
                        // The "from" extra tells AddTraitActivity where it was opened from.
                        intent.putExtra("from", "MainActivity")
                        startActivity(intent)
                    } else {
                        minimumTraitRatingDailogMethod()
                    }

                } else {
                    minimumTraitDailogMethod()
                }
            }

            // This branch uses the same gate, but opens CreateCustomTraitActivity with a TraitName
            // extra of "Nothing" instead of a chosen trait.
            R.id.ll_create_custom_trait -> {

                if (totalMyConnections >= 25) {

                    if (previousTraitRating >= 25) {
                        val intent = Intent(context, CreateCustomTraitActivity::class.java)
                        intent.putExtra("from", "MainActivity")
                        intent.putExtra("TraitName", "Nothing")
                        startActivity(intent)
                    } else {
                        minimumTraitRatingDailogMethod()
                    }


                } else {
                    minimumTraitDailogMethod()
                }

            }


        }
    }

}
