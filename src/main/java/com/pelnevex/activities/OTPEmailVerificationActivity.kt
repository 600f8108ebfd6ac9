/*
 * Shows an OTP entry screen whose submit button checks the typed code and reports the result to
 * the user. Clicks reach onClick, which runs the validation and hides the keyboard. As an observer
 * of RestObservable, onChanged sends a "200" reply to the login screen and shows any other reply
 * as an alert.
 */
package com.pelnevex.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.pelnevex.R
import com.pelnevex.base.BaseActivity
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.ForgotPasswordResponse
import com.pelnevex.utils.custom.AvenirRegularButton
import com.pelnevex.viewmodel.AuthViewModel
import kotlinx.android.synthetic.main.activity_otp_email_verification.*

class OTPEmailVerificationActivity : BaseActivity(), View.OnClickListener, Observer<RestObservable> {


    private val viewModel: AuthViewModel by lazy {
        ViewModelProviders.of(this).get(AuthViewModel::class.java)
    }


    lateinit var mContext: OTPEmailVerificationActivity
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_submit_otp -> {
                otpVerificationApi()
                hideKeyboard(findViewById<AvenirRegularButton>(R.id.btn_submit_otp))
            }
            R.id.iv_back -> {
                onLeftIconClick()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be assigned before the listeners below receive it, since reading this lateinit
        // earlier throws.
        mContext = this
        tv_title.text = getString(R.string.otp)
        btn_submit_otp.setOnClickListener(mContext)
        iv_back.setOnClickListener(mContext)
    }


    override fun getContentId(): Int = R.layout.activity_otp_email_verification

    // Only the first failing check shows an alert, in order: no network, empty, then length. For
    // example, "12345" fails only the length check and returns false.
    private fun isValid(): Boolean {
        when {
            !mValidationClass.isNetworkConnected() -> showAlerterRed(resources.getString(R.string.no_internet))
            mValidationClass.checkStringNull(et_otp.text.toString()) -> showAlerterRed(resources.getString(R.string.error_otp))
            et_otp.text.toString().length != 6 -> showAlerterRed(resources.getString(R.string.error_validotp))
            else -> return true
        }
        return false
    }


    // Valid input only shows a toast here.
    private fun otpVerificationApi() {
        if (isValid()) {
            showSuccessToast(mContext, "otp clicked")
        }
    }

    override fun onChanged(observable: RestObservable?) {
        when {
            observable!!.status == Status.SUCCESS -> {
                if (observable.data is ForgotPasswordResponse) {
                    val mVerification = observable.data

                    // A null code throws, and only the exact string "200" counts as success. A
                    // success whose data is not a ForgotPasswordResponse is ignored.
                    when (mVerification.code!!) {
                        "200" -> {
                            showSuccessToast(mContext, mVerification.message.toString())
                            startActivity(Intent(mContext, LoginActivity::class.java))
                            // Finishing the whole affinity stack keeps the back button from
                            // returning to this screen after login opens.
                            finishAffinity()
                        }
                        else -> showAlerterRed(mVerification.message.toString())
                    }
                }
            }

            observable.status == Status.ERROR -> {
                if (observable.data != null) {
                    // Error data is cast to String, so any other type throws.
                    showAlerterRed(observable.data as String)
                } else
                    showAlerterRed(observable.error!!.toString())
            }

            // Loading updates are deliberately ignored.
            observable.status == Status.LOADING -> {
            }
        }
    }
}
