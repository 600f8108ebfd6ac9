/*
 * Loads the terms page as CMS type "1" through SettingsViewModel when the screen opens, and shows
 * its content as text. A success code puts the body's content into the text view, and any other
 * code or an error shows a message.
 */
package com.pelnevex.activities

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.pelnevex.R
import com.pelnevex.base.BaseActivity
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.GetCMSDetailsResponse
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.utils.others.MyApplication
import com.pelnevex.viewmodel.SettingsViewModel
import kotlinx.android.synthetic.main.activity_terms_conditions.*

class TermsConditionsActivity : BaseActivity(), View.OnClickListener, Observer<RestObservable> {

    private lateinit var mContext: TermsConditionsActivity

    private val viewModel: SettingsViewModel by lazy {
        ViewModelProviders.of(this).get(SettingsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this

        tv_title.text = getString(R.string.terms_conditions)
        iv_back.setOnClickListener(mContext)

        termsConditionsApi()
    }

    override fun getContentId(): Int {
        return R.layout.activity_terms_conditions
    }

    private fun termsConditionsApi() {
        if (MyApplication.getInstance().checkIfHasNetwork()) {
            // CMS type "1" is the terms page; "2" is the privacy policy.
            val map = HashMap<String, String>()
            map["type"] = "1"

            viewModel.getCMSDetails(this, true, map)
            // mContext is this activity, so this activity's onChanged receives the reply.
            viewModel.mResponse.observe(this, mContext)
        } else {
            showAlerterRed(getString(R.string.no_internet))
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.iv_back -> onLeftIconClick()
        }
    }

    // LOADING states are ignored; an ERROR shows the readable message from data when present, else
    // the cause's text.
    override fun onChanged(response: RestObservable?) {
        when (response!!.status) {
            Status.SUCCESS -> {
                if (response.data is GetCMSDetailsResponse) {
                    val mResponse = response.data
                    if (mResponse.getCode() == Constants.success_code) {
                        // A success reply must carry a body; a null body throws here.
                        tv_terms_conditions.text = mResponse.getBody()!!.getContent()
                    } else {
                        CommonMethods.AlertErrorMessage(mContext, mResponse.getMessage())
                    }
                }
            }

            Status.ERROR -> {
                if (response.data != null) {
                    showAlerterRed(response.data as String)
                } else {
                    showAlerterRed(response.error!!.toString())
                }
            }

            else -> {
            }
        }
    }
}
