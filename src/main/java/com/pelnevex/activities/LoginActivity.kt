/*
 * Runs the login screen, where email/password, Facebook and Google sign-in all send a request
 * through AuthViewModel, and onChanged handles the RestObservable results. Each social callback
 * first copies the account's id, name, email, image and type into the social* fields.
 * socialLoginApi sends some of those fields, and SignupActivity receives them when the server
 * reports the account as unregistered. isFb records which provider was started, so
 * onActivityResult hands the result to the matching helper. A successful response for a confirmed
 * account stores the session in MyApplication and SharedPrefUtil, opens MainActivity and finishes
 * this task's activities.
 */
package com.pelnevex.activities

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.facebook.FacebookException
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.pelnevex.R
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.AuthenticationResponse
import com.pelnevex.pojo.SocialLoginResponse
import com.pelnevex.utils.helperclasses.BaseActivitySocial
import com.pelnevex.utils.helperclasses.FacebookHelper
import com.pelnevex.utils.helperclasses.GoogleHelper
import com.pelnevex.utils.helperclasses.SocialLocalModel
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.utils.others.MyApplication
import com.pelnevex.utils.others.SharedPrefUtil
import com.pelnevex.viewmodel.AuthViewModel
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.email_verification_alert.*

class LoginActivity : BaseActivitySocial(), View.OnClickListener, Observer<RestObservable> , FacebookHelper.FacebookHelperCallback{
    // Created on first access through ViewModelProviders and cached by lazy, so both login paths
    // use one instance and observe the same response LiveData.
    private val viewModel: AuthViewModel by lazy { ViewModelProviders.of(this).get(AuthViewModel::class.java) }
     // Assigned at the start of onCreate; reading it before then throws
     // UninitializedPropertyAccessException.
     lateinit var mContext: LoginActivity
    // Replaced with a new Dialog each time emailVerificationDialogMethod runs.
    lateinit var emailVerificationDialog : Dialog
    // Built in onCreate; onResume and onActivityResult both call into it.
    lateinit var googleHelper: GoogleHelper
    // Set to "fb" or "google" by the icon tapped last; any other value, including the initial
    // empty string, makes onActivityResult skip both helpers.
    var isFb = ""
    // Created in onCreate with this activity as its callback, so onSuccessFacebook below receives
    // its results.
    var facebookHelper: FacebookHelper? = null
    override fun getContentId(): Int {
        return R.layout.activity_login
    }
    // Only a model whose socialType is "GMAIL" is handled, and any other type is ignored. This
    // path sends the request without checking the device token and leaves socialImage unchanged.
    override fun onSocialSuccess(socialLocalModel: SocialLocalModel?) {
        if (socialLocalModel!!.socialType == "GMAIL") {
            socialId = socialLocalModel.id!!
            socialEmail = socialLocalModel.email!!
            socialName = socialLocalModel.fname!!
            socialType = Constants.FOR_GOOGLE_TYPE
            socialLoginApi()
        }
    }


