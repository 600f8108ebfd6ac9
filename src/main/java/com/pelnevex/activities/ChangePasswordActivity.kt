/*
 * Shows a change-password form whose button checks the three fields locally and, if they pass,
 * sends the old and new passwords through SettingsViewModel. A tap on the button runs
 * changePasswordApi, which calls isValid, hides the keyboard, starts the request and attaches this
 * activity as the observer of the view model's response. onChanged then receives the request's
 * states. A success code shows the server's message and closes the screen, and any other result
 * shows an error message.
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
import com.pelnevex.pojo.ChangePasswordResponse
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.viewmodel.SettingsViewModel
import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : BaseActivity(), View.OnClickListener, Observer<RestObservable> {

    private lateinit var mContext: ChangePasswordActivity

    // Built on first use and scoped to this activity through ViewModelProviders, so repeated taps
    // reuse one SettingsViewModel and its mResponse.
    private val viewModel: SettingsViewModel by lazy {
        ViewModelProviders.of(this).get(SettingsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this

        tv_title.text = getString(R.string.change_password)
        iv_back.setOnClickListener(mContext)
        btn_change_password.setOnClickListener(mContext)
    }

    override fun getContentId(): Int {
        return R.layout.activity_change_password
    }

    // Checks run in order, and the first failure shows its own message and skips the rest; true
    // comes back only when every check passes.
    private fun isValid(): Boolean {
        if (!mValidationClass.isNetworkConnected) {
            showAlerterRed(getString(R.string.no_internet))
        } else if (mValidationClass.checkStringNull(et_old_password.text.toString().trim())) {
            showAlerterRed(getString(R.string.error_old_password))
        } else if (mValidationClass.checkStringNull(et_new_password.text.toString().trim())) {
            showAlerterRed(getString(R.string.error_password))
        } else if (et_new_password.text.toString().length < 6) {
            showAlerterRed(getString(R.string.error_password_length))
        } else if (mValidationClass.checkStringNull(et_confirm_password.text.toString().trim())) {
            showAlerterRed(getString(R.string.error_cpassword))
        } else if (et_confirm_password.text.toString() != et_new_password.text.toString()) {
            showAlerterRed(getString(R.string.error_password_not_matched))
        } else {
            return true
        }
        return false
    }

    private fun changePasswordApi() {
        if (isValid()) {
            // Values are sent as typed, untrimmed, under the keys old_password and new_password.
            val map = HashMap<String, String>()
            map["old_password"] = et_old_password.text.toString()
            map["new_password"] = et_new_password.text.toString()

            hideKeyboard(btn_change_password)
            viewModel.changePassword(this, true, map)
            viewModel.mResponse.observe(this, this)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> onLeftIconClick()
            R.id.btn_change_password -> changePasswordApi()
        }
    }

    // LOADING states fall through to the empty branch. An ERROR carries either a readable message
    // in data or the cause in error, and either one is shown.
    override fun onChanged(it: RestObservable?) {
        when (it!!.status) {
            Status.SUCCESS -> {
                if (it.data is ChangePasswordResponse) {
                    val response = it.data
                    if (response.code == Constants.success_code) {
                        // A success reply must carry a message; a null one throws here before the
                        // screen closes.
                        showSuccessToast(mContext, response.message!!)
                        finish()
                    } else {
                        CommonMethods.AlertErrorMessage(mContext, response.message)
                    }
                }
            }

            Status.ERROR -> {
                if (it.data != null) {
                    showAlerterRed(it.data as String)
                } else {
                    showAlerterRed(it.error!!.toString())
                }
            }

            else -> {
            }
        }
    }
}
