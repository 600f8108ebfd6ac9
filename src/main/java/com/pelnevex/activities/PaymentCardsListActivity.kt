/*
 * Shows the user's default card and runs a paid flow that creates a custom trait. Pressing pay
 * first asks the server whether the trait name already exists, then requests a PayPal link for a
 * fixed amount and opens it in WebPaypalActivity. A RESULT_OK return sends the trait name and
 * transaction id to create the trait. Every API call goes through the shared SettingsViewModel,
 * and every reply arrives in onChanged, which branches on the response type, so each step starts
 * only when the previous reply lands. Success ends in a non-cancelable dialog that finishes this
 * screen and the earlier trait screens.
 */
package com.pelnevex.activities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.pelnevex.R
import com.pelnevex.base.BaseActivity
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.CheckTraitExistenceResponse
import com.pelnevex.pojo.CreateCustomTraitResponse
import com.pelnevex.pojo.GetCardListResponse
import com.pelnevex.pojo.PaypalAPIResponse
import com.pelnevex.utils.custom.AvenirRegularTextView
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.utils.others.MyApplication
import com.pelnevex.viewmodel.SettingsViewModel
import kotlinx.android.synthetic.main.activity_payment_cards_list.*
import java.util.HashMap

/**
 * Acts as its own click listener and as the single observer of the view model's mResponse, so all
 * server replies from the four calls below are handled in onChanged.
 */
class PaymentCardsListActivity : BaseActivity(), View.OnClickListener, Observer<RestObservable> {

    private lateinit var mContext: PaymentCardsListActivity
    private lateinit var paymentThanksDialog: Dialog

    /**
     * traitName and isFrom come from the launching intent; transactionId stays empty until the
     * PayPal screen returns one in onActivityResult.
     */
    private var traitName = ""
    private var transactionId = ""
    private var isFrom = ""

    /**
     * Request code passed to startActivityForResult for the PayPal screen and matched again in
     * onActivityResult.
     */
    private var LAUNCH_SECOND_ACTIVITY = 1

    /**
     * Created on first use and scoped to this activity, so every call shares one view model and
     * one mResponse stream.
     */
    private val viewModel: SettingsViewModel by lazy {
        ViewModelProviders.of(this).get(SettingsViewModel::class.java)
    }

