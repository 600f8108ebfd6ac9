/*
 * Lets the user enter a payment card and send it to the server. `init` wires the click listeners,
 * builds the expiry-year list and attaches a text watcher that picks a card-brand icon from the
 * first two digits. Pressing save runs `isValid`, then `addCardApi`, which gives the form fields
 * to `SettingsViewModel.addCard` and subscribes this activity to `mResponse`. `onChanged` then
 * shows the outcome and closes the screen on success.
 */
package com.pelnevex.activities

import android.content.DialogInterface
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
import com.pelnevex.pojo.AddCardResponse
import com.pelnevex.utils.custom.AvenirBoldTextView
import com.pelnevex.utils.custom.AvenirRegularButton
import com.pelnevex.utils.custom.AvenirRegularEditText
import com.pelnevex.utils.custom.AvenirRegularTextView
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.viewmodel.SettingsViewModel

import java.util.Calendar

/**
 * The activity is its own click listener for the back icon, save button and month/year fields, and
 * its own observer of the view model's response.
 */
class AddCardActivity : BaseActivity(), View.OnClickListener, Observer<RestObservable> {

    var etCardNumber: CardNumberEditText? = null
    private lateinit var mContext: AddCardActivity
    /**
     * The view model is created on first use, through `ViewModelProviders` scoped to this
     * activity.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(SettingsViewModel::class.java) }
    /**
     * Month labels are zero-padded strings, so the chosen text goes to the server as shown, such
     * as "03".
     */
    internal var items: Array<CharSequence> =
        arrayOf("01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12")
    lateinit var yearArray: Array<String>
    private var cardType: String = ""
    var current_year = 0
    /**
     * The expiry-year picker offers this many consecutive years, starting at the current one.
     */
    var future_year = 40

