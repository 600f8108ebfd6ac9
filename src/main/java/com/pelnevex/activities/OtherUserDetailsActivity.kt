/*
 * Shows another user's profile from intent extras and lets the viewer accept a pending connection
 * request, decline it after a confirmation dialog, or continue to the traits screen. Clicks go
 * through onClick. Accept and decline send the request id through HomeViewModel, and onChanged
 * handles the shared mResponse result by its data type: an accepted request opens the traits
 * screen and swaps the buttons, and a rejected one closes this screen. init must run first, since
 * it sets mContext, the click listeners and requestId.
 */
package com.pelnevex.activities

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.pelnevex.R
import com.pelnevex.base.BaseActivity
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.AcceptConnectionRequestResponse
import com.pelnevex.pojo.RejectConnectionRequestResponse
import com.pelnevex.utils.custom.AvenirRegularTextView
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.viewmodel.HomeViewModel
import kotlinx.android.synthetic.main.activity_other_user_details.*

class OtherUserDetailsActivity : BaseActivity(), View.OnClickListener, Observer<RestObservable> {

    // Read from the "requestId" extra in init and sent as "request_id". isValid blocks both API
    // calls when checkStringNull flags it.
    private var requestId: String = ""
    // Passed on to OtherUserTraitsActivity under the "requestId" key, so that screen receives the
    // user id, not the request id.
    private var userId: String = ""

    private val viewModel by lazy { ViewModelProviders.of(this).get(HomeViewModel::class.java) }

    private lateinit var mContext: OtherUserDetailsActivity
    private lateinit var declineRequestDialog: Dialog

    override fun getContentId(): Int = R.layout.activity_other_user_details

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        init()
    }

    // Checks run in order, so with no network only the connection alert shows, whatever requestId
    // holds. It returns true only when both checks pass.
    private fun isValid(): Boolean {
        when {
            !mValidationClass.isNetworkConnected() -> showAlerterRed(resources.getString(R.string.no_internet))
            mValidationClass.checkStringNull(requestId) -> showAlerterRed(resources.getString(R.string.error_request_id))
            else -> return true
        }
        return false
    }

    private fun acceptConnectionRequestApi() {
        if (isValid()) {
            val map = HashMap<String, String>()
            map["request_id"] = requestId

            viewModel.acceptConnectionRequest(this, true, map)
            // The activity observes the one mResponse LiveData for both calls. LiveData ignores a
            // repeat registration of the same observer with the same owner, so repeated taps leave
            // a single observer.
            viewModel.mResponse.observe(this, this)
        }
    }

    private fun rejectConnectionRequestApi() {
        if (isValid()) {
            val map = HashMap<String, String>()
            map["request_id"] = requestId

            viewModel.rejectConnectionRequest(this, true, map)
            viewModel.mResponse.observe(this, this)
        }
    }

    // Builds a new dialog on each decline tap. Back can cancel it, but touches outside cannot.
    // Only the "yes" button goes on to call the reject API.
    fun declineRequestDialogMethod() {
        declineRequestDialog = Dialog(mContext, R.style.Theme_Dialog)
        declineRequestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        declineRequestDialog.setContentView(R.layout.decline_request_alert)
        declineRequestDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        declineRequestDialog.setCancelable(true)
        declineRequestDialog.setCanceledOnTouchOutside(false)
        declineRequestDialog.window!!.setGravity(Gravity.CENTER)
        declineRequestDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        declineRequestDialog.findViewById<AvenirRegularTextView>(R.id.btn_decline_request_no).setOnClickListener {
            declineRequestDialog.dismiss()
        }
        declineRequestDialog.findViewById<AvenirRegularTextView>(R.id.btn_decline_request_yes).setOnClickListener {
            declineRequestDialog.dismiss()
            rejectConnectionRequestApi()
        }

        declineRequestDialog.show()
    }

    fun init() {

        // Set before the listeners, the Glide call and the dialog use it.
        mContext = this

        iv_left.setOnClickListener(mContext)
        btn_accept.setOnClickListener(mContext)
        btn_decline.setOnClickListener(mContext)
        btn_continue.setOnClickListener(mContext)

        if (intent != null) {
            requestId = intent.getStringExtra("requestId")
            userId = intent.getStringExtra("userId")

            Glide.with(mContext)
                    .load(intent.getStringExtra("image"))
                    .error(R.mipmap.pelnevex_user_place)
                    .into(iv_profile_pic)

            tv_connection_name.text = intent.getStringExtra("name")
            tv_connection_age.text = intent.getStringExtra("age")
            tv_connection_country.text = intent.getStringExtra("country")
            tv_connection_email.text = intent.getStringExtra("email")
            tv_connection_bio.text = intent.getStringExtra("bio")

            // "Accept" shows only the continue button, and "NotAccept" shows only the
            // accept/decline row. A missing or other "from" value leaves the layout's own
            // visibility.
            if (intent.getStringExtra("from").equals("Accept")) {
                btn_continue.visibility = View.VISIBLE
                ll_accept_decline.visibility = View.GONE
            }
            else if (intent.getStringExtra("from").equals("NotAccept")) {
                btn_continue.visibility = View.GONE
                ll_accept_decline.visibility = View.VISIBLE
            }


        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_left -> onLeftIconClick()
            R.id.btn_accept -> acceptConnectionRequestApi()
            R.id.btn_decline -> {
                declineRequestDialogMethod()
            }
            // Uses the same extras as a successful accept in onChanged, so both paths open the
            // traits screen the same way.
            R.id.btn_continue -> {
                val intent = Intent(mContext, OtherUserTraitsActivity::class.java)
                intent.putExtra("requestId", userId)
                intent.putExtra("from", "NewConnection")
                startActivity(intent)
            }

        }
    }

    // Both API calls deliver here, so the response class tells accept from reject. A success whose
    // data is neither type is ignored.
    override fun onChanged(it: RestObservable?) {
        when {
            it!!.status == Status.SUCCESS -> {
                if (it.data is AcceptConnectionRequestResponse) {
                    val data = it.data
                    when (data.code!!) {
                        Constants.success_code -> {
                            showSuccessToast(mContext, data.message!!)

                            val intent = Intent(mContext, OtherUserTraitsActivity::class.java)
                            intent.putExtra("requestId", userId)
                            intent.putExtra("from", "NewConnection")
                            startActivity(intent)

                            // Swaps the buttons so that, on returning from the traits screen, only
                            // continue is offered and the request cannot be accepted twice.
                            ll_accept_decline.visibility = View.GONE
                            btn_continue.visibility = View.VISIBLE
                        }
                        else -> CommonMethods.AlertErrorMessage(mContext, data.message)
                    }

                }
                if (it.data is RejectConnectionRequestResponse) {
                    val data = it.data
                    when (data.code!!) {
                        Constants.success_code -> {
                            showSuccessToast(mContext, data.message!!)
                            // After a successful reject there is nothing left to act on, so the
                            // screen closes.
                            finish()
                        }
                        else -> CommonMethods.AlertErrorMessage(mContext, data.message)
                    }

                }
            }
            it.status == Status.ERROR -> {
                if (it.data != null) {
                    // An error's data is cast to String for the message. Otherwise the error's
                    // toString is shown.
                    showAlerterRed(it.data as String)
                } else {
                    showAlerterRed(it.error!!.toString())
                }
            }
            // Loading is a no-op here; the true passed to the ViewModel calls may govern any
            // progress display.
            it.status == Status.LOADING -> {
                //loading
            }
        }
    }
}
