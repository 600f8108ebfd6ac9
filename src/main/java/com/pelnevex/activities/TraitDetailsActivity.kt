/*
 * Shows one trait's details taken from intent extras, picks a badge or a progress ring from its
 * rating percentage, and lets the user edit or remove the trait. onCreate calls init to fill the
 * views, and clicks go through onClick. The menu icon opens a popup, whose remove item opens a
 * confirmation dialog. Confirming calls removeTraitApi, which asks HomeViewModel to delete the
 * trait and observes its response. onChanged then finishes the activity on the success code or
 * shows an error, and traitId, read in init, links these steps.
 */
package com.pelnevex.activities

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.PopupWindow
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.pelnevex.R
import com.pelnevex.base.BaseActivity
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.DeleteTraitResponse
import com.pelnevex.utils.custom.AvenirRegularTextView
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.utils.others.MyApplication
import com.pelnevex.viewmodel.HomeViewModel
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_traits_details.*
import kotlinx.android.synthetic.main.edit_remove_trait_menu_popup.view.*

class TraitDetailsActivity : BaseActivity(), View.OnClickListener, Observer<RestObservable> {

    private lateinit var mContext: TraitDetailsActivity
    private lateinit var removeTraitDialog: Dialog
    private lateinit var editRemoveTraitPopup: PopupWindow
    // Filled in init from the "traitId" extra, then sent to EditTraitActivity and as "trait_id" in
    // the delete request.
    private var traitId = ""
    private var avgRating = ""
    private var ratingPercentage = ""

    // Lazy, so the ViewModel is fetched on first use, which is in removeTraitApi.
    private val viewModel: HomeViewModel by lazy {
        ViewModelProviders.of(this).get(HomeViewModel::class.java)
    }

    override fun getContentId(): Int {
        return R.layout.activity_traits_details
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        init()
    }

    fun init() {

        mContext = this@TraitDetailsActivity

        // The activity is the listener for all three views, and onClick tells them apart by id.
        iv_left.setOnClickListener(mContext)
        iv_right_trait_details_menu.setOnClickListener(mContext)

        tv_whatisthis.setOnClickListener(mContext)

        // Each extra read here is assigned to a non-null String or parsed, so the launching screen
        // must supply all of them.
        if (intent != null) {
            traitId = intent.getStringExtra("traitId")
            avgRating = intent.getStringExtra("averageRating")
            ratingPercentage = intent.getStringExtra("ratingPercentage")

            tv_traitname.text = intent.getStringExtra("traitName")

            tv_created_date.text = intent.getStringExtra("createdOn")

            tv_shared_connections.text = "You have shared your trait \"" + intent.getStringExtra("traitName") +
                    "\" with " + intent.getStringExtra("connectionsCount") + " connections."

            tv_reviews_user_count.text = intent.getStringExtra("reviews") + " users give you rating on this trait till now."

            // "averageRating" must parse as a float, and it drives both the rating bar and the
            // bracketed label, for example "4" shows as "(4.0)".
            rating.rating = avgRating.toFloat()
            tv_avg_rating.text = "(" + intent.getStringExtra("averageRating").toFloat() + ")"

            // Bands use strict bounds: 80 gives Silver, 90 Golden and 100 Platinum. Exactly 75, 86
            // or 96 matches no band except the next one, so 75 falls to the progress ring. A value
            // such as 85.5 fits both Silver and Golden, and Silver wins because it is checked
            // first.
            if ((ratingPercentage.toDouble() > 75) && (ratingPercentage.toDouble() < 86)) {
                rl_badge_info.visibility = View.VISIBLE
                donut_progress_details.visibility = View.GONE
                tv_badge_info.text = "Silver Badge"
                iv_badge.setBackgroundColor(Color.TRANSPARENT)
                iv_badge.setImageResource(R.mipmap.silver_badge)
            } else if (ratingPercentage.toDouble() > 85 && ratingPercentage.toDouble() < 96) {
                rl_badge_info.visibility = View.VISIBLE
                donut_progress_details.visibility = View.GONE
                tv_badge_info.text = "Golden Badge"
                iv_badge.setBackgroundColor(Color.TRANSPARENT)
                iv_badge.setImageResource(R.mipmap.golden_badge)
            } else if (ratingPercentage.toDouble() > 95 && ratingPercentage.toDouble() < 101) {
                rl_badge_info.visibility = View.VISIBLE
                donut_progress_details.visibility = View.GONE
                tv_badge_info.text = "Platinum Badge"
                iv_badge.setBackgroundColor(Color.TRANSPARENT)
                iv_badge.setImageResource(R.mipmap.platinum_badge)
            } else {
                // No badge, so the ring shows the percentage instead, for example 60 fills the
                // ring to 60.
                rl_badge_info.visibility = View.GONE
                donut_progress_details.visibility = View.VISIBLE
                donut_progress_details.setProgress(ratingPercentage.toInt())
            }
        }

    }