    override fun onSocialError(error: String?, type: String?) {
        TODO("Not yet implemented")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mContext = this@LoginActivity
        facebookHelper = FacebookHelper(mContext, this)

        iv_back.visibility = View.GONE
        // The forgot-password, sign-up and sign-in views share onClick below, while each social
        // icon gets its own lambda.
        tv_forgot_password.setOnClickListener(this)
        tv_signup.setOnClickListener(this)
        btn_signin.setOnClickListener(this)
        // Facebook login starts only when MyApplication reports a network. isFb is set first so
        // that the later activity result reaches facebookHelper.
        iv_fb.setOnClickListener {

            if (MyApplication.getInstance()!!.checkIfHasNetwork())
            {
                isFb = "fb"
                facebookHelper!!.login(mContext)
            }else{
                showAlerterRed(getString(R.string.no_internet))
            }
        }
        // Same network check as Facebook; isFb becomes "google" before sign-in starts, so any
        // later activity result goes to googleHelper.onResult.
        iv_google.setOnClickListener {
            if (MyApplication.getInstance()!!.checkIfHasNetwork())
            {
                isFb = "google"
                gmailLoginStart()
            }else{
                showAlerterRed(getString(R.string.no_internet))
            }
        }

        // The callback copies the Google account into the social fields and sends the social login
        // request only when a device token is stored.
        googleHelper = GoogleHelper(mContext, object : GoogleHelper.GoogleHelperCallback {
            override fun onSuccessGoogle(account: GoogleSignInAccount) {
                var imageUrl = ""
                try {
                    // The photo URL is read before signOut; an exception in this block returns
                    // early without touching the social fields.
                    Log.i("GoogleHelper", "" + account)
                    if (account.photoUrl != null) {
                        imageUrl = account.photoUrl.toString()
                    }
                    googleHelper.signOut()
                } catch (e: Exception) {
                    e.localizedMessage
                    return
                }
                // An exception here, for example a null id, email or display name reaching !!, is
                // caught and dropped. No request is sent and no message is shown.
                try {
                    socialId = account.id!!
                    socialImage = imageUrl
                    socialEmail = account.email!!
                    socialName = account.displayName!!
                    socialType = Constants.FOR_GOOGLE_TYPE

                    // The token must be both non-empty and non-null. With an empty stored token,
                    // the request is skipped and a toast is shown instead.
                    if (SharedPrefUtil.getInstance().deviceToken != "" && SharedPrefUtil.getInstance().deviceToken != null) {
                        socialLoginApi()
                    } else {
                        Log.e("getDeviceToken__",SharedPrefUtil.getInstance().deviceToken)
                        showErrorToast(mContext, "Device Token Not Found")
                    }

                } catch (t: Exception) {

                }

            }

            // Cancelled or failed Google sign-in shows a failure message and changes no fields.
            override fun onErrorGoogle() {
                CommonMethods.failureMethod(mContext, "Cancel google login")

            }
        })

    }

    // Set by whichever social callback ran last. tv_signup and an unregistered social account both
    // forward name, email, type and id to SignupActivity. All start empty, so a sign-up tap before
    // any social login passes four empty strings.
    var socialId = ""
    var socialType = ""
    var socialName = ""
    var socialEmail = ""
    var socialImage = ""


    // Builds a new dialog on each call: no title, full width with wrapped height, centred, with a
    // ColorDrawable(0) background, which is fully transparent.
    private fun emailVerificationDialogMethod() {
        emailVerificationDialog = Dialog(mContext, R.style.Theme_Dialog)
        emailVerificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        emailVerificationDialog.setContentView(R.layout.email_verification_alert)
        emailVerificationDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // Back closes the dialog but a touch outside it does not; the OK button also dismisses it.
        emailVerificationDialog.setCancelable(true)
        emailVerificationDialog.setCanceledOnTouchOutside(false)
        emailVerificationDialog.window!!.setGravity(Gravity.CENTER)
        emailVerificationDialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        emailVerificationDialog.btn_email_verify_ok.setOnClickListener {
            emailVerificationDialog.dismiss()
        }

        emailVerificationDialog.show()
    }


    override fun onClick(v: View?) {
        // v is forced non-null, and only the three views registered in onCreate are matched; any
        // other id does nothing.
        when (v!!.id) {
            R.id.btn_signin -> {

                Log.e("getDeviceToken__",SharedPrefUtil.getInstance().deviceToken)

                // Email login goes ahead only with a stored device token, because LoginApi sends
                // it as device_token.
                if (SharedPrefUtil.getInstance().deviceToken != "" && SharedPrefUtil.getInstance().deviceToken != null) {
                    LoginApi()
                } else {
                    Log.e("getDeviceToken__",SharedPrefUtil.getInstance().deviceToken)
                    showErrorToast(mContext, "Device Token Not Found")
                }
            }
            R.id.tv_forgot_password -> {
                startActivity(Intent(mContext, ForgotPasswordActivity::class.java))
            }
            R.id.tv_signup -> {
                val intent = Intent(mContext, SignupActivity::class.java)
                intent.putExtra("socialName", socialName)
                intent.putExtra("socialEmail", socialEmail)
                intent.putExtra("socialType", socialType)
                intent.putExtra("socialId", socialId)
                startActivity(intent)
            }
        }
    }

