/*
 * Collects sign-up details and passes them, after validation, to CreateBioActivity as intent
 * extras, for either a password sign-up or a social sign-up. onCreate wires the click listeners,
 * the terms checkbox and the two country pickers, then reads the launch extras. A non-empty
 * "socialType" extra stores socialType and socialId, prefills the e-mail and hides the password
 * fields. On submit, onClick runs isValidForSocialLogin when socialId is non-empty and isValid
 * otherwise. countryCode and IsCheckedTerms are written by listeners and read again at submit
 * time.
 */
package com.pelnevex.activities

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.CompoundButton

import com.rilixtech.widget.countrycodepicker.Country
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import com.pelnevex.R
import com.pelnevex.base.BaseActivity
import com.pelnevex.utils.helperclasses.InputFilterMinMax
import com.ybs.countrypicker.CountryPicker
import com.ybs.countrypicker.CountryPickerListener
import kotlinx.android.synthetic.main.activity_signup.*

class SignupActivity : BaseActivity(), View.OnClickListener {

    // Assigned at the start of onCreate, before any listener is registered with it; as a lateinit
    // property, reading it before then throws.
    lateinit var mContext: SignupActivity
    // Mirrors the terms checkbox through its change listener. Both validators refuse to pass while
    // it is false, and it is sent on as "1" or "0".
    var IsCheckedTerms: Boolean = false
    // Dial code used until the user picks a country in ccp; validators check it is non-empty and
    // it is forwarded as "country_code".
    var countryCode: String = "91"
    var socialType: String = ""
    // Empty means a password sign-up; any other value makes onClick use the social validation
    // path. Only set when the launch intent carries a non-empty "socialType".
    var socialId: String = ""
    var isClick: String = "0"



    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Must come before the listener calls below, because they all pass mContext.
        mContext = this

        /*-------------Listeners---------------*/
        tv_title.text = getString(R.string.sign_up)
        iv_back.setOnClickListener(mContext)
        btn_signup.setOnClickListener(mContext)
        tv_signin.setOnClickListener(mContext)
        tv_terms.setOnClickListener(mContext)

