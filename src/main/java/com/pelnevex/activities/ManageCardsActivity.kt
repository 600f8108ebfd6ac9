/*
 * Shows the user's saved payment cards and lets them choose a default card, edit or delete a card,
 * or go on to add one. Every time the screen resumes, the card list is fetched through
 * SettingsViewModel. The list, delete and set-default requests all report back through the same
 * mResponse LiveData, with this activity as the Observer, and onChanged branches on the type of
 * the response body. Edit and remove start from a popup anchored to a row. That popup stores
 * cardId and pos, and deleteCardApi and the delete branch of onChanged later read them. When the
 * screen was opened with "from" set to "Payment", a successful default-card save closes it.
 */
package com.pelnevex.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelnevex.R
import com.pelnevex.adapters.ManagePaymentCardAdapter
import com.pelnevex.base.BaseActivity
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.DeleteCardResponse
import com.pelnevex.pojo.GetCardListResponse
import com.pelnevex.pojo.SetDefaultCardResponse
import com.pelnevex.utils.custom.AvenirBoldTextView
import com.pelnevex.utils.custom.AvenirRegularButton
import com.pelnevex.utils.custom.AvenirRegularTextView
import com.pelnevex.utils.custom.AvenirSemiBoldTextView
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.utils.others.MyApplication
import com.pelnevex.viewmodel.SettingsViewModel
import kotlinx.android.synthetic.main.activity_manage_your_cards.*

class ManageCardsActivity : BaseActivity(), View.OnClickListener, Observer<RestObservable> {

    // Assigned in init and used both as the Context and as the click listener for the header and
    // button views.
    private lateinit var mContext: ManageCardsActivity
    // Index of the row whose popup was opened last; onChanged removes this index from cardList
    // once the delete succeeds.
    private var pos: Int = 0
    private lateinit var removeCardDialog: Dialog
    private lateinit var editRemoveCardPopup: PopupWindow
    // This list instance is handed to the adapter, so the in-place clear/addAll and removeAt in
    // onChanged change exactly what the rows show.
    private var cardList: ArrayList<GetCardListResponse.Body> = ArrayList()
    private lateinit var managePaymentCardAdapter: ManagePaymentCardAdapter

    // Id of the card picked in the popup; deleteCardApi sends it as "card_id".
    private var cardId: String = ""

    // Built on first use and scoped to this activity, so every request below shares one mResponse.
    private val viewModel: SettingsViewModel by lazy {
        ViewModelProviders.of(this).get(SettingsViewModel::class.java)
    }

    override fun getContentId(): Int {
        return R.layout.activity_manage_your_cards
    }

