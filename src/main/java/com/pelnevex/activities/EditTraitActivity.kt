/*
 * Lets the user rename one trait and send the change to the server. init reads the current name
 * and the trait id from the launching intent, so the field starts with the existing name. Tapping
 * the update button runs isValid. If the input passes, a map holding the trimmed name and the
 * stored id goes to HomeViewModel.editTrait, and the activity observes mResponse. onChanged then
 * closes the screen when the response code matches the success code, or shows the returned message
 * otherwise.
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
import com.pelnevex.pojo.EditTraitResponse
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.viewmodel.HomeViewModel
import kotlinx.android.synthetic.main.activity_edit_trait.*

class EditTraitActivity : BaseActivity(), View.OnClickListener, Observer<RestObservable> {

    // Stays empty until init copies the "traitId" extra into it; it is sent unchanged as
    // "trait_id" with every update.
    private  var traitId = ""
    private lateinit var mContext: EditTraitActivity
    // Created lazily, so the view model is first obtained on the first tap that passes validation.
    private val viewModel: HomeViewModel by lazy {
        ViewModelProviders.of(this).get(HomeViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    fun init() {
        mContext = this
        tv_title.text = getString(R.string.edit_trait)
        iv_back.setOnClickListener(mContext)
        btn_update_trait.setOnClickListener(mContext)


        // Prefills the field with the caller's trait name, so the user edits the existing value
        // rather than typing from scratch.
        if (intent != null){
            et_traitName.setText(intent.getStringExtra("traitName"))
            traitId = intent.getStringExtra("traitId")
        }
    }

    override fun getContentId(): Int {
        return R.layout.activity_edit_trait
    }

    private fun editTraitsApi() {
        // When validation fails, no request is sent and no observer is attached; isValid has
        // already shown the reason.
        if (isValid()) {
            val map: HashMap<String, String> = java.util.HashMap()
            map.put("trait_name", et_traitName.text.toString().trim())
            map.put("trait_id",traitId)

            viewModel.editTrait(mContext, true, map)
            // The activity registers itself as the observer, so the result of editTrait is
            // delivered to onChanged.
            viewModel.mResponse.observe(this, this)
        }
    }

    // Checks run in order (network, then empty name, then the trait name rule), and only the first
    // failure is shown, so each tap produces at most one alert.
    private fun isValid(): Boolean {
        if (!mValidationClass.isNetworkConnected) {
            val noInternet = resources.getString(R.string.no_internet)
            showAlerterRed(noInternet)
        } else if (mValidationClass.checkStringNull(et_traitName.text.toString().trim())) {
            val errorName = resources.getString(R.string.error_trait_name)
            showAlerterRed(errorName)
        } else if (!mValidationClass.isValidTraitName(et_traitName.text.toString().trim())) {
            val errorName = resources.getString(R.string.error_traitname_length)
            showAlerterRed(errorName)
        } else {
            return true
        }
        return false
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> {
                onLeftIconClick()
            }

            R.id.btn_update_trait -> {
                editTraitsApi()
                hideKeyboard(btn_update_trait)
            }
        }
    }

    override fun onChanged(it: RestObservable?) {
        when (it!!.status) {
            Status.SUCCESS -> {
                if (it.data is EditTraitResponse) {
                    val response = it.data
                    // Only a code equal to Constants.success_code closes the screen; any other
                    // code leaves the form open with the server's message.
                    if (response.code!! == Constants.success_code) {
                        showSuccessToast(mContext, response.message!!)
                        finish()
                    } else {
                        CommonMethods.AlertErrorMessage(mContext, response.message)
                    }
                }
            }

            Status.ERROR -> {
                // On an error, data is treated as a message string when present; otherwise the
                // error object's text is shown.
                if (it.data != null) {
                    showAlerterRed(it.data as String)

                } else {
                    showAlerterRed(it.error!!.toString())
                }
            }
            Status.LOADING -> {
            }
        }
    }
}