    // Checks run in order and stop at the first failure, which shows one red alert and returns
    // false. For example, an empty email with a network present shows error_email and never checks
    // the password. The password is checked only for emptiness.
    private fun isValid(): Boolean {
        if (!mValidationClass.isNetworkConnected) {
            showAlerterRed(resources.getString(R.string.no_internet))
        } else if (mValidationClass.checkStringNull(et_email_or_username.text.toString())) {
            showAlerterRed(resources.getString(R.string.error_email))
        } else if (!mValidationClass.isValidEmail(et_email_or_username.text.toString())) {
            showAlerterRed(resources.getString(R.string.error_validemail))
        } else if (mValidationClass.checkStringNull(et_loginpassword.text.toString())) {
            showAlerterRed(resources.getString(R.string.error_password))
        } else {
            return true
        }

        return false
    }


    // Sends the trimmed email, the untrimmed password, the device type, the security key pair and
    // the device token. onChanged handles the reply in its AuthenticationResponse branch.
    private fun LoginApi() {
        if (isValid()) {
            val hashMap = HashMap<String, String>()
            hashMap["email"] = et_email_or_username.text.toString().trim()
            hashMap["password"] = et_loginpassword.text.toString()
            hashMap["device_type"] = Constants.device_Type
            hashMap[Constants.securityKey] = Constants.securityKeyValue
            hashMap["device_token"] = SharedPrefUtil.getInstance().deviceToken
            viewModel.loginApi(this, true, hashMap)
            // Observing with this activity as lifecycle owner delivers updates only while it is at
            // least started and removes the observer when it is destroyed.
            viewModel.getMResponse().observe(this, this)
        }
    }


    // Only the network is checked here, not the device token. Social id, type and device details
    // are sent, but name, email and image are not.
    private fun socialLoginApi() {
        if (!mValidationClass.isNetworkConnected) {
            showAlerterRed(resources.getString(R.string.no_internet))
        } else {
            val hashMap = HashMap<String, String>()
            hashMap["social_id"] = socialId
            hashMap["social_type"] = socialType
            hashMap["device_token"] = SharedPrefUtil.getInstance().deviceToken
            hashMap["device_type"] = Constants.device_Type
            viewModel.socialLoginApi(this, true, hashMap)
            viewModel.getMResponse().observe(this, this)
        }
    }

    override fun onChanged(observable: RestObservable?) {
        // The branch is chosen by the runtime type of data, so one observer serves both email and
        // social login.
        if (observable!!.status == Status.SUCCESS) {

            if (observable.data is AuthenticationResponse) {
                val authenticationResponse = observable.data as AuthenticationResponse?
                if (authenticationResponse!!.code != null && authenticationResponse!!.code == Constants.success_code) {
                    // Only isEmailConfirmed equal to the string "1" logs the user in; any other
                    // value, including null, opens the verification dialog. A code other than
                    // success_code does nothing.
                    if (authenticationResponse.body!!.isEmailConfirmed == "1"){
                        // The auth key is stored in both MyApplication and SharedPrefUtil, and the
                        // whole body is serialized under userData. A null authorizationKey throws
                        // here, before any preference is written.
                        MyApplication.getInstance().setString(Constants.authKey, authenticationResponse.body!!.authorizationKey!!)
                        MyApplication.getInstance()!!.setString(Constants.userData, modelToString(authenticationResponse.body!!))
                        SharedPrefUtil.getInstance().setLogin(true)
                        SharedPrefUtil.getInstance().saveAuthToken(authenticationResponse.body!!.authorizationKey)
                        SharedPrefUtil.getInstance().saveImage(authenticationResponse.body!!.imageName)
                        SharedPrefUtil.getInstance().saveUserId(authenticationResponse.body!!.id)
                        SharedPrefUtil.getInstance().saveEmail(authenticationResponse.body!!.email)
                        SharedPrefUtil.getInstance().saveName(authenticationResponse.body!!.name)
                        SharedPrefUtil.getInstance().savePushNotificationStatus(authenticationResponse.body!!.notificationsStatus)
                        SharedPrefUtil.getInstance().saveDeviceToken(authenticationResponse.body!!.deviceToken)
                        startActivity(Intent(mContext, MainActivity::class.java))
                        // finishAffinity finishes this activity and those below it in the task, so
                        // Back from MainActivity does not return to login.
                        finishAffinity()
                    }else{
                        emailVerificationDialogMethod()
                    }


                }
            }

            if (observable.data is SocialLoginResponse) {
                val socialLoginResponse = observable.data as SocialLoginResponse?
                if (socialLoginResponse!!.code!! == Constants.success_code) {
                    // Only an explicit 0 means the social account is not registered yet
                    if (socialLoginResponse.body!!.isExist == 0) {
                        // Unregistered social account: the fields from the provider callback are
                        // forwarded with the same extra keys that the tv_signup click uses.
                        val intent = Intent(mContext, SignupActivity::class.java)
                        intent.putExtra("socialName", socialName)
                        intent.putExtra("socialEmail", socialEmail)
                        intent.putExtra("socialType", socialType)
                        intent.putExtra("socialId", socialId)
                        startActivity(intent)
                    } else {
                        // Stores the same profile fields as email login apart from saveAuthToken.
                        // A success toast then shows the server message, which must be non-null.
                        MyApplication.getInstance()!!.setString(Constants.userData, modelToString(socialLoginResponse.body!!))
                        MyApplication.getInstance().setString(Constants.authKey, socialLoginResponse.body!!.authorizationKey!!)
                        showSuccessToast(mContext, socialLoginResponse.message!!)
                        SharedPrefUtil.getInstance().setLogin(true)
                        SharedPrefUtil.getInstance().saveImage(socialLoginResponse.body!!.imageName)
                        SharedPrefUtil.getInstance().saveUserId(socialLoginResponse.body!!.id)
                        SharedPrefUtil.getInstance().saveEmail(socialLoginResponse.body!!.email)
                        SharedPrefUtil.getInstance().saveName(socialLoginResponse.body!!.name)
                        SharedPrefUtil.getInstance().saveDeviceToken(socialLoginResponse.body!!.deviceToken)
                        SharedPrefUtil.getInstance().savePushNotificationStatus(socialLoginResponse.body!!.notificationsStatus)
                        startActivity(Intent(mContext, MainActivity::class.java))
                        finishAffinity()
                    }
                } else {
                    // A non-success code shows the server message in an alert.
                    CommonMethods.AlertErrorMessage(mContext, socialLoginResponse.message)
                }
            }
        } else if (observable.status === Status.ERROR) {
            // On ERROR, data is cast to String when present, so data of any other type throws;
            // otherwise the error object's text is shown.
            if (observable.data != null) {
                showAlerterRed(observable.data as String)
            } else {
                showAlerterRed(observable.error!!.toString())
            }
        } else if (observable.status === Status.LOADING) {
        }
    }


