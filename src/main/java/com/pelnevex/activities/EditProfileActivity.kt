/*
 * Lets the user edit a profile that arrives through intent extras and sends the changes to the
 * server as multipart parts. init fills the fields from the extras and wires the click, country
 * and dial-code listeners. The update button runs isValid and then editProfileApi, which hands the
 * parts and any newly picked image path to HomeViewModel and observes its mResponse LiveData.
 * onChanged handles the reply, storing the returned name and image in SharedPrefUtil and closing
 * the screen on success. countryCode, defaultImage and mImagePath carry state between these steps.
 */
package com.pelnevex.activities

import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.rilixtech.widget.countrycodepicker.Country
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import com.pelnevex.R
import com.pelnevex.base.BaseActivity
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.EditProfileResponse
import com.pelnevex.utils.helperclasses.InputFilterMinMax
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.utils.others.SharedPrefUtil
import com.pelnevex.viewmodel.HomeViewModel
import com.ybs.countrypicker.CountryPicker
import com.ybs.countrypicker.CountryPickerListener
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.api.widget.Widget
import kotlinx.android.synthetic.main.activity_edit_profile.*
import okhttp3.RequestBody

class EditProfileActivity : BaseActivity(), View.OnClickListener, Observer<RestObservable> {
    private lateinit var mContext:EditProfileActivity
    private var userId=""
    /**
     * Holds the existing profile image URL from the "image" extra; it stays empty when that extra
     * is empty.
     */
    private var defaultImage=""
    /**
     * Dial code sent as country_code; it starts from the extra and is replaced whenever the ccp
     * picker changes country.
     */
    var countryCode=""
    var age=""
    /**
     * Local path of a newly picked picture; it stays empty until the album picker returns a
     * result.
     */
    var mImagePath=""
     private var mAlbumFiles:ArrayList<AlbumFile> =ArrayList()
    /**
     * Created on first use, so the ViewModel is only obtained once editProfileApi runs.
     */
    private val viewModel: HomeViewModel by lazy {
        ViewModelProviders.of(this).get(HomeViewModel::class.java)
    }
    override fun getContentId(): Int {
        return R.layout.activity_edit_profile
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }
    fun init(){
        mContext=this
        // All three clickable views share this activity as listener, and onClick dispatches on the
        // view id.
        iv_left.setOnClickListener(mContext)
        tv_title.text=getString(R.string.edit_profile)
        btn_update_profile.setOnClickListener(mContext)
        iv_camera.setOnClickListener(mContext)
        if(intent != null){
              userId=intent.getStringExtra("userId")
              countryCode=intent.getStringExtra("countryCode")
              age=intent.getStringExtra("age")
              et_country.text=intent.getStringExtra("country")
              // The age extra may carry a unit suffix, e.g. "25 years" becomes "25", so the
              // numeric field can show it; editProfileApi adds the suffix back.
              if(age.contains("years")){
                  age= age.replace(" years","")
                  Log.e("agess",age)
              }
              // For code "1" with "United States" the picker keeps its default; any other code is
              // parsed as an Int, and a non-numeric or empty code throws and is silently ignored,
              // leaving the picker unchanged.
              try {
                  if (countryCode.equals("1") && intent.getStringExtra("country") == "United States") {
                      ccp.defaultCountryCode
                  } else {
                      ccp.setCountryForPhoneCode(countryCode.toInt())
                  }
              } catch (e: Exception) {

              }
              et_name.setText(intent.getStringExtra("name"))
              et_email.setText(intent.getStringExtra("email"))
              et_age.setText(age)
              et_bio.setText(intent.getStringExtra("bio"))
              et_phone.setText(intent.getStringExtra("phone"))

              // The "image" extra must be present or !! throws; an empty value skips loading and
              // leaves defaultImage empty, which isValid then rejects with error_image unless a
              // new picture was chosen.
              if(intent.getStringExtra("image")!!.isNotEmpty()) {
                  defaultImage=intent.getStringExtra("image").toString()
                  Glide.with(mContext).load(defaultImage)
                      .error(R.mipmap.upload_img)
                      .error(R.mipmap.upload_img)
                      .into(iv_profile_pic)
              }
        }

        // Age input is filtered by InputFilterMinMax with the bounds 1 and 100.
        et_age.filters=arrayOf<InputFilter>(InputFilterMinMax("1","100"))


        // This picker only sets the country name text; its dialCode is not used, so countryCode
        // changes only through ccp below.
        et_country.setOnClickListener {
            val picker = CountryPicker.newInstance("Select Country")
            picker.setListener(object : CountryPickerListener {
                override fun onSelectCountry(name: String, code: String, dialCode: String, flagDrawableResID: Int) {
                    et_country.text=name
                    picker.dismiss()
                }
            })
            picker.show(supportFragmentManager, "COUNTRY_PICKER")
        }

        // Keeps countryCode in step with the dial-code picker, so the value sent is the last
        // country chosen there.
        ccp.setOnCountryChangeListener(object : CountryCodePicker.OnCountryChangeListener {
            override fun onCountrySelected(selectedCountry: Country) {
                ccp.getSelectedCountryCode()
                ccp.enableHint(true)
                ccp.setKeyboardAutoPopOnSearch(false)
                countryCode = ccp.getSelectedCountryCode()
            }
        })
    }

