/*
 * Edits a saved payment card. init fills the form from intent extras, wires the click listeners
 * and adds a text watcher that shows a brand icon as the number is typed. Expiry month and year
 * are picked from list dialogs. Pressing save runs editCardApi, which checks isValid, sends the
 * trimmed fields plus the stored cardId through SettingsViewModel.editCard, and observes
 * mResponse. onChanged then either finishes the screen or shows the error.
 */
package com.pelnevex.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.stripe.android.view.CardNumberEditText
import com.pelnevex.R
import com.pelnevex.base.BaseActivity
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.EditCardResponse
import com.pelnevex.utils.custom.AvenirBoldTextView
import com.pelnevex.utils.custom.AvenirRegularButton
import com.pelnevex.utils.custom.AvenirRegularEditText
import com.pelnevex.utils.custom.AvenirRegularTextView
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.viewmodel.SettingsViewModel

import java.util.Calendar
import java.util.HashMap

/**
 * The activity is both the click listener for its four tappable views and the observer of the view
 * model's response, so onClick and onChanged are where all user and network events arrive.
 */
class EditCardActivity : BaseActivity(), View.OnClickListener, Observer<RestObservable>{

    private lateinit var mContext: EditCardActivity
    private val viewModel by lazy { ViewModelProviders.of(this).get(SettingsViewModel::class.java) }
    lateinit var yearArray: Array<String>
    var current_year: Int = 0
    /**
     * This is a count of years, not a year: yearArray gets future_year entries starting at
     * current_year.
     */
    var future_year: Int = 40
    private var etCardNumber: CardNumberEditText? = null
    /**
     * Set only by the card number watcher from the matched cardTypeModelSet entry. It picks the
     * brand icon and is not sent with the edit request.
     */
    private var cardType = "" // 0 -> Visa, 1-> MasterCard
    /**
     * Filled from the "cardId" extra and sent back unchanged as card_id, so the request targets
     * the card being edited.
     */
    private var cardId = ""


