/*
 * Lets the user pick one trait from a server-fetched list, search it by name, confirm in a dialog
 * and submit the choice, then leaves through a thank-you dialog. Each resume fetches the list
 * through the shared HomeViewModel, and onChanged handles both the list reply and the add reply,
 * telling them apart by the type of the data. The master list getFreeTraitsList holds the
 * selection state as "0"/"1" flags on each trait. setClick and the adapter change those flags, and
 * addTraitApi reads them back. A trait id passed in the intent is marked as selected again after
 * every fetch.
 */
package com.pelnevex.activities

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelnevex.R
import com.pelnevex.adapters.SelectTraitsAdapter
import com.pelnevex.base.BaseActivity
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.AddTraitResponse
import com.pelnevex.pojo.GetFreeTraitsListResponse
import com.pelnevex.utils.custom.AvenirRegularTextView
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.utils.others.MyApplication
import com.pelnevex.viewmodel.HomeViewModel
import kotlinx.android.synthetic.main.activity_select_traits.*

class SelectTraitsActivity : BaseActivity(), View.OnClickListener, Observer<RestObservable> {

    private lateinit var selectTraitsAdapter: SelectTraitsAdapter
    private lateinit var addTraitDialog: Dialog
    private lateinit var addTraitThanksDialog: Dialog
    // Holds this activity and is set at the start of init. Dialogs and listeners use it, so init
    // must run before any of them.
    private lateinit var mContext: SelectTraitsActivity
    private var pos = 0
    // Search box visibility flag kept as a string: "1" means shown and "0" means hidden.
    private var isSearch = "0"
    // Full fetched list. Filtering builds separate lists for the adapter, so this list always
    // keeps every fetched trait.
    private var getFreeTraitsList = ArrayList<GetFreeTraitsListResponse.Trait>()
    // Holds the id to preselect after a fetch. addTraitApi overwrites it with the submitted id, so
    // that trait is also preselected on later fetches.
    private var selectedTraitId = ""
    private var selectedTraitName = ""

    private val viewModel: HomeViewModel by lazy {
        ViewModelProviders.of(this)[HomeViewModel::class.java]
    }
    private var isFrom = ""
    private var traitId = ""
    private var traitName = ""

