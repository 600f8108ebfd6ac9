/*
 * Collects a profile photo and a bio as the last sign-up step, merges them with the account fields
 * carried in the launching Intent, and sends one multipart sign-up request through AuthViewModel.
 * A tap on the sign-up button fetches the Firebase instance token, checks the stored device token,
 * validates the form, builds the request parts and then observes the view model's response, which
 * arrives in onChanged. On a success code, social sign-ups also store the returned session, and
 * every success shows a dialog that leads to InviteFriendsActivity. socialId, read in onCreate,
 * decides both that storing step and the flag passed onward.
 */
package com.pelnevex.activities

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.pelnevex.R
import com.pelnevex.base.BaseActivity
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.AuthenticationResponse
import com.pelnevex.utils.custom.AvenirSemiBoldButton
import com.pelnevex.utils.others.Constants
import com.pelnevex.utils.others.MyApplication
import com.pelnevex.utils.others.SharedPrefUtil
import com.pelnevex.viewmodel.AuthViewModel
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.api.widget.Widget
import java.io.File
import kotlinx.android.synthetic.main.activity_create_bio.*
import okhttp3.RequestBody

class CreateBioActivity : BaseActivity(), View.OnClickListener, Observer<RestObservable> {

    lateinit var mContext: CreateBioActivity
    /**
     * Path of the chosen image; it stays empty until the picker returns a file, and isValid
     * rejects the sign-up while it is empty.
     */
    var mImagePath = ""
    private var mAlbumFiles = ArrayList<AlbumFile>()
    /**
     * Copied from the Intent in onCreate; an empty socialId marks an ordinary email sign-up, any
     * other value a social one.
     */
    var socialType = ""
    var socialId = ""
    /**
     * Created on first use and scoped to this activity, so the observer added in signUpApi stays
     * attached to the same instance.
     */
    private val viewModel: AuthViewModel by lazy {
        ViewModelProviders.of(this).get(AuthViewModel::class.java)
    }
    /**
     * Assigned only inside accountCreateDailogMethod, so it must not be read before that method
     * has run.
     */
    private lateinit var accountCreateSucessDialog: Dialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        mContext = this