    override fun getContentId(): Int {
        return R.layout.activity_edit_card
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    /**
     * Must run after super.onCreate, because every findViewById here and later in the class needs
     * the layout to be in place.
     */
    fun init() {
        mContext = this
        etCardNumber = findViewById(R.id.et_card_number_edit)
        findViewById<AvenirBoldTextView>(R.id.tv_title).text = getString(R.string.edit_card)
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener(mContext)
        val btnSave = findViewById<AvenirRegularButton>(R.id.btn_update_edit_card)
        btnSave.setOnClickListener(mContext)
        val openYear = findViewById<AvenirRegularTextView>(R.id.tv_year_edit)
        openYear.setOnClickListener(mContext)
        val openMonth = findViewById<AvenirRegularTextView>(R.id.tv_month_edit)
        openMonth.setOnClickListener(mContext)
        val cal = Calendar.getInstance()
        current_year = cal.get(Calendar.YEAR)

        // With current_year equal to Y, the dialog offers the strings Y, Y+1, and so on up to
        // Y+39, so no past expiry year can be picked.
        yearArray = Array(future_year){ (current_year+ it).toString() }

        // Prefills all five fields from the extras with the same keys. editCardApi later reads
        // these views back, so unedited values are resubmitted as they came.
        if(intent != null){
            cardId = intent.getStringExtra("cardId")
            etCardNumber!!.setText(intent.getStringExtra("cardNumber"))
            findViewById<AvenirRegularEditText>(R.id.et_card_name_edit).setText(intent.getStringExtra("cardName"))
            findViewById<AvenirRegularTextView>(R.id.tv_month_edit).setText(intent.getStringExtra("month"))
            findViewById<AvenirRegularTextView>(R.id.tv_year_edit).setText(intent.getStringExtra("year"))
        }

        // The watcher only changes cardType and the left compound drawable; it never alters the
        // typed text.
        etCardNumber!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val text = editable.toString()
                // The brand is decided from the first two characters alone. Each cardTypeModelSet
                // entry whose regx matches overwrites cardType, so the last matching entry wins. A
                // match of a type other than "0" or "1" leaves the previous icon in place.
                if (text.length >= 2) {
                    for (i in 0 until CommonMethods.cardTypeModelSet().size) {
                        if (text.substring(0, 2).matches(CommonMethods.cardTypeModelSet()[i].regx.toRegex())) {
                            cardType = CommonMethods.cardTypeModelSet()[i].type

                            if (cardType == "0") {  // image to be set on text view
                                etCardNumber!!.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_visa, 0, 0, 0)
                            } else if (cardType == "1") {
                                etCardNumber!!.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mastercard, 0, 0, 0)

                            }
                            Log.e("card_type_and_name", CommonMethods.cardTypeModelSet()[i].type + ","
                                    + CommonMethods.cardTypeModelSet()[i].name)
                        }
                    }
                } else { // remove image from text view

                    // cardType has just been cleared, so the chain below always reaches the last
                    // branch and removes the icon for input shorter than two characters.
                    cardType = ""
                    if (cardType == "0") {
                        etCardNumber!!.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_visa, 0, 0, 0)
                    } else if (cardType == "1") {
                        etCardNumber!!.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mastercard, 0, 0, 0)
                    } else {
                        etCardNumber!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    }

                    Log.e("card_type_and_name", " ")
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int,
                                           count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int,
                                       before: Int, count: Int) {

                // Runs before afterTextChanged. When the field is emptied, it clears the type and
                // icon, which afterTextChanged then repeats through its short-text branch.
                if (etCardNumber!!.text.toString() == "") {
                    cardType = ""
                    if (cardType == "0") {
                        etCardNumber!!.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_visa, 0, 0, 0)
                    } else if (cardType == "1") {
                        etCardNumber!!.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mastercard, 0, 0, 0)
                    } else {
                        etCardNumber!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    }
                    Log.e("card_type_and_name", " ")
                }

            }
        })

    }

    /**
     * Nothing is sent unless isValid passes. The month and year are taken from the text views as
     * the dialogs or the intent left them.
     */
    private fun editCardApi() {
        if(isValid()) {
            val typeMap: HashMap<String, String> = HashMap()
            typeMap["card_number"] = etCardNumber!!.text.toString().trim()
            typeMap["card_holder_name"] = findViewById<AvenirRegularEditText>(R.id.et_card_name_edit).text.toString().trim()
            typeMap["card_expiry_month"] = findViewById<AvenirRegularTextView>(R.id.tv_month_edit).text.toString()
                .trim()
            typeMap["card_expiry_year"] = findViewById<AvenirRegularTextView>(R.id.tv_year_edit).text.toString().trim()
            typeMap["card_id"] = cardId



            viewModel.editCard(this, true, typeMap)
            // The observer is registered only after the first request. Responses are therefore
            // handled only once save has been pressed with valid input.
            viewModel.mResponse.observe(this, this)
        }
    }

    /**
     * Checks run in a fixed order: network, name, number present, length, number validity, month,
     * year. Only the first failure is shown as a red alert, and the method returns false. Only
     * full success returns true.
     */
    private fun isValid(): Boolean {
        if(!mValidationClass.isNetworkConnected) {
            val mesg = resources.getString(R.string.no_internet)
            showAlerterRed(mesg)
        }
     else  if (mValidationClass.checkStringNull(findViewById<AvenirRegularEditText>(R.id.et_card_name_edit).text.toString().trim())) {
            val mesg = resources.getString(R.string.cardname_missing_message)
            showAlerterRed(mesg)
        } else if (mValidationClass.checkStringNull(etCardNumber!!.text.toString().trim())) {
            val mesg = resources.getString(R.string.cardnumber_missing_message)
            showAlerterRed(mesg)
        } else if (etCardNumber!!.text!!.length != 19) {
            val mesg = resources.getString(R.string.invalid_card_message)
            showAlerterRed(mesg)
        } else if (!etCardNumber!!.isCardNumberValid) {
            val mesg = resources.getString(R.string.invalid_card_message)
            showAlerterRed(mesg)
        }else if (mValidationClass.checkStringNull(findViewById<AvenirRegularTextView>(R.id.tv_month_edit).text.toString().trim())) {
            val mesg = resources.getString(R.string.month_missing_message)
            showAlerterRed(mesg)
        }else if (mValidationClass.checkStringNull(findViewById<AvenirRegularTextView>(R.id.tv_year_edit).text.toString().trim())) {
            val mesg = resources.getString(R.string.year_missing_message)
            showAlerterRed(mesg)
        }else{
            return true
        }
        return false
    }

    /**
     * Two-digit month strings, shown in order in the month dialog and copied verbatim into
     * tv_month_edit.
     */
    internal var items = arrayOf<CharSequence>("01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12")
    private fun openMonth(){
        val builder = AlertDialog.Builder(mContext)
        builder.setTitle(resources.getString(R.string.expiry_month))
        // which is the tapped row index, so row 0 writes "01" and row 11 writes "12".
        builder.setItems(items) {dialog, which ->
            findViewById<AvenirRegularTextView>(R.id.tv_month_edit).setText(items[which])
        }
        val dialog = builder.create()
        dialog.show()
    }

    private fun openYear(){
        val builder = AlertDialog.Builder(mContext)
        builder.setTitle(resources.getString(R.string.expiry_year))
        // The chosen year string from yearArray replaces whatever year was prefilled from the
        // intent.
        builder.setItems(yearArray) {dialog, which ->
            findViewById<AvenirRegularTextView>(R.id.tv_year_edit).setText(yearArray[which])
        }
        val dialog = builder.create()
        dialog.show()
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.iv_back -> {
                onLeftIconClick()
            }
            // The keyboard is hidden whether or not validation passed.
            R.id.btn_update_edit_card -> {
                editCardApi()
                hideKeyboard(findViewById<AvenirRegularButton>(R.id.btn_update_edit_card))
            }
            R.id.tv_month_edit -> openMonth()
            R.id.tv_year_edit -> openYear()


        }
     }

    /**
     * On SUCCESS, only an EditCardResponse is handled. A code equal to Constants.success_code
     * shows a toast and closes the screen; any other code shows its message in an error dialog. On
     * ERROR, a non-null data is cast to String and shown; otherwise the error's toString is shown.
     * LOADING does nothing here.
     */
    override fun onChanged(it: RestObservable?) {
        when (it!!.status) {
            Status.SUCCESS -> {
                if(it.data is EditCardResponse) {
                    val response =  it.data
                    if (response.code!! == Constants.success_code) {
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

            Status.LOADING -> {
            }
        }
    }
}
