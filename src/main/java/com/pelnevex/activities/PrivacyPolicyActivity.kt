/*
 * Shows the privacy policy screen. On creation it sets the header title, wires the back icon and
 * asks SettingsViewModel for CMS content with a "type" value of "2". The activity registers itself
 * as the observer of the view model's mResponse LiveData, so onChanged receives the loading,
 * success and error states. On success, a GetCMSDetailsResponse carrying the success code puts its
 * body content into the policy text view. Other codes show the server message in an alert, and
 * errors show a red alerter.
 */
package com.pelnevex.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.pelnevex.R
import com.pelnevex.base.BaseActivity
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.GetCMSDetailsResponse
import com.pelnevex.utils.custom.AvenirBoldTextView
import com.pelnevex.utils.custom.AvenirRegularTextView
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.viewmodel.SettingsViewModel

class PrivacyPolicyActivity : BaseActivity(), View.OnClickListener, Observer<RestObservable> {

    private lateinit var mContext: PrivacyPolicyActivity

    /**
     * Created on first access and scoped to this activity, so the same view model survives
     * configuration changes.
     */
    private val viewModel: SettingsViewModel by lazy {
        ViewModelProviders.of(this).get(SettingsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun getContentId(): Int {
        return R.layout.activity_privacy_policy
    }

    fun init() {
        mContext = this

        findViewById<AvenirBoldTextView>(R.id.tv_title).text = getString(R.string.privacy_policy)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(mContext)

        privacyPolicyApi()
    }

    private fun privacyPolicyApi() {
        val map = HashMap<String, String>()
        map["type"] = "2"

        viewModel.getCMSDetails(this, true, map)
        // Observing after the request is sent still delivers the result, because LiveData passes
        // its latest value to an observer once it becomes active.
        viewModel.mResponse.observe(this, mContext)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.iv_back -> {
                onLeftIconClick()
            }
        }
    }

    override fun onChanged(response: RestObservable?) {
        when (response!!.status) {
            Status.SUCCESS -> {
                // Success payloads of any other type are ignored.
                if (response.data is GetCMSDetailsResponse) {
                    val mResponse = response.data
                    val mCode: Int = mResponse.getCode()!!

                    if (mCode == Constants.success_code) {
                        findViewById<AvenirRegularTextView>(R.id.tv_privacy_policy).text =
                            mResponse.getBody()!!.getContent()
                    } else {
                        CommonMethods.AlertErrorMessage(mContext, mResponse.getMessage())
                    }
                }
            }

            Status.ERROR -> {
                // Error data, when present, is cast to a message string; otherwise the error
                // object's text is shown.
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