    override fun onClick(v: View?) {
        // Assumes a non-null view, as click callbacks pass the clicked view.
        when (v!!.id) {

            R.id.iv_left -> {
                onLeftIconClick()
            }

            R.id.iv_right_trait_details_menu -> {
                editRemoveTraitPopupMethod(iv_right_trait_details_menu)
            }

            R.id.tv_whatisthis -> {
                val intent = Intent(mContext, BadgesDetails1Activity::class.java)
                // Sends the current badge label, which init sets only in the three badge branches.
                intent.putExtra("badegeType", tv_badge_info.text.toString())
                startActivity(intent)
            }

        }
    }

    /* start To open edit and remove trait popup */
    fun editRemoveTraitPopupMethod(anchorview: View) {

        val layoutInflater = this.layoutInflater
        val popupView = layoutInflater.inflate(R.layout.edit_remove_trait_menu_popup, null)

        anchorview.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        // A new popup is built on every menu click and replaces the previous one in the field.
        editRemoveTraitPopup = PopupWindow(anchorview.context)
        editRemoveTraitPopup.contentView = popupView
        editRemoveTraitPopup.width = ViewGroup.LayoutParams.WRAP_CONTENT
        editRemoveTraitPopup.height = ViewGroup.LayoutParams.WRAP_CONTENT

        // A background drawable is set so that touches outside the popup can dismiss it.
        editRemoveTraitPopup.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        editRemoveTraitPopup.isOutsideTouchable = true


        if (intent != null) {
            // Edit is offered only when "isIndividual" is exactly "1". A missing extra compares as
            // not equal, so the item is hidden.
            if (intent.getStringExtra("isIndividual").equals("1")) {
                popupView.tv_edit_trait1.visibility = View.VISIBLE
            } else {
                popupView.tv_edit_trait1.visibility = View.GONE
            }
        }

        if (Build.VERSION.SDK_INT >= 19) {
            // Drops below the anchor, shifted 220 pixels left, with gravity 5, the value of
            // Gravity.RIGHT. On platform versions below 19 the popup is not shown at all.
            editRemoveTraitPopup.showAsDropDown(anchorview, -220, 0, 5)
        }
        // Dismisses first so the popup does not stay over the edit screen.
        popupView.tv_edit_trait1.setOnClickListener {
            editRemoveTraitPopup.dismiss()
            val intent = Intent(mContext, EditTraitActivity::class.java)
            intent.putExtra("traitName", tv_traitname.text)
            intent.putExtra("traitId", traitId)
            startActivity(intent)
        }

        popupView.tv_remove_trait.setOnClickListener {
            editRemoveTraitPopup.dismiss()
            removeTraitDialogMethod()
        }

        editRemoveTraitPopup.isFocusable = true
    }

    /* Remove trait api */
    private fun removeTraitApi() {

        // Without a network no request is made and only the red alert is shown.
        if (MyApplication.instance!!.checkIfHasNetwork()) {

            val params = HashMap<String, String>()
            params["trait_id"] = traitId
            viewModel.deleteTrait(this, true, params)


            // Results come back to this activity's onChanged, and the observer lives for this
            // activity's lifecycle.
            viewModel.mResponse.observe(this, this)

        } else {
            showAlerterRed(resources.getString(R.string.no_internet))
        }
    }

    /* Remove trait dialog */
    fun removeTraitDialogMethod() {
        // A fresh dialog is built on each request. The back key can cancel it, but touching
        // outside cannot.
        removeTraitDialog = Dialog(mContext, R.style.Theme_Dialog)
        removeTraitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        removeTraitDialog.setContentView(R.layout.remove_trait_alert)
        removeTraitDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        removeTraitDialog.setCancelable(true)
        removeTraitDialog.setCanceledOnTouchOutside(false)
        removeTraitDialog.window!!.setGravity(Gravity.CENTER)
        removeTraitDialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        removeTraitDialog.findViewById<AvenirRegularTextView>(R.id.btn_remove_trait_no).setOnClickListener {
            removeTraitDialog.dismiss()
        }

        removeTraitDialog.findViewById<AvenirRegularTextView>(R.id.btn_remove_trait_yes).setOnClickListener {
            removeTraitDialog.dismiss()
            // The delete request starts only after the user confirms with yes.
            removeTraitApi()
        }
        removeTraitDialog.show()
    }

    override fun onChanged(mResponse: RestObservable?) {
        when (mResponse!!.status) {
            Status.SUCCESS -> {

                // Only a DeleteTraitResponse is acted on, and any other success payload is
                // ignored.
                if (mResponse.data is DeleteTraitResponse) {
                    val deleteTraitResponse = mResponse.data
                    Log.e("deleteTraitResponse", deleteTraitResponse.code.toString())
                    // A matching code shows the server message and closes this screen. Any other
                    // code keeps the screen open and shows the message as an error.
                    if (deleteTraitResponse.code!! == Constants.success_code) {
                        showSuccessToast(mContext, deleteTraitResponse.message!!)
                        finish()
                    } else {
                        CommonMethods.AlertErrorMessage(mContext, deleteTraitResponse.message)
                    }
                }
            }
            // Nothing is done here while the request is loading.
            Status.LOADING -> {

            }
            Status.ERROR -> {
                // Error data is treated as a message string. Without it, the error object's text
                // is shown instead.
                if (mResponse.data != null) {
                    showAlerterRed(mResponse.data as String)
                } else {
                    showAlerterRed(mResponse.error!!.toString())
                }
            }
        }
    }
}