    // Taken from the "from" intent extra and only checked against "Payment" after a default card
    // is saved.
    private var from: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init calls findViewById, so it must run after super.onCreate; the list is loaded in
        // onResume, not here.
        init()
    }

    fun init() {
        mContext = this

        val title = findViewById(R.id.tv_title) as AvenirBoldTextView
        title.text = getString(R.string.manage_your_cards)
        val iv_back = findViewById(R.id.iv_back) as ImageView
        iv_back.setOnClickListener(mContext)

        val btn_save_card = findViewById(R.id.btn_save_card) as AvenirRegularButton
        btn_save_card.setOnClickListener(mContext)
        val tv_add_new_card = findViewById(R.id.tv_add_new_card) as AvenirRegularTextView
        tv_add_new_card.setOnClickListener(mContext)

        if (intent != null) {
            from = intent.getStringExtra("from")
        }
    }

    // Calling observe again with the same owner and observer is ignored by LiveData, so calling
    // this on each resume does not stack observers.
    private fun getCardsListApi() {
        if (MyApplication.instance!!.checkIfHasNetwork()) {
            viewModel.getCardsList(this, true)
            viewModel.mResponse.observe(this, this)
        } else {
            showAlerterRed(resources.getString(R.string.no_internet))
        }
    }

    // Sends the card chosen through the popup and confirm dialog; the result arrives in
    // onChanged's DeleteCardResponse branch.
    private fun deleteCardApi() {
        if (MyApplication.instance!!.checkIfHasNetwork()) {
            val map = HashMap<String, String>()
            map["card_id"] = cardId
            viewModel.deleteCard(this, true, map)
            viewModel.mResponse.observe(this, this)
        } else {
            showAlerterRed(resources.getString(R.string.no_internet))
        }
    }

    private var defaultCardId: String = ""
    // Takes the id of the first card whose selectedCard is "1". If cards 0 and 2 are both flagged,
    // card 0's id is sent; if none is flagged, a prompt is shown and nothing is sent.
    private fun setDefaultCardApi() {
        if (MyApplication.instance!!.checkIfHasNetwork()) {
            // Reset so that an id picked on an earlier save is not sent again when no card is
            // flagged now.
            defaultCardId = ""
            if (cardList != null) {
                for (i in cardList.indices) {
                    if (cardList[i].selectedCard.equals("1")) {
                        defaultCardId = cardList[i].id
                        break
                    }
                }

                if (defaultCardId.isEmpty()) {
                    showAlerterRed("Please click on \"Check box\" and then \"Save button\"  to select default card.")
                } else {
                    val map = HashMap<String, String>()
                    map["card_id"] = defaultCardId
                    viewModel.setDefaultCard(this, true, map)
                    viewModel.mResponse.observe(this, this)
                }
            }
        } else {
            showAlerterRed(resources.getString(R.string.no_internet))
        }
    }

    @SuppressLint("WrongConstant")
    fun setManagePaymentCardAdapter(getCardList: ArrayList<GetCardListResponse.Body>) {
        // A new adapter is built on every successful list load; it holds cardList itself and is
        // not given a copy.
        managePaymentCardAdapter = ManagePaymentCardAdapter(mContext, getCardList, this)
        val linearLayoutManager = LinearLayoutManager(
                mContext, LinearLayoutManager.VERTICAL, false
        )
        rv_card_list.layoutManager = linearLayoutManager
        rv_card_list.adapter = managePaymentCardAdapter
    }

    fun editRemoveCardPopupMethod(
            anchorview: View,
            position: Int,
            id: String?,
            cardExpiryMonth: String?,
            cardExpiryYear: String?,
            cardholdername: String?,
            cardNumber: String?
    ) {
        // Stored so the confirm dialog, and then deleteCardApi and onChanged, act on this row
        // after the popup has closed.
        cardId = id!!
        pos = position
        val layout: View = layoutInflater.inflate(R.layout.edit_remove_trait_menu_popup, null)
        anchorview.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        editRemoveCardPopup = PopupWindow(anchorview.context)
        editRemoveCardPopup.setContentView(layout)
        editRemoveCardPopup.width = WindowManager.LayoutParams.WRAP_CONTENT
        editRemoveCardPopup.height = WindowManager.LayoutParams.WRAP_CONTENT
        editRemoveCardPopup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        editRemoveCardPopup.isOutsideTouchable = true

        // The showAsDropDown overload that takes a gravity needs API 19; on older devices the
        // popup is never shown.
        if (Build.VERSION.SDK_INT >= 19) {
            editRemoveCardPopup.showAsDropDown(anchorview, -220, 0, 5)
        }
        var edit_trait = layout.findViewById(R.id.tv_edit_trait1) as AvenirSemiBoldTextView
        // Passes the card's current details to EditCardActivity; onResume reloads the list when
        // the user returns.
        edit_trait.setOnClickListener(object : View.OnClickListener {
            override fun onClick(editv: View?) {
                editRemoveCardPopup.dismiss()
                val intent = Intent(mContext, EditCardActivity::class.java)
                intent.putExtra("cardId", id)
                intent.putExtra("cardName", cardholdername)
                intent.putExtra("cardNumber", cardNumber)
                intent.putExtra("month", cardExpiryMonth)
                intent.putExtra("year", cardExpiryYear)
                startActivity(intent)
            }

        })

        var remove_trait = layout.findViewById(R.id.tv_remove_trait) as AvenirSemiBoldTextView
        // Removing only opens the confirm dialog; nothing is sent until the user confirms there.
        remove_trait.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                editRemoveCardPopup.dismiss()
                removeCardDialogMethod()

            }
        })
        editRemoveCardPopup.isFocusable = true
    }

    fun removeCardDialogMethod() {
        removeCardDialog = Dialog(mContext, R.style.Theme_Dialog)
        removeCardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        removeCardDialog.setContentView(R.layout.remove_card_alert)
        removeCardDialog.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
        )
        removeCardDialog.setCancelable(true)
        // Back can dismiss the dialog, but a tap outside it cannot.
        removeCardDialog.setCanceledOnTouchOutside(false)
        removeCardDialog.window!!.setGravity(Gravity.CENTER)
        removeCardDialog.window!!.setBackgroundDrawable(
                ColorDrawable(Color.TRANSPARENT)
        )
        val btn_remove_card_no =
                removeCardDialog.findViewById(R.id.btn_remove_card_no) as AvenirRegularTextView
        btn_remove_card_no.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                removeCardDialog.dismiss()
            }
        })

        val btn_remove_card_yes =
                removeCardDialog.findViewById(R.id.btn_remove_card_yes) as AvenirRegularTextView
        btn_remove_card_yes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The dialog closes before the request so it does not stay on screen while the
                // delete runs.
                removeCardDialog.dismiss()
                deleteCardApi()
            }
        })
        removeCardDialog.show()
    }

    // Dispatch for the views registered in init; the popup and dialog buttons use their own
    // anonymous listeners.
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> onLeftIconClick()
            R.id.btn_save_card -> setDefaultCardApi()
            R.id.tv_add_new_card -> {
                startActivity(
                        Intent(mContext, AddCardActivity::class.java)
                )

            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading here means cards added in AddCardActivity or changed in EditCardActivity show
        // up when the user comes back.
        getCardsListApi()
    }

    // One observer handles all three request types, so each branch checks the runtime type of
    // it.data. No branch matches a list body that has no handler, and LOADING is ignored.
    override fun onChanged(it: RestObservable?) {
        if (it!!.status == Status.SUCCESS) {
            if (it.data is GetCardListResponse) {
                val responseData = it.data
                // The list response is checked against the literal "200", while the other two
                // branches compare with Constants.success_code.
                if (responseData.code!!.equals("200")) {
                    showSuccessToast(mContext, responseData.message!!)
                    cardList.clear()
                    cardList.addAll(responseData.body)
                    // When the list is empty the save button is hidden and no adapter is set, so
                    // the view keeps any rows from an earlier adapter.
                    if (cardList.size == 0) {
                        tv_no_card.visibility = View.VISIBLE
                        btn_save_card.visibility = View.GONE
                    } else {
                        btn_save_card.visibility = View.VISIBLE
                        tv_no_card.visibility = View.GONE
                        setManagePaymentCardAdapter(cardList)
                    }
                } else {
                    CommonMethods.AlertErrorMessage(mContext, responseData.message)
                }
            }

            if (it.data is DeleteCardResponse) {
                val responseData = it.data
                Log.e("deleteCardResponseCode", responseData.code.toString())
                if (responseData.code!!.equals(Constants.success_code)) {
                    showSuccessToast(mContext, responseData.message!!)
                    // Relies on pos still pointing to the row whose popup was used; the adapter is
                    // then told that the whole data set changed.
                    cardList.removeAt(pos)
                    managePaymentCardAdapter.notifyDataSetChanged()

                    Log.e("deleteListSize", cardList.size.toString())

                    // Same empty/non-empty toggle as the list branch, so deleting the last card
                    // shows the no-card message.
                    if (cardList.size == 0) {
                        tv_no_card.visibility = View.VISIBLE
                        btn_save_card.visibility = View.GONE
                    } else {
                        btn_save_card.visibility = View.VISIBLE
                        tv_no_card.visibility = View.GONE
                    }
                } else {
                    CommonMethods.AlertErrorMessage(mContext, responseData.message)
                }
            }

            if (it.data is SetDefaultCardResponse) {
                val responseData = it.data
                if (responseData.code!!.equals(Constants.success_code)) {
                    showSuccessToast(mContext, responseData.message!!)
                    // Only the "Payment" entry point closes the screen after saving; from anywhere
                    // else the user stays on the list.
                    if (from.equals("Payment")) {
                        finish()
                    }
                } else {
                    CommonMethods.AlertErrorMessage(mContext, responseData.message)
                }
            }
        } else if (it.status == Status.ERROR) {
            // For errors, data is cast to a String message; if data is absent, the error's
            // toString is shown instead.
            if (it.data != null) {
                showAlerterRed(it.data!! as String)
            } else {
                showAlerterRed(it.error!!.toString())
            }
        } else if (it.status == Status.LOADING) {

        }
    }
}