    /**
     * Builds one text part per field, keyed by the server's field names, and does nothing when
     * isValid fails.
     */
    private fun editProfileApi() {
        if (isValid()) {
            var reqMap = HashMap<String, RequestBody>()
            // The locals are crossed, with name holding the email text and email holding the name
            // text; the keys below swap them back, so first_name carries et_name and email carries
            // et_email.
            var name=getMValidationClass().createPartFromString(et_email.text.toString().trim())
            var email=getMValidationClass().createPartFromString(et_name.text.toString().trim())
            var country=getMValidationClass().createPartFromString(et_country.text.toString().trim())
            var phone=getMValidationClass().createPartFromString(et_phone.text.toString().trim())
            // Re-adds the unit that init stripped, e.g. "25" is sent as "25 years".
            var age=getMValidationClass().createPartFromString(""+et_age.text.toString().trim()+" years")
            var bio=getMValidationClass().createPartFromString(et_bio.text.toString().trim())
            var cCode=getMValidationClass().createPartFromString(countryCode)
            var securityKey = getMValidationClass().createPartFromString(Constants.securityKeyValue)

            reqMap.set("first_name",email)
            reqMap.set("email",name)
            reqMap.set("age",age)
            reqMap.set("country",country)
            reqMap.set("phone",phone)
            reqMap.set("bio",bio)
            reqMap.set("country_code",cCode)
            reqMap.set(Constants.securityKey,securityKey)
            // The image path is passed separately from the text parts and is empty when no new
            // picture was chosen.
            viewModel.editProfile(this,true,reqMap,mImagePath,getMValidationClass())
            // The reply arrives asynchronously through mResponse and is handled in onChanged while
            // this activity is active.
            viewModel.mResponse.observe(this,this)
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is shown as a red alert; true is
     * returned only when every check passes. The image check fails only when there is neither an
     * existing URL nor a newly picked path.
     */
    private fun isValid(): Boolean {
        if (!getMValidationClass().isNetworkConnected()) {
            showAlerterRed(resources.getString(R.string.no_internet))
        } else if (getMValidationClass().checkStringNull(et_name.text.toString().trim())) {
            showAlerterRed(resources.getString(R.string.error_name))
        }
        else if (getMValidationClass().checkStringNull(defaultImage) && getMValidationClass().checkStringNull(mImagePath)) {
            showAlerterRed(resources.getString(R.string.error_image))
        }
        else if (getMValidationClass().checkStringNull(et_age.text.toString().trim())) {
            showAlerterRed(resources.getString(R.string.error_age))
        }
        else if (getMValidationClass().checkStringNull(countryCode)) {
            showAlerterRed(resources.getString(R.string.error_country_code))
        }
        else if (getMValidationClass().checkStringNull(et_phone.text.toString().trim())) {
            showAlerterRed(resources.getString(R.string.error_phone_number))
        }
        else if (!getMValidationClass().validatePhoneNumber(et_phone.text.toString().trim())) {
            showAlerterRed(resources.getString(R.string.error_invalid_phone_number))
        }
        else if (getMValidationClass().checkStringNull(et_country.text.toString().trim())) {
            showAlerterRed(resources.getString(R.string.error_country))
        }

        else if (getMValidationClass().checkStringNull(et_email.text.toString().trim())) {
            showAlerterRed(resources.getString(R.string.error_email))
        }
        else if (!getMValidationClass().isValidEmail(et_email.text.toString().trim())) {
            showAlerterRed(resources.getString(R.string.error_validemail))
        }else if (getMValidationClass().checkStringNull(et_bio.text.toString().trim())) {
            showAlerterRed(resources.getString(R.string.error_bio))
        } else {
            return true
        }

        return false
    }
    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.iv_left->onLeftIconClick()
            R.id.btn_update_profile->{
                    hideKeyboard(btn_update_profile)
                    editProfileApi()
            }
            R.id.iv_camera->{
                // Clears any earlier selection before opening the picker.
                mAlbumFiles=ArrayList<AlbumFile>()
                selectAlbum()
            }
        }


    }
    /**
     * Opens a single-choice image picker with camera capture enabled; the result replaces the
     * preview and mImagePath, while cancelling leaves both unchanged.
     */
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
            .onResult(object : Action<ArrayList<AlbumFile>> {
                override fun onAction(result: ArrayList<AlbumFile>) {
                    mAlbumFiles=result
                    // With single choice the list normally holds one file; if it held more, the
                    // last path would win, since each pass overwrites mImagePath.
                    for(i in 0 until mAlbumFiles.size){
                        Log.e("imagePath",mAlbumFiles[i].path)
                        mImagePath=mAlbumFiles[i].path
                        Glide.with(this@EditProfileActivity).load(mImagePath).into(iv_profile_pic)
                    }


                }
            })
            // Called when selection is cancelled.
            .onCancel(object : Action<String> {
                override fun onAction(result: String) {

                }
            })
            .start()
    }
    /**
     * Handles every status emitted by mResponse; LOADING needs no handling here.
     */
    override fun onChanged(t: RestObservable?) {
        when (t!!.status) {
            Status.SUCCESS -> {
                // Only an EditProfileResponse is handled; any other payload with SUCCESS is
                // ignored.
                if (t.data is EditProfileResponse) {
                    val response = t.data
                    // A success code updates the stored name and image for other screens and
                    // closes this one; any other code leaves the form open with the server
                    // message.
                    if (response.getCode().equals(Constants.success_code)) {
                        showSuccessToast(mContext, response.getMessage())
                        SharedPrefUtil.getInstance().saveName(response.getBody()!!.getName())
                        SharedPrefUtil.getInstance().saveImage(response.getBody()!!.getImageName())
                       finish()
                    } else {
                        CommonMethods.AlertErrorMessage(mContext, response.getMessage())
                    }
                }
            }
            Status.ERROR -> {
                // An error with data treats that data as the message string; without data, the
                // error's text is shown instead.
                if (t.data != null) {
                    val pass = t.data as String?
                    showAlerterRed(pass!!)
                } else {
                    showAlerterRed(t.error!!.toString())
                }
            }

            Status.LOADING -> {

            }
        }
    }
}
