/*
 * Lets the user open account-related screens and switch push notifications on or off. Each row
 * click starts its target activity, and the cards screen is told it came from "Settings" through
 * the "from" extra. The toggle icon reflects the status stored in SharedPrefUtil. When the network
 * is up, a tap flips the icon, records the requested value in isToogle and sends it with the
 * security key through SettingsViewModel.notificationOnOff. onChanged then stores the returned
 * authorization key and saves the status the server reports, not the one that was requested.
 */
package com.pelnevex.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.pelnevex.R
import com.pelnevex.base.BaseActivity
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.NotificationOnOffResponse
import com.pelnevex.utils.custom.AvenirBoldTextView
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.utils.others.MyApplication
import com.pelnevex.utils.others.SharedPrefUtil
import com.pelnevex.utils.others.ValidationsClass
import com.pelnevex.viewmodel.SettingsViewModel

class SettingsActivity : BaseActivity(), View.OnClickListener, Observer<RestObservable> {

    private lateinit var mContext: SettingsActivity
    /**
     * Holds "1" or "0", the status to send; it is set just before each notificationOnOffApi call
     * and read only there.
     */
    private var isToogle: String = "0"

    private val viewModel: SettingsViewModel by lazy {
        ViewModelProviders.of(this).get(SettingsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun getContentId(): Int {
        return R.layout.activity_settings
    }

    fun init() {
        mContext = this

        findViewById<AvenirBoldTextView>(R.id.tv_title).text = getString(R.string.settings)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(mContext)
        findViewById<LinearLayout>(R.id.ll_manage_your_cards).setOnClickListener(mContext)
        findViewById<LinearLayout>(R.id.ll_change_password).setOnClickListener(mContext)
        findViewById<LinearLayout>(R.id.ll_faq).setOnClickListener(mContext)
        findViewById<LinearLayout>(R.id.ll_terms).setOnClickListener(mContext)
        findViewById<LinearLayout>(R.id.ll_privacy_policy).setOnClickListener(mContext)
        findViewById<ImageView>(R.id.toggle_notification).setOnClickListener(mContext)

        // Any stored value other than "1" shows the off icon.
        if (SharedPrefUtil.getInstance().getPushNotificationStatus().equals("1")) {
            findViewById<ImageView>(R.id.toggle_notification).setImageResource(R.mipmap.toggle)
        } else {
            findViewById<ImageView>(R.id.toggle_notification).setImageResource(R.mipmap.toggle_unselected)
        }
    }

    private fun notificationOnOffApi() {
        val map = HashMap<String, String>()
        map["status"] = isToogle
        map[Constants.securityKey] = Constants.securityKeyValue

        viewModel.notificationOnOff(this, true, map)
        // This runs on every toggle, but LiveData ignores re-adding the same observer for the same
        // owner, so onChanged still runs once per emitted value.
        viewModel.mResponse.observe(this, this)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.iv_back -> {
                onLeftIconClick()
            }
            R.id.ll_manage_your_cards -> {
                val intent = Intent(mContext, ManageCardsActivity::class.java)
                intent.putExtra("from", "Settings")
                startActivity(intent)
            }
            R.id.ll_change_password -> {
                startActivity(Intent(mContext, ChangePasswordActivity::class.java))
            }
            R.id.ll_faq -> {
                startActivity(Intent(mContext, FAQActivity::class.java))
            }
            R.id.ll_terms -> {
                startActivity(Intent(mContext, TermsConditionsActivity::class.java))
            }
            R.id.ll_privacy_policy -> {
                startActivity(Intent(mContext, PrivacyPolicyActivity::class.java))
            }
            R.id.toggle_notification -> {
                if (ValidationsClass.getInstance().isNetworkConnected()) {
                    // The direction comes from the saved status rather than the icon: with "1"
                    // saved, the icon turns off and "0" is sent. The saved value itself changes
                    // only after a successful reply.
                    if (SharedPrefUtil.getInstance().getPushNotificationStatus().equals("1")) {
                        findViewById<ImageView>(R.id.toggle_notification).setImageResource(R.mipmap.toggle_unselected)
                        isToogle = "0"
                        notificationOnOffApi()

                    } else {
                        findViewById<ImageView>(R.id.toggle_notification).setImageResource(R.mipmap.toggle)
                        isToogle = "1"
                        notificationOnOffApi()
                    }
                } else {
                    // Offline taps leave the icon, isToogle and the saved status unchanged.
                    CommonMethods.failureMethod(mContext, getString(R.string.no_internet))
                }
            }
        }
    }

    override fun onChanged(response: RestObservable?) {
        when (response!!.status) {
            Status.SUCCESS -> {
                if (response.data is NotificationOnOffResponse) {
                    val mResponse = response.data
                    // Here the code is a String compared with "200", unlike the numeric success
                    // check used for CMS responses.
                    val mCode: String = mResponse.getCode()!!

                    if (mCode == "200") {
                        // The returned authorization key replaces the stored one before the status
                        // is saved; a null body or key throws at these non-null assertions.
                        MyApplication.getInstance().setString(
                            Constants.authKey,
                            mResponse.getBody()!!.getAuthorizationKey()!!
                        )

                        // Any reported status other than "1" is saved as "0", so the stored
                        // preference only ever holds two values.
                        if (mResponse.getBody()!!.getNotificationsStatus() == "1") {
                            showSuccessToast(mContext, "Notification enabled successfully.")
                            SharedPrefUtil.getInstance().savePushNotificationStatus("1")
                        } else {
                            showSuccessToast(mContext, "Notification disabled successfully.")
                            SharedPrefUtil.getInstance().savePushNotificationStatus("0")
                        }
                    }
                }
            }

            // A non-null data payload is cast to String for the red alert; otherwise the error's
            // toString text is used.
            Status.ERROR -> {
                if (response.data != null) {
                    showAlerterRed(response.data as String)
                } else {
                    showAlerterRed(response.error!!.toString())
                }
            }

            Status.LOADING -> {

            }
        }
    }

}