    override fun onResume() {
        super.onResume()
        // Each time the screen resumes, both helpers are signed out. An exception from logout also
        // skips signOut, and any exception is swallowed.
        try {
            facebookHelper!!.logout()
            googleHelper.signOut()
        }catch (e:Exception){
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // isFb routes the result; tapping one icon after the other leaves only the later provider
        // receiving results.
        if (isFb == "fb"){
            facebookHelper!!.onResult(requestCode, resultCode, data)
        }else if (isFb == "google"){
            googleHelper.onResult(requestCode, resultCode, data)
        }
    }


    override fun onSuccessFacebook(bundle: Bundle?) {
        // first_name and last_name are joined with a space, so a missing part becomes the text
        // "null", e.g. "Sam null".
        socialName = bundle!!.getString("first_name") + " " + bundle.getString("last_name")
        socialId = bundle.getString("idFacebook")!!
        // Email may be absent and falls back to empty, whereas idFacebook and profile_pic must be
        // present or !! throws.
        if (bundle.getString("email") != null) {
            socialEmail = bundle.getString("email")!!
        } else {
            socialEmail = ""
        }
        socialImage = bundle.getString("profile_pic")!!
        Log.e("socialId",socialId)
        socialType = Constants.FOR_FACEBOOK_TYPE

        Log.e("getDeviceToken__",SharedPrefUtil.getInstance().deviceToken)

        // Same device-token rule as the Google and email paths: the social request is sent only
        // with a non-empty stored token.
        if (SharedPrefUtil.getInstance().deviceToken != "" && SharedPrefUtil.getInstance().deviceToken != null) {
            socialLoginApi()
        } else {
            Log.e("getDeviceToken__",SharedPrefUtil.getInstance().deviceToken)
            showErrorToast(mContext, "Device Token Not Found")
        }
    }

    // Cancel and error leave the social fields and isFb unchanged and show nothing.
    override fun onCancelFacebook() {
    }

    override fun onErrorFacebook(ex: FacebookException?) {
    }
}