        tv_title.text = getString(R.string.create_bio)
        btn_signup_bio.setOnClickListener(mContext)
        iv_bio_camera.setOnClickListener(mContext)
        iv_back.setOnClickListener(mContext)
        if (intent != null) {
            socialType = intent.getStringExtra("socialType")
            socialId = intent.getStringExtra("socialId")
        }
        et_bio.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Shows how many characters remain out of 140: 139 typed characters give "1 word", an
            // empty field gives "140 words", and more than 140 gives a negative count such as "-1
            // words".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var result = (140 - et_bio.length()).toString()
                if (result == "0" || result == "1") {
                    tv_words.text = "$result word"
                } else {
                    tv_words.text = "$result words"
                }
            }
        })


    }


    private fun selectAlbum() {
        Album.image(this)
                .singleChoice()
                .columnCount(4)
                .camera(true)
                .widget(
                        Widget.newDarkBuilder(this)
                                .title(getString(R.string.app_name))
                                .build()
                )
                .onResult { result ->
                    mAlbumFiles = result
                    for (i in 0 until mAlbumFiles.size) {
                        Log.e("imagePath", mAlbumFiles[i].path)
                        mImagePath = mAlbumFiles[i].path
                        Glide.with(mContext).load(mImagePath).into(iv_bio_pic)
                    }
                }
                .onCancel {
                    // The user canceled the operation.
                }
                .start()
    }

    private fun accountCreateDailogMethod() {
        // The dialog cannot be cancelled by back or an outside touch, so its OK button is the only
        // way on.
        accountCreateSucessDialog = Dialog(mContext, R.style.Theme_Dialog)
        accountCreateSucessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        accountCreateSucessDialog.setContentView(R.layout.create_account_success_alert)
        accountCreateSucessDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        accountCreateSucessDialog.setCancelable(false)
        accountCreateSucessDialog.setCanceledOnTouchOutside(false)
        accountCreateSucessDialog.window!!.setGravity(Gravity.CENTER)
        accountCreateSucessDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnOk = accountCreateSucessDialog.findViewById<AvenirSemiBoldButton>(R.id.btn_account_create_ok)

        btnOk.setOnClickListener {
            accountCreateSucessDialog.dismiss()
            val intent = Intent(mContext, InviteFriendsActivity::class.java)
            // The condition is true only when socialId is empty; the receiving screen gets "0" for
            // email sign-ups and "1" for social ones.
            if (socialId == "" && socialId.length == 0) {
                intent.putExtra("social", "0")
            } else {
                intent.putExtra("social", "1")
            }
            startActivity(intent)
            // Finishes this activity and those below it in the task, so back from
            // InviteFriendsActivity does not return to the sign-up flow.
            finishAffinity()
        }


        accountCreateSucessDialog.show()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> onLeftIconClick()
            R.id.btn_signup_bio -> {
                val instanceIdResult = FirebaseInstanceId.getInstance()
                // The listener runs later, when the token request completes; the check below reads
                // whatever token an earlier success already saved, so the stored value can still
                // be empty on this tap.
                instanceIdResult.getInstanceId().addOnSuccessListener(this, OnSuccessListener<InstanceIdResult> { instanceIdResult ->
                    val newToken = instanceIdResult.token
                    Log.e("newToken", newToken)
                    SharedPrefUtil.getInstance().saveDeviceToken(newToken)
                })
                Log.e("getDeviceToken__",SharedPrefUtil.getInstance().deviceToken)

                // Sign-up only proceeds when a device token is stored, since it is sent as the
                // device_token part; otherwise an error toast is shown and nothing is sent.
                if(SharedPrefUtil.getInstance().deviceToken!=""&&SharedPrefUtil.getInstance().deviceToken!=null){
                    signUpApi()
                    hideKeyboard(btn_signup_bio)
                }else{
                    Log.e("getDeviceToken__",SharedPrefUtil.getInstance().deviceToken)
                    showErrorToast(mContext,"Device Token Not Found")
                }


            }
            R.id.iv_bio_camera -> {
                mAlbumFiles = ArrayList<AlbumFile>()
                selectAlbum()
            }
        }
    }

    /**
     * Throws if the key is missing, so every field read in signUpApi must have been put into the
     * launching Intent.
     */
    private fun getIntentString(mKey: String): String {
        return intent!!.getStringExtra(mKey)!!
    }


    /***
     * validation api
     */
    private fun isValid(): Boolean {
        val message: String
        // Checks run in order and stop at the first failure: network, then image, then bio text;
        // each failure shows a red alert and leads to false.
        when {
            !mValidationClass.isNetworkConnected -> {
                message = resources.getString(R.string.no_internet)
                showAlerterRed(message)
            }
            mValidationClass.checkStringNull(mImagePath) -> {
                message = resources.getString(R.string.error_image)
                showAlerterRed(message)
            }
            // The bio is trimmed only for this check; the untrimmed text is what signUpApi sends.
            mValidationClass.checkStringNull(et_bio.text.toString().trim()) -> {
                message = resources.getString(R.string.error_bio)
                showAlerterRed(message)
            }
            else -> return true
        }
        return false
    }

    /***
     * Sign up User
     */
    private fun signUpApi() {

        if(isValid()){

            // The photo goes as a separate file part under "image"; every other field is a text
            // part in the map.
            val filePart = mValidationClass.prepareFilePart("image", File(mImagePath))
            val email = mValidationClass.createPartFromString(getIntentString("email"))
            val name = mValidationClass.createPartFromString(getIntentString("name"))
            val country = mValidationClass.createPartFromString(getIntentString("country"))
            val countryCode = mValidationClass.createPartFromString(getIntentString("country_code"))
            val password = mValidationClass.createPartFromString(getIntentString("password"))
            val phoneNumber = mValidationClass.createPartFromString(getIntentString("phone_number"))
            val age = mValidationClass.createPartFromString(getIntentString("age"))
            val deviceToken = mValidationClass.createPartFromString(SharedPrefUtil.getInstance().deviceToken)
            val deviceType = mValidationClass.createPartFromString(Constants.device_Type)
            val isAccept = mValidationClass.createPartFromString(getIntentString("termsconditions"))
            val bio = mValidationClass.createPartFromString(et_bio.text.toString())
            val securityKey = mValidationClass.createPartFromString(Constants.securityKeyValue)
            // These two are read straight from the Intent instead of through getIntentString, so
            // no check is made that these extras are present.
            val social_id = mValidationClass.createPartFromString(intent.getStringExtra("socialId"))
            val social_type = mValidationClass.createPartFromString(intent.getStringExtra("socialType"))


            val hashMap = HashMap<String, RequestBody>()
            hashMap["name"] = name
            hashMap["email"] = email
            hashMap["age"] = age
            hashMap["country"] = country
            hashMap["country_code"] = countryCode
            hashMap["phone"] = phoneNumber
            hashMap["password"] = password
            hashMap["device_type"] = deviceType
            hashMap["device_token"] = deviceToken
            hashMap["is_accept"] = isAccept
            hashMap["bio"] = bio
            // The key name comes from Constants instead of a literal, so it must match what the
            // server expects for the security value.
            hashMap[Constants.securityKey] = securityKey
            hashMap["social_id"] = social_id
            hashMap["social_type"] = social_type

            // The request is sent before observing; responses reach this activity through
            // onChanged because it is passed as the Observer.
            viewModel.signUpApi(this@CreateBioActivity, true, hashMap, filePart)
            viewModel.mResponse.observe(this, this)

        }

    }

    override fun onChanged(observer: RestObservable?) {
        when {
            // Only an AuthenticationResponse whose code equals Constants.success_code moves on;
            // other successful payloads are ignored.
            observer!!.status == Status.SUCCESS -> {
                if (observer.data is AuthenticationResponse) {
                    val authorizationResponse = observer.data
                    if (authorizationResponse.code != null && authorizationResponse.code == Constants.success_code) {
                        // Email sign-ups show the dialog without storing a session; social
                        // sign-ups first save the auth key, user data, login flag and profile
                        // fields from the response body, which must hold a non-null
                        // authorizationKey.
                        if (socialId == "" && socialId.length == 0) {
                            accountCreateDailogMethod()
                        } else {
                            MyApplication.getInstance().setString(Constants.authKey, authorizationResponse.body!!.authorizationKey!!)
                            MyApplication.getInstance()!!.setString(Constants.userData, modelToString(authorizationResponse.body!!))
                            SharedPrefUtil.getInstance().setLogin(true)
                            SharedPrefUtil.getInstance().saveAuthToken(authorizationResponse.body!!.authorizationKey)
                            SharedPrefUtil.getInstance().saveImage(authorizationResponse.body!!.imageName)
                            SharedPrefUtil.getInstance().saveUserId(authorizationResponse.body!!.id)
                            SharedPrefUtil.getInstance().saveEmail(authorizationResponse.body!!.email)
                            SharedPrefUtil.getInstance().saveName(authorizationResponse.body!!.name)
                            SharedPrefUtil.getInstance().saveDeviceToken(authorizationResponse.body!!.deviceToken)
                            SharedPrefUtil.getInstance().savePushNotificationStatus(authorizationResponse.body!!.notificationsStatus)
                            accountCreateDailogMethod()
                        }
                    }
                }
            }

            observer.status === Status.LOADING -> {
            }

            // Error details come from data when present, cast to String, otherwise from the
            // error's text.
            observer.status === Status.ERROR -> if (observer.data != null) showAlerterRed(observer.data as String) else showAlerterRed(observer.error!!.toString())
        }
    }

    override fun getContentId(): Int {
        return R.layout.activity_create_bio
    }
}