        cb_terms.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Kept in a field because the checkbox state is only read later, when the sign-up
                // button is clicked.
                IsCheckedTerms = isChecked
            }
        })

        if (intent != null) {
            et_name.setText(intent.getStringExtra("socialName"))
            // Social sign-up: prefill the e-mail and hide the password fields
            if (intent.getStringExtra("socialType") != null && intent.getStringExtra("socialType").length != 0) {
                socialType = intent.getStringExtra("socialType")
                socialId = intent.getStringExtra("socialId")
                et_email.setText(intent.getStringExtra("socialEmail"))
                et_email.isClickable = false
                // Hiding these fields pairs with isValidForSocialLogin, which skips every password
                // check, so a social user is never asked for one.
                tv_password.visibility = View.GONE
                tv_cpassword.visibility = View.GONE
                et_password.visibility = View.GONE
                et_cpassword.visibility = View.GONE
            }
        }

        // The age field gets a min/max input filter built from the bounds "1" and "100".
        et_age.filters = arrayOf<InputFilter>(InputFilterMinMax("1", "100"))

        ccp.setOnCountryChangeListener(object : CountryCodePicker.OnCountryChangeListener {
            override fun onCountrySelected(selectedCountry: Country) {
                ccp.selectedCountryCode
                ccp.showFlag(false)
                ccp.enableHint(true)
                ccp.setKeyboardAutoPopOnSearch(false)
                // Every selection overwrites countryCode with the picker's current code. A user
                // who never changes the country keeps the default "91".
                countryCode = ccp.selectedCountryCode

            }
        })

        et_country.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                // This dialog is separate from ccp and fills only the country name. Its code and
                // dialCode arguments are ignored, so countryCode is not changed here.
                val picker: CountryPicker = CountryPicker.newInstance("Select Country")
                picker.setListener(object: CountryPickerListener {
                    override fun onSelectCountry(
                        name: String?,
                        code: String?,
                        dialCode: String?,
                        flagDrawableResID: Int
                    ) {
                        et_country.text = name
                        // Closes the dialog once the chosen name is written into et_country.
                        picker.dismiss()

                    }
                })
                picker.show(supportFragmentManager, "COUNTRY_PICKER")

            }

        })


    }

    // Gives BaseActivity the sign-up layout for this screen through its getContentId hook.
    override fun getContentId(): Int = R.layout.activity_signup

    override fun onClick(v: View?) {


        // The !! throws a NullPointerException if a null view is ever passed in.
        when (v!!.id) {
            R.id.iv_back -> {
                onLeftIconClick()
            }

            R.id.btn_signup -> {
                // Closes the soft keyboard before validation, which may show an alert.
                hideKeyboard(btn_signup)
                // The branch depends on socialId, not socialType. Both are set together from the
                // launch intent.
                if (socialId != "") {
                    if (isValidForSocialLogin()) {

                        val intent = Intent(mContext, CreateBioActivity::class.java)
                        intent.putExtra("name", et_name.text.toString())
                        // The age is sent with a unit suffix, so an entry of "25" arrives as "25
                        // years".
                        intent.putExtra("age", et_age.text.toString() + " years")
                        intent.putExtra("country", et_country.text.toString())
                        intent.putExtra("email", et_email.text.toString())
                        // On the social path the password field is hidden, but whatever text it
                        // holds is still sent.
                        intent.putExtra("password", et_password.text.toString())
                        intent.putExtra("country_code", countryCode)
                        intent.putExtra("phone_number", et_phone.text.toString())
                        intent.putExtra("socialType", socialType)
                        intent.putExtra("socialId", socialId)
                        // Always "1" at this point, since the validator just failed on an
                        // unchecked box; the conditional only fixes the format.
                        intent.putExtra("termsconditions", if (IsCheckedTerms) "1" else "0")
                        startActivity(intent)
                    }
                } else {
                    // Sends the same extras as the social branch; only the validator differs.
                    if (isValid()) {

                        val intent = Intent(mContext, CreateBioActivity::class.java)
                        intent.putExtra("name", et_name.text.toString())
                        intent.putExtra("age", et_age.text.toString() + " years")
                        intent.putExtra("country", et_country.text.toString())
                        intent.putExtra("email", et_email.text.toString())
                        intent.putExtra("password", et_password.text.toString())
                        intent.putExtra("country_code", countryCode)
                        intent.putExtra("phone_number", et_phone.text.toString())
                        intent.putExtra("socialType", socialType)
                        intent.putExtra("socialId", socialId)
                        intent.putExtra("termsconditions", if (IsCheckedTerms) "1" else "0")

                        startActivity(intent)
                    }
                }

            }

            R.id.tv_signin -> {
                startActivity(Intent(mContext, LoginActivity::class.java))
                // finishAffinity closes this activity and those below it in the task, so Back from
                // the login screen does not return here.
                finishAffinity()
            }

            R.id.tv_terms -> {
                startActivity(Intent(mContext, TermsConditionsActivity::class.java))
            }


        }


    }

    // Runs the checks in a fixed order: network, name, age, country code, phone presence and
    // format, country, e-mail presence and format, password, confirmation, match, then terms. The
    // first failure shows its red alert and skips the rest, so only one message appears per tap.
    private fun isValid(): Boolean {

        if (!mValidationClass.isNetworkConnected) {
            val message = resources.getString(R.string.no_internet)
            showAlerterRed(message)
        } else if (mValidationClass.checkStringNull(et_name.text
                .toString()
                .trim())
        ) {
            val message = resources.getString(R.string.error_name)
            showAlerterRed(message)
        } else if (mValidationClass.checkStringNull(et_age.text
                .toString()
                .trim())
        ) {
            val message = resources.getString(R.string.error_age)
            showAlerterRed(message)
        } else if (mValidationClass.checkStringNull(countryCode)) {
            val message = resources.getString(R.string.error_country_code)
            showAlerterRed(message)
        } else if (mValidationClass.checkStringNull(et_phone.text
                .toString()
                .trim())
        ) {
            val message = resources.getString(R.string.error_phone_number)
            showAlerterRed(message)
        } else if (!mValidationClass.validatePhoneNumber(et_phone.text
                .toString()
                .trim())
        ) {
            val message = resources.getString(R.string.error_invalid_phone_number)
            showAlerterRed(message)
        } else if (mValidationClass.checkStringNull(et_country.text
                .toString()
                .trim())
        ) {
            val message = resources.getString(R.string.error_country)
            showAlerterRed(message)
        } else if (mValidationClass.checkStringNull(et_email.text
                .toString()
                .trim())
        ) {
            val message = resources.getString(R.string.error_email)
            showAlerterRed(message)
        } else if (!mValidationClass.isValidEmail(et_email.text
                .toString()
                .trim())
        ) {
            val message = resources.getString(R.string.error_validemail)
            showAlerterRed(message)
        } else if (mValidationClass.checkStringNull(et_password.text
                .toString()
                .trim())
        ) {
            val message = resources.getString(R.string.error_password)
            showAlerterRed(message)
        } else if (et_password.text.toString().length < 6) {
            val message = resources.getString(R.string.error_password_length)
            showAlerterRed(message)
        } else if (mValidationClass.checkStringNull(et_cpassword.text
                .toString()
                .trim())
        ) {
            val message = resources.getString(R.string.error_cpassword)
            showAlerterRed(message)
        } else if (et_cpassword.text.toString().length < 6) {
            val message = resources.getString(R.string.error_cpassword_length)
            showAlerterRed(message)
        } else if (et_cpassword.text.toString() != et_password.text.toString()) {
            val message = resources.getString(R.string.error_password_not_matched)
            showAlerterRed(message)
        } else if (!IsCheckedTerms) {
            val message = resources.getString(R.string.error_terms_conditions)
            showAlerterRed(message)
        } else {
            return true
        }

        return false


    }

    // Same order and messages as isValid, minus the three password checks and the match check,
    // because those fields are hidden for social sign-ups.
    private fun isValidForSocialLogin(): Boolean {

        if (!mValidationClass.isNetworkConnected) {
            val message = resources.getString(R.string.no_internet)
            showAlerterRed(message)
        } else if (mValidationClass.checkStringNull(et_name.text
                .toString()
                .trim())
        ) {
            val message = resources.getString(R.string.error_name)
            showAlerterRed(message)
        } else if (mValidationClass.checkStringNull(et_age.text
                .toString()
                .trim())
        ) {
            val message = resources.getString(R.string.error_age)
            showAlerterRed(message)
        } else if (mValidationClass.checkStringNull(countryCode)) {
            val message = resources.getString(R.string.error_country_code)
            showAlerterRed(message)
        } else if (mValidationClass.checkStringNull(et_phone.text
                .toString()
                .trim())
        ) {
            val message = resources.getString(R.string.error_phone_number)
            showAlerterRed(message)
        } else if (!mValidationClass.validatePhoneNumber(et_phone.text
                .toString()
                .trim())
        ) {
            val message = resources.getString(R.string.error_invalid_phone_number)
            showAlerterRed(message)
        } else if (mValidationClass.checkStringNull(et_country.text
                .toString()
                .trim())
        ) {
            val message = resources.getString(R.string.error_country)
            showAlerterRed(message)
        } else if (mValidationClass.checkStringNull(et_email.text
                .toString()
                .trim())
        ) {
            val message = resources.getString(R.string.error_email)
            showAlerterRed(message)
        } else if (!mValidationClass.isValidEmail(et_email.text
                .toString()
                .trim())
        ) {
            val message = resources.getString(R.string.error_validemail)
            showAlerterRed(message)
        } else if (!IsCheckedTerms) {
            val message = resources.getString(R.string.error_terms_conditions)
            showAlerterRed(message)
        } else {
            return true
        }

        // Reached after any failed check has already shown its alert.
        return false


    }


}