    override fun getContentId(): Int {
        return R.layout.activity_select_traits
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    fun init() {
        mContext = this

        iv_select_traits_back.setOnClickListener(mContext)
        iv_select_search.setOnClickListener(mContext)
        iv_traits_filter.setOnClickListener(mContext)
        btn_continue_select_trait.setOnClickListener(mContext)

        // Only these three sources pass a trait to preselect. Any other "from" value only decides
        // how the thank-you dialog leaves.
        if (intent.extras != null) {
            isFrom = intent.getStringExtra("from")
            if (isFrom == "mostChosen" || isFrom == "newlyadded" || isFrom == "Recommended") {
                selectedTraitId = intent.getStringExtra("TraitId")
                traitId = intent.getStringExtra("TraitId")
                traitName = intent.getStringExtra("traitName")
            }
        }

        // Filters on every edit. The query is lowercased and trimmed, so "  Kind " matches
        // "kindness". An empty query matches every trait because contains("") is true.
        et_select_traits_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                try {

                    if (getFreeTraitsList != null) {
                        var filteredList = ArrayList<GetFreeTraitsListResponse.Trait>()
                        for (item in getFreeTraitsList) {
                            if (item.name!!
                                    .toLowerCase()
                                    .contains(
                                        s.toString().toLowerCase().trim(),
                                        ignoreCase = false
                                    )
                            ) {
                                filteredList.add(item)
                            }
                        }
                        selectTraitsAdapter.searchTrait(
                            filteredList,
                            findViewById(R.id.tv_not_trait_list)
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
    }

    // Runs on every resume, so returning to the screen refetches the list and resets the
    // selection. LiveData accepts the same observer and owner registered again without adding a
    // second registration.
    override fun onResume() {
        super.onResume()

        if (!mValidationClass.isNetworkConnected) {
            showAlerterRed(resources.getString(R.string.no_internet))
        } else {

            // trait List Api
            viewModel.getFreeTraitsList(this, true)
            viewModel.mResponse.observe(this, this)

        }
    }

    override fun onChanged(observable: RestObservable?) {
        if (observable!!.status == Status.SUCCESS) {
            // mResponse is shared by the list call and the add call, so each reply is routed by
            // the runtime type of its data.
            if (observable.data is GetFreeTraitsListResponse) {
                var body = observable.data
                var code = body.code!!
                if (code == Constants.success_code) {
                    showSuccessToast(mContext, body.message!!)

                    getFreeTraitsList.clear()

                    getFreeTraitsList.addAll(body.body!!.traits)

                    // Toggles between the empty-state text and the list. In the non-empty case the
                    // adapter is rebuilt, which clears every flag.
                    if (body.body!!.traits.size == 0) {
                        tv_not_trait_list.visibility = View.VISIBLE
                        rv_select_traits.visibility = View.GONE
                    } else {
                        tv_not_trait_list.visibility = View.GONE
                        rv_select_traits.visibility = View.VISIBLE
                        setSelectTraitsAdapter(getFreeTraitsList)

                        // Runs after the reset, so the preselect survives. For example, TraitId
                        // "7" marks the trait whose id is "7" and restores its name from
                        // traitName. If no id matches, nothing is marked, but the name is still
                        // set.
                        if (selectedTraitId != "") {
                            selectedTraitName = traitName
                            for (i in getFreeTraitsList.indices) {
                                if (getFreeTraitsList[i].id == selectedTraitId) {
                                    getFreeTraitsList[i].isRadioSelected = "1"
                                }
                            }
                            selectTraitsAdapter.notifyDataSetChanged()
                        }
                    }

                } else {
                    CommonMethods.AlertErrorMessage(mContext, body.message)
                }
            }

            if (observable.data is AddTraitResponse) {
                var body = observable.data
                var code = body.code!!
                if (code == Constants.success_code) {
                    showSuccessToast(mContext, body.message!!)

                    // add trait thanks dialog
                    addTraitThanksDialogMethod()
                } else {
                    CommonMethods.AlertErrorMessage(mContext, body.message)
                }
            }

        } else if (observable.status == Status.ERROR) {
            // On error, a non-null data value is cast and shown as the message. Otherwise the
            // error's toString is shown.
            if (observable.data != null) {
                showAlerterRed(observable.data as String)
            } else {
                showAlerterRed(observable.error!!.toString())
            }
        }

    }

    // Sends the first trait flagged "1". The id and name are cleared first, so if no trait is
    // flagged, trait_id is sent as an empty string.
    private fun addTraitApi() {

        if (MyApplication.instance!!.checkIfHasNetwork()) {

            selectedTraitId = ""
            selectedTraitName = ""

            if (getFreeTraitsList != null) {
                for (i in 0 until getFreeTraitsList.size) {
                    if (getFreeTraitsList[i].isRadioSelected == "1") {
                        selectedTraitId = getFreeTraitsList[i].id
                        selectedTraitName = getFreeTraitsList[i].name
                        break
                    }
                }
            }

            var req = HashMap<String, String>()
            req.put("trait_id", selectedTraitId)
            viewModel.addTrait(this, true, req)
            viewModel.mResponse.observe(this, this)

        } else {
            showAlerterRed(resources.getString(R.string.no_internet))
        }

    }

    // Confirmation dialog. The back key closes it, but a touch outside does not. Only "yes" calls
    // addTraitApi, and it dismisses the dialog first.
    fun addTraitDialogMethod() {
        addTraitDialog = Dialog(mContext, R.style.Theme_Dialog)
        addTraitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        addTraitDialog.setContentView(R.layout.add_trait_alert)
        addTraitDialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        addTraitDialog.setCancelable(true)
        addTraitDialog.setCanceledOnTouchOutside(false)
        addTraitDialog.window!!.setGravity(Gravity.CENTER)
        addTraitDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // selectedTraitName comes from getTraitName or from the preselect in onChanged.
        addTraitDialog.findViewById<AvenirRegularTextView>(R.id.tv_trait_alert_message)
            .setText("Are you sure want to add \"" + selectedTraitName + "\" trait?")

        addTraitDialog.findViewById<AvenirRegularTextView>(R.id.btn_add_trait_no)
            .setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    addTraitDialog.dismiss()
                }
            })

        addTraitDialog.findViewById<AvenirRegularTextView>(R.id.btn_add_trait_yes)
            .setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {

                    addTraitDialog.dismiss()

                    // add trait
                    addTraitApi()
                }
            })
        addTraitDialog.show()
    }

    // Shown only after the add reply succeeds. It cannot be cancelled, so the continue button is
    // the only way out.
    fun addTraitThanksDialogMethod() {
        addTraitThanksDialog = Dialog(mContext, R.style.Theme_Dialog)
        addTraitThanksDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        addTraitThanksDialog.setContentView(R.layout.thanks_alert)
        addTraitThanksDialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        addTraitThanksDialog.setCancelable(false)
        addTraitThanksDialog.setCanceledOnTouchOutside(false)
        addTraitThanksDialog.window!!.setGravity(Gravity.CENTER)
        addTraitThanksDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        addTraitThanksDialog.findViewById<AvenirRegularTextView>(R.id.btn_thanks_continue)
            .setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {

                    addTraitThanksDialog.dismiss()

                    // "MainActivity", "mostChosen", "Recommended" and "newlyadded" all lead to
                    // onBackPressed. Any other value, including "" when there were no extras,
                    // finishes this screen and also finishes the activity held in
                    // AddTraitActivity.mContext.
                    if (isFrom == "MainActivity" || isFrom == "mostChosen") {
                        onBackPressed()
                    } else if (isFrom == "MainActivity" || isFrom == "Recommended") {
                        onBackPressed()
                    } else if (isFrom == "MainActivity" || isFrom == "newlyadded") {
                        onBackPressed()
                    } else {
                        finish()
                        AddTraitActivity.mContext.finish()
                    }
                }
            })
        addTraitThanksDialog.show()
    }

    // Always called with the getFreeTraitsList field. The adapter therefore shares that list, and
    // flag changes made here are visible to both.
    fun setSelectTraitsAdapter(getFreeTraitsList: java.util.ArrayList<GetFreeTraitsListResponse.Trait>) {

        // Every trait starts unselected whenever the adapter is rebuilt, including after each
        // refetch, and no name stays picked.
        for (i in 0 until getFreeTraitsList.size) {
            getFreeTraitsList[i].isRadioSelected = "0"
        }
        selectedTraitName = ""

        // A new adapter is built on each fetch, with this activity passed in as its third
        // argument.
        selectTraitsAdapter = SelectTraitsAdapter(mContext, getFreeTraitsList, this)
        rv_select_traits.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        rv_select_traits.adapter = selectTraitsAdapter
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_select_traits_back -> {
                onLeftIconClick()
            }

            // Hiding the search box leaves its text and any applied filter in place.
            R.id.iv_select_search -> {
                if (isSearch == "0") {
                    et_select_traits_search.setVisibility(View.VISIBLE)
                    isSearch = "1"
                } else {
                    et_select_traits_search.setVisibility(View.GONE)
                    isSearch = "0"
                }
            }

            // Checks are made in order. An empty list is reported first, then a missing selected
            // name, and only after both pass does the confirmation dialog open.
            R.id.btn_continue_select_trait -> {
                if (getFreeTraitsList.size == 0) {
                    CommonMethods.AlertErrorMessage(mContext, "No trait available!")
                } else if (selectedTraitName == "") {
                    showAlerterRed("Please select a trait")
                } else {
                    // add trait dialog
                    addTraitDialogMethod()
                }
            }
        }
    }

    // Sets the name that the continue button checks and the confirmation text shows. A null
    // argument throws at the !! operator.
    fun getTraitName(name: String?) {
        selectedTraitName = name!!
    }

    // Enforces a single selection. Every flag is cleared, and then each item equal to trait by
    // equals is flagged "1". updateAdapter then redraws the list from the shared list.
    fun setClick(trait: GetFreeTraitsListResponse.Trait) {
        for (i in 0 until getFreeTraitsList.size) {
            getFreeTraitsList[i].isRadioSelected = "0"
            if (getFreeTraitsList[i] == trait) {
                getFreeTraitsList[i].isRadioSelected = "1"
            }
        }
        selectTraitsAdapter.updateAdapter()
    }


}