    override fun getContentId(): Int = R.layout.activity_add_card

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.init()
    }

    /**
     * This must run before any click handler or the validation code, because they rely on
     * `mContext`, `etCardNumber` and `yearArray` being set here.
     */
    fun init() {
        mContext = this@AddCardActivity

        etCardNumber = findViewById(R.id.et_card_number)

        findViewById<AvenirBoldTextView>(R.id.tv_title).text = getString(R.string.add_card)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(mContext)
        findViewById<AvenirRegularButton>(R.id.btn_save_add_card).setOnClickListener(mContext)

        findViewById<AvenirRegularTextView>(R.id.tv_year).setOnClickListener(mContext)
        findViewById<AvenirRegularTextView>(R.id.tv_month).setOnClickListener(mContext)
        // If the calendar year is Y, the loop fills `yearArray` with Y, Y+1, and so on up to Y+39.
        current_year = Calendar.getInstance().get(Calendar.YEAR)
        yearArray = Array(future_year) { "" }
        for (i in 0 until future_year) {
            yearArray.set(i, (current_year + i).toString())
        }

        etCardNumber!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Only an empty field takes effect here: it clears `cardType` and removes the icon.
            // `afterTextChanged` handles all other text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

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

            // Detects the brand from a two-character prefix. With fewer than two characters, the
            // type and icon are cleared.
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                if (text.length >= 2) {
                    val count = CommonMethods.cardTypeModelSet().size
                    for (i in 0 until count) {
                        // Only the first two characters are tested against each entry's `regx`.
                        // The loop has no break, so if several entries match, the last one sets
                        // `cardType`. If none match, the previous type and icon stay as they were.
                        if (text.substring(0, 2).matches(CommonMethods.cardTypeModelSet().get(i).regx.toRegex())) {
                            cardType = CommonMethods.cardTypeModelSet().get(i).type
                            if (cardType == "0") {
                                etCardNumber!!.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_visa, 0, 0, 0)
                            } else if (cardType == "1") {
                                etCardNumber!!.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mastercard, 0, 0, 0)
                            }
                            Log.e(
                                "card_type_and_name",
                                CommonMethods.cardTypeModelSet().get(i).type.toString() + "," + CommonMethods.cardTypeModelSet()
                                    .get(i).name
                            )
                        }
                    }
                } else {
                    // This branch also runs when the user deletes back to one character, so a
                    // brand shown earlier is removed.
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
     * Checks run in a fixed order: network, holder name, card number present, length, card-number
     * validity, month, year. The first failure shows a red alert and returns false, so only one
     * message appears at a time.
     */
    private fun isValid(): Boolean {
        if (!mValidationClass.isNetworkConnected()) {
            showAlerterRed(resources.getString(R.string.no_internet))
        } else if (mValidationClass.checkStringNull(findViewById<AvenirRegularEditText>(R.id.et_card_name)!!.text.toString().trim())) {
            showAlerterRed(resources.getString(R.string.cardname_missing_message))
        } else if (mValidationClass.checkStringNull(etCardNumber!!.text.toString().trim())) {
            showAlerterRed(resources.getString(R.string.cardnumber_missing_message))
        } else if (etCardNumber!!.text.toString().length != 19) {
            showAlerterRed(resources.getString(R.string.invalid_card_message))
        } else if (!etCardNumber!!.isCardNumberValid) {
            showAlerterRed(resources.getString(R.string.invalid_card_message))
        } else if (mValidationClass.checkStringNull(findViewById<AvenirRegularTextView>(R.id.tv_month).text.toString().trim())) {
            showAlerterRed(resources.getString(R.string.month_missing_message))
        } else if (mValidationClass.checkStringNull(findViewById<AvenirRegularTextView>(R.id.tv_year).text.toString().trim())) {
            showAlerterRed(resources.getString(R.string.year_missing_message))
        } else {
            return true
        }
        return false
    }


    /**
     * Nothing is sent unless `isValid` passes. The map keys are the field names the request
     * carries, and every value is trimmed text.
     */
    private fun addCardApi() {
        if (isValid()) {
            val hMap = HashMap<String, String>()
            hMap["card_number"] = etCardNumber!!.text.toString().trim()
            hMap["card_holder_name"] = findViewById<AvenirRegularEditText>(R.id.et_card_name).text.toString().trim()
            hMap["card_expiry_month"] = findViewById<AvenirRegularTextView>(R.id.tv_month).text.toString().trim()
            hMap["card_expiry_year"] = findViewById<AvenirRegularTextView>(R.id.tv_year).text.toString().trim()
            viewModel.addCard(this, true, hMap)
            // The observer is registered each time a valid save is made, with this activity as
            // both lifecycle owner and observer.
            viewModel.mResponse.observe(this, this)
        }
    }


    /**
     * Tapping a month writes `items[i]` into `tv_month`. `isValid` later reads that text.
     */
    private fun openMonth() {
        val builder = AlertDialog.Builder(mContext)
        builder.setTitle(resources.getString(R.string.expiry_month))
        builder.setItems(items, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                findViewById<AvenirRegularTextView>(R.id.tv_month).text = items[i]
            }
        })
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Works like `openMonth`, but uses `yearArray`, which `init` must have filled already.
     */
    private fun openYear() {
        val builder = AlertDialog.Builder(mContext)
        builder.setTitle(resources.getString(R.string.expiry_year))
        builder.setItems(yearArray, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                findViewById<AvenirRegularTextView>(R.id.tv_year).text = yearArray[i]
            }
        })
        val dialog = builder.create()
        dialog.show()
    }


    /**
     * `v!!` assumes clicks only ever come from real views.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> onLeftIconClick()
            R.id.btn_save_add_card -> {
                addCardApi()
                // The keyboard is hidden after every save tap, whether or not validation passed.
                hideKeyboard(findViewById(R.id.btn_save_add_card))
            }
            R.id.tv_month -> openMonth()
            R.id.tv_year -> openYear()
        }
    }

    /**
     * Loading states are ignored. On success, only an `AddCardResponse` is handled, and a code
     * equal to `Constants.success_code` shows a toast and closes the activity. Any other code
     * shows the server message in an error dialog.
     */
    override fun onChanged(response: RestObservable?) {

        if (response!!.status == Status.SUCCESS) {

            if (response.data is AddCardResponse) {

                val mResponse: AddCardResponse = response.data

                if (mResponse.code!! == Constants.success_code) {

                    showSuccessToast(mContext, mResponse.message!!)
                    finish()
                } else {

                    CommonMethods.AlertErrorMessage(mContext, mResponse.message)
                }
            }
        } else if (response.status == Status.ERROR) {

            // On error, a non-null `data` is cast to `String` and shown. If `data` is null, the
            // `error` object's text is shown instead, and that `error` must not be null.
            if (response.data != null) {
                val mResponse: String = response.data as String
                showAlerterRed(mResponse)
            } else {
                showAlerterRed(response.error!!.toString())
            }

        } else if (response.status == Status.LOADING) {
        }

    }
}
