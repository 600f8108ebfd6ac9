/*
 * Collects an email address, checks it, and sends it with a security key through AuthViewModel's
 * forgot-password call. The activity is also the observer of the view model's mResponse, so
 * results come back in onChanged. A valid submit starts the request and then attaches the
 * observer. A response with code "200" shows the message, opens LoginActivity and clears the task;
 * any other code or an error shows a red alert.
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
import com.pelnevex.utils.others.Constants
import com.pelnevex.viewmodel.AuthViewModel
import kotlinx.android.synthetic.main.activity_forgot_password.*

class ForgotPasswordActivity : BaseActivity(), View.OnClickListener,
    Observer<RestObservable>{

    // Assigned in onCreate before the click listeners are attached, and used as both context and
    // listener.
    lateinit var mContext: ForgotPasswordActivity

    // Created on first access and scoped to this activity, so every submit reuses the same view
    // model and its mResponse.
    private val viewModel: AuthViewModel by lazy {
        ViewModelProviders.of(this).get(AuthViewModel::class.java)
    }

    override fun getContentId(): Int {
        return R.layout.activity_forgot_password
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mContext = this@ForgotPasswordActivity

        tv_title.text = getString(R.string.forgot_password1)

        btn_submit_forgot.setOnClickListener(mContext)
        iv_back.setOnClickListener(mContext)
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.btn_submit_forgot -> {
                forgotPasswordApi()
                hideKeyboard(btn_submit_forgot)
            }

            R.id.iv_back -> {
                onLeftIconClick()
            }
        }
    }

    // Only the first failing check is shown, in order: no network, blank email, then bad format;
    // passing all three returns true.
    private fun isValid(): Boolean {
       if (!mValidationClass.isNetworkConnected())
       {
           showAlerterRed(resources.getString(R.string.no_internet))
       }else if (mValidationClass.checkStringNull(etEmail.text.toString())) {
            showAlerterRed(resources.getString(R.string.error_email))
        } else if (!mValidationClass.isValidEmail(etEmail.text.toString())) {
            showAlerterRed(resources.getString(R.string.error_validemail))
        } else {
            return true
        }
        return false
    }

    private fun forgotPasswordApi(){
        if (isValid()){
            val mGsonObject = HashMap<String,String>()
            // The trimmed email is sent, while validation checked the untrimmed text.
            mGsonObject["email"] = etEmail.text.toString().trim()
            mGsonObject[Constants.securityKey] = Constants.securityKeyValue

            viewModel.forgotPasswordApi(this,true,mGsonObject)
            // Observation starts only after a valid submit, so no result reaches onChanged before
            // the first request.
            viewModel.mResponse.observe(this, this)
        }

    }

    override fun onChanged(data: RestObservable?) {
        when (data!!.status) {
            Status.SUCCESS -> if (data.data is ForgotPasswordResponse){
                val mData = data.data
                // Only the exact string "200" counts as success; any other code shows the server
                // message in a red alert instead.
                if (mData.code!! == "200"){
                    showSuccessToast(mContext,"${mData.message}")
                    startActivity(Intent(mContext, LoginActivity::class.java))
                    // Closes this activity and those below it in the task, so Back from
                    // LoginActivity does not return here.
                    finishAffinity()
                }else{
                    showAlerterRed("${mData.message}")
                }

            }
            // An error carries either a String in data or an error object that is shown through
            // toString.
            Status.ERROR -> if (data.data != null) showAlerterRed(data.data as String)
            else showAlerterRed(data.error!!.toString())
            Status.LOADING -> {
            }
        }
    }
}