    var expDate = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        init()

    }

    override fun getContentId(): Int {

        return R.layout.activity_payment_cards_list

    }


    fun init() {

        mContext = this

        tv_title.text = getString(R.string.payment)

        iv_back.setOnClickListener(mContext)
        tv_change_card.setOnClickListener(mContext)
        btn_pay_now.setOnClickListener(mContext)

        tv_change_card.visibility = View.GONE

        // get intent data
        if (intent != null) {
            traitName = intent.getStringExtra("traitName")
            isFrom = intent.getStringExtra("from")
        }

    }


    override fun onResume() {
        super.onResume()

        // Runs on each resume, so coming back from ManageCardsActivity reloads the list and shows
        // the current default card.
        getCardsListApi()

    }

    /** Get Cards List Method **/

    private fun getCardsListApi() {

        // check internet connection
        if (MyApplication.instance!!.checkIfHasNetwork()) {

            viewModel.getCardsList(mContext, true)

            // Observing again with the same owner and observer is accepted by LiveData, so
            // repeated calls keep the single route into onChanged.
            viewModel.mResponse.observe(this, this)

        } else showAlerterRed(resources.getString(R.string.no_internet))

    }


    /** Create Custom Trait Method **/

    private fun isValid(): Boolean {

        // Checks run in order: network first, then a non-blank transactionId, showing one alert
        // and returning false at the first failure.
        return if (!mValidationClass.isNetworkConnected()) {
            showAlerterRed(resources.getString(R.string.no_internet))
            false
        } else if (mValidationClass.checkStringNull(transactionId.trim())) {
            showAlerterRed(resources.getString(R.string.error_transaction_id))
            false
        } else true

    }


    private fun createCustomTraitApi() {

        // check internet connection and transaction id
        if (isValid()) {

            // put values in map
            val map = HashMap<String, String>().apply {
                put("trait_name", traitName)
                put("transaction_id", transactionId)
            }

            // The reply is a CreateCustomTraitResponse, which opens the thanks dialog on success.
            viewModel.createCustomTrait(mContext, true, map)

            viewModel.mResponse.observe(this, this)

        }

    }


    /** Create Trait Check Existence Method **/

    private fun checkCreateCustomTraitExistenceApi() {

        // Runs before any payment, so a name that already exists is rejected before the user is
        // sent to PayPal.
        if (!mValidationClass.isNetworkConnected())
            showAlerterRed(resources.getString(R.string.no_internet))
        else if (mValidationClass.checkStringNull(traitName))
            showAlerterRed(resources.getString(R.string.error_trait_name))
        else {

            // put values in map
            val map = HashMap<String, String>().apply {
                put("trait_name", traitName)
            }

            viewModel.createCustomTraitCheckExistAPI(mContext, true, map)

            viewModel.mResponse.observe(this, this)

        }

    }


    /** Paypal Payment Method **/

    private fun paypalPaymentApi() {

        if (!mValidationClass.isNetworkConnected())
            showAlerterRed(resources.getString(R.string.no_internet))
        else {

            val map = HashMap<String, String>().apply {
                // The amount is sent as a fixed string; the reply carries the links used to open
                // the PayPal page.
                put("amount", "0.99")
            }

            viewModel.getPaypalWebviewLinkAPI(mContext, true, map)

            viewModel.mResponse.observe(this, this)

        }

    }


    /** Show thanks payment alert **/

    fun paymentThanksDialogMethod() {

        // The dialog can't be cancelled by back or an outside touch, so the continue button is the
        // only way out of it.
        paymentThanksDialog = Dialog(mContext, R.style.Theme_Dialog).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.thanks_payment_alert)
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            window!!.setGravity(Gravity.CENTER)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        paymentThanksDialog.findViewById<AvenirRegularTextView>(R.id.btn_thanks_payment_continue).setOnClickListener {

            paymentThanksDialog.dismiss()

            // Callers named here have only CreateCustomTraitActivity behind this screen; any other
            // isFrom value also finishes AddTraitActivity, reached through its mContext.
            if (isFrom == "MainActivity" || isFrom == "newlyadded" || isFrom == "Recommended" || isFrom == "mostChosen") {

                finish()
                CreateCustomTraitActivity.mContext.finish()

            } else {

                finish()

                // finish Activities
                AddTraitActivity.mContext.finish()
                CreateCustomTraitActivity.mContext.finish()

            }

        }

        paymentThanksDialog.show()

    }


    /** Go back to create custom trait screen **/

    override fun onBackPressed() {
        // super.onBackPressed finishes this screen; CreateCustomTraitActivity is then started
        // again with the trait name under the key "TraitName" and the original isFrom.
        super.onBackPressed()
        overridePendingTransition(R.anim.zoom_enter, R.anim.slide_to_right)

        val intent = Intent(mContext, CreateCustomTraitActivity::class.java)
        intent.putExtra("TraitName", traitName)
        intent.putExtra("from", isFrom)
        startActivity(intent)
        finish()

    }


    /** onClick events **/

    override fun onClick(view: View?) {

        // Same result as back: return to the trait screen with the same extras.
        when (view!!.id) {

            R.id.iv_back -> {
                val intent = Intent(mContext, CreateCustomTraitActivity::class.java)
                intent.putExtra("TraitName", traitName)
                intent.putExtra("from", isFrom)
                startActivity(intent)
                overridePendingTransition(R.anim.zoom_enter, R.anim.slide_to_right)
                finish()
            }

            R.id.tv_change_card -> {

                val intent = Intent(mContext, ManageCardsActivity::class.java)
                intent.putExtra("from", "Payment")
                startActivity(intent)

            }

            // Only starts the existence check; payment and creation follow from its reply in
            // onChanged.
            R.id.btn_pay_now -> {

                // check empty values
                checkCreateCustomTraitExistenceApi()

                hideKeyboard(btn_pay_now)

            }

        }

    }


    /** Handle PayPal payment result **/

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other request code or a non-OK result is ignored, so a cancelled payment leaves
        // transactionId unchanged and creates nothing.
        if (requestCode == LAUNCH_SECOND_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {

                // The id returned by the PayPal screen is what createCustomTraitApi sends; if it
                // is blank, isValid shows the transaction error instead.
                transactionId = data!!.getStringExtra("transaction_id")
                createCustomTraitApi()

            }
        }
    }

    /** Handle responses on APIs **/

    override fun onChanged(it: RestObservable) {

        // The type checks are separate ifs, not else-if, but one reply holds one data type, so at
        // most one branch runs.
        if (it.status == Status.SUCCESS) {

            if (it.data is GetCardListResponse) {

                val mResponse = it.data

                val code = mResponse.code

                // The card list compares its code to the literal "200", while the other replies
                // use Constants.success_code.
                if (code!! == "200") {

                    showSuccessToast(mContext, mResponse.message!!)

                    if (mResponse.body.size != 0) {

                        // The loop stops at the first card with selectedCard "1"; each earlier
                        // card sets the no-default state first. Example: cards with flags "0","1"
                        // show the empty state, then card 2. If no card has "1", the empty state
                        // from the last pass stays.
                        for (i in 0 until mResponse.body.size) {

                            if (mResponse.body[i].selectedCard == "1") {

                                tv_no_card_payment.visibility = View.GONE
                                tv_change_card.text = getString(R.string.change_card)
                                rl_default_card.visibility = View.VISIBLE

                                tv_card_number.text = mResponse.body[i].cardNumber
                                tv_card_name.text = mResponse.body[i].cardholdername
                                tv_expiry_date.text = "Expires ${mResponse.body[i].cardExpiryMonth}/${mResponse.body[i].cardExpiryYear}"

                                // Month and year are joined with a slash, e.g. month 4 and year 27
                                // give "4/27".
                                expDate = "${mResponse.body[i].cardExpiryMonth}/${mResponse.body[i].cardExpiryYear}"

                                break

                            } else {
                                tv_no_card_payment.visibility = View.VISIBLE
                                tv_change_card.text = getString(R.string.add_card)
                                tv_no_card_payment.text = getString(R.string.no_default_card_available)
                                rl_default_card.visibility = View.GONE
                            }

                        }

                    } else {
                        tv_no_card_payment.visibility = View.VISIBLE
                        tv_change_card.text = getString(R.string.add_card)
                        rl_default_card.visibility = View.GONE
                    }

                } else CommonMethods.AlertErrorMessage(mContext, mResponse.message)

            }

            if (it.data is CheckTraitExistenceResponse) {

                val mResponse = it.data

                val code = mResponse.code

                if (code!! == Constants.success_code) {

                    val body = mResponse.body!!

                    // isExist 1 stops the flow with a toast; any other value moves on to the
                    // PayPal link request.
                    if (body.isExist == 1) {
                        showSuccessToast(mContext, "This Trait is already exist")
                    } else {
                        showSuccessToast(mContext, mResponse.message!!)
                        paypalPaymentApi()
                    }

                } else CommonMethods.AlertErrorMessage(mContext, mResponse.message)

            }

            if (it.data is CreateCustomTraitResponse) {

                val mResponse = it.data

                val code = mResponse.code

                // A successful create leads straight to the thanks dialog; any other code shows
                // the server message.
                if (code!! == Constants.success_code) paymentThanksDialogMethod()
                else CommonMethods.AlertErrorMessage(mContext, mResponse.message)

            }

            if (it.data is PaypalAPIResponse) {

                val mResponse = it.data

                val code = mResponse.code

                if (code!! == Constants.success_code) {

                    val body = mResponse.body!!

                    val links = body.links!!

                    // The second entry of links is the page opened, so this depends on the order
                    // the server returns; fewer than two links throws.
                    val href = links[1]!!.href

                    val intent = Intent(this, WebPaypalActivity::class.java)
                    intent.putExtra("link", href)
                    // The PayPal body id travels to WebPaypalActivity as transaction_id and comes
                    // back through onActivityResult.
                    intent.putExtra("transaction_id", mResponse.body!!.id)
                    startActivityForResult(intent, LAUNCH_SECOND_ACTIVITY)

                } else CommonMethods.AlertErrorMessage(mContext, mResponse.message)

            }

        } else if (it.status == Status.ERROR) {

            // An error reply carries either a message string in data or an error object, whose
            // toString is shown.
            if (it.data != null) showAlerterRed(it.data as String)
            else showAlerterRed(it.error!!.toString())

        } else if (it.status == Status.LOADING) {
        }

    }

}
