/*
 * Shows another user's profile and one of their trait posts, using values passed in as intent
 * extras, and lets the viewer submit a star rating for that trait. Changes on the rating bar are
 * kept as text in ratingValue. Tapping submit checks for a network connection and for a chosen
 * rating, then sends trait_post_id and rating through HomeViewModel.addReviewAPI. The activity
 * observes the view model's mResponse itself: a success code shows a toast and closes the screen,
 * and any other code or error status shows an alert.
 */
package com.pelnevex.activities

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.pelnevex.R
import com.pelnevex.base.BaseActivity
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.AddTraitReviewResponse
import com.pelnevex.utils.custom.AvenirRegularButton
import com.pelnevex.utils.custom.AvenirRegularTextView
import com.pelnevex.utils.custom.AvenirSemiBoldTextView
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.utils.others.MyApplication
import com.pelnevex.viewmodel.HomeViewModel
import java.util.HashMap

class OtherUserTraitsRatingActivity : BaseActivity(), View.OnClickListener,
        Observer<RestObservable> {

    private lateinit var mContext: OtherUserTraitsRatingActivity
    private val viewModel: HomeViewModel by lazy {
        ViewModelProviders.of(this).get(HomeViewModel::class.java)
    }

    /**
     * Filled from the "traitId" extra in init and sent as trait_post_id when the rating is
     * submitted.
     */
    private var traitId = ""
    /**
     * Stays empty until the rating bar reports a change, which is how rateTraitApi tells that no
     * rating was chosen.
     */
    private var ratingValue = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun getContentId(): Int { 
        return R.layout.activity_other_user_traits_rating
    }

    fun init() {
        // Must be set before the listeners below, because the activity is registered as the click
        // listener and is later passed to Glide and the alert helpers.
        mContext = this
        val iv_left = findViewById<ImageView>(R.id.iv_left)
        iv_left.setOnClickListener(mContext)

        val btn_submit_rating = findViewById<AvenirRegularButton>(R.id.btn_submit_rating)
        btn_submit_rating.setOnClickListener(mContext)

        val rating_bar = findViewById<AppCompatRatingBar>(R.id.rating)
        // Every change overwrites ratingValue with the bar's Float rating as text, so four stars
        // is stored as "4.0" and three and a half as "3.5".
        rating_bar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { ratingBar,
                                                                                     rating, fromUser ->
            ratingValue = rating_bar.rating.toString()
        }

        // Each extra is shown in its view exactly as received, and the photo falls back to the
        // placeholder mipmap if it cannot be loaded.
        if(intent != null)
        {
            traitId = intent.getStringExtra("traitId")
            findViewById<AvenirSemiBoldTextView>(R.id.tv_username).text = intent.getStringExtra("userName")
            findViewById<AvenirRegularTextView>(R.id.tv_age).text = intent.getStringExtra("age")
            findViewById<AvenirRegularTextView>(R.id.tv_user_email).text = intent.getStringExtra("email")
            findViewById<AvenirRegularTextView>(R.id.tv_user_bio).text = intent.getStringExtra("bio")
            Glide.with(mContext)
                    .load(intent.getStringExtra("image"))
                    .error(R.mipmap.pelnevex_user_place)
                    .into(findViewById<RoundedImageView>(R.id.iv_user_pic))
            findViewById<AvenirSemiBoldTextView>(R.id.tv_location).text = intent.getStringExtra("country")
            findViewById<AvenirSemiBoldTextView>(R.id.tv_trait_name).text = intent.getStringExtra("traitName")
            findViewById<AvenirRegularTextView>(R.id.tv_created_date).text = intent.getStringExtra("createdDate")
        }

    }

    /**
     * The checks run in a fixed order: network first, then the rating. The request is sent and the
     * observer attached only when both pass.
     */
    private fun rateTraitApi() {
        if(!MyApplication.instance!!.checkIfHasNetwork())
        {
            val no_internet = resources.getString(R.string.no_internet)
            showAlerterRed(no_internet)
        }
        else
        {
            if(ratingValue.isEmpty() || ratingValue == "")
            {
                val error_rating = resources.getString(R.string.error_rating)
                showAlerterRed(error_rating)
            }
            else {
                val map: HashMap<String, String> = HashMap()
                map["trait_post_id"] = traitId
                map["rating"] = ratingValue
                viewModel.addReviewAPI(this, true, map)
                // Because this activity is the lifecycle owner, mResponse updates reach onChanged
                // only while the screen is active.
                viewModel.mResponse.observe(this, this)
            }

        }

    }

    override fun onClick(v: View) {
        when(v.id)
        {
            R.id.iv_left -> onLeftIconClick()
            R.id.btn_submit_rating -> rateTraitApi()
        }
    }

    /**
     * Handles every state that mResponse publishes. For SUCCESS, only an AddTraitReviewResponse
     * payload is acted on, and other payload types are ignored.
     */
    override fun onChanged(it: RestObservable) {
        if (it.status == Status.SUCCESS) {
            if(it.data is AddTraitReviewResponse) {
                val addTraitReviewResponse = it.data
                Log.e("addTraitReviewResponse", addTraitReviewResponse.code.toString())
                // The !! throws if the response carries no code. A matching code closes the
                // screen, so the user returns to the previous one.
                if (addTraitReviewResponse.code!! == Constants.success_code) {
                    showSuccessToast(mContext, addTraitReviewResponse.message!!)
                    finish()
                } else {
                    CommonMethods.AlertErrorMessage(mContext, addTraitReviewResponse.message)
                }
            }
        } else if (it.status == Status.ERROR) {
            // For an error, a payload that is present is treated as the message string; otherwise
            // the error object's text is shown. LOADING does nothing here.
            if (it.data != null) {
                showAlerterRed(it.data as String)

            } else {
                showAlerterRed(it.error!!.toString())
            }
        } else if (it.status == Status.LOADING) {
        }
    }

}
