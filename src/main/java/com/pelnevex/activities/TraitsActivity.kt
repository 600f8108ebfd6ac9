/*
 * Shows the user's traits in a list, refreshed on every resume, and lets the user search them, add
 * one, or edit and remove one. getMyTraitsApi asks HomeViewModel for the list and observes its
 * shared mResponse, so onChanged handles both the list reply and the delete reply and tells them
 * apart by the type of the data. A list reply refills getMyTraitsList, rebuilds the adapter and
 * keeps the connection and rating counts that gate adding. editRemoveTraitPopupMethod stores
 * traitId and pos, which removeTraitApi and the delete branch of onChanged read later, so the
 * popup must run before a removal is confirmed.
 */
package com.pelnevex.activities

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnevex.R
import com.pelnevex.adapters.MyTraitsAdapter
import com.pelnevex.base.BaseActivity
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.DeleteTraitResponse
import com.pelnevex.pojo.GetMyTraitsPostListResponse
import com.pelnevex.utils.custom.AvenirBoldTextView
import com.pelnevex.utils.custom.AvenirRegularEditText
import com.pelnevex.utils.custom.AvenirRegularTextView
import com.pelnevex.utils.custom.AvenirSemiBoldButton
import com.pelnevex.utils.custom.AvenirSemiBoldTextView
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.utils.others.MyApplication
import com.pelnevex.viewmodel.HomeViewModel

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Acts as the click listener for the header icons and the add button, and as the observer of the
 * view model's responses.
 */
class TraitsActivity : BaseActivity(), View.OnClickListener, Observer<RestObservable> {

    private lateinit var mContext: TraitsActivity
    lateinit var minimumTraitsDialog: Dialog
    private lateinit var removeTraitDialog: Dialog
    lateinit var minimumTraitsRatingDialog: Dialog
    private lateinit var editRemoveTraitPopup: PopupWindow
    private lateinit var myTraitsAdapter: MyTraitsAdapter
    private lateinit var rvMyTraits: RecyclerView
    /**
     * This one list instance is handed to every adapter built here, so removing an item from it
     * and notifying the adapter updates the rows on screen.
     */
    private var getMyTraitsList: ArrayList<GetMyTraitsPostListResponse.Body> = ArrayList()
    /**
     * Holds "0" while the search box is hidden and "1" while it is shown, and is flipped by the
     * right header icon.
     */
    private var isSearch = "0"

    /**
     * Both counts start at 0, so adding is refused until a non-empty list reply has filled them.
     */
    private var totalMyConnections = 0
    private var previousTraitRating = 0
    /**
     * Index into getMyTraitsList of the trait chosen in the popup, used to drop that row once the
     * server confirms the delete.
     */
    private var pos = 0
    private var traitId = ""

    /**
     * Created on first use and tied to this activity, so the list call and the delete call go
     * through the same HomeViewModel and its mResponse.
     */
    private val viewModel: HomeViewModel by lazy {
        ViewModelProviders.of(this).get(HomeViewModel::class.java)
    }

    override fun getContentId(): Int {
        return R.layout.activity_traits
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    /**
     * Binds the header and search views and registers this activity as the click listener; no data
     * is loaded here, because onResume does that.
     */
    fun init(){

        rvMyTraits = findViewById(R.id.rv_my_traits)

        mContext = this

        findViewById<AvenirBoldTextView>(R.id.tv_title).text = getString(R.string.traits)

        findViewById<ImageView>(R.id.iv_right).setImageResource(R.mipmap.search)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(mContext)
        findViewById<ImageView>(R.id.iv_right).setOnClickListener(mContext)
        findViewById<CircleImageView>(R.id.iv_add_traits).setOnClickListener(mContext)

        findViewById<AvenirRegularEditText>(R.id.et_traits_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Before the first non-empty list reply the lateinit adapter has not been set, so this
            // access throws and the catch ignores it, leaving the typed text unfiltered.
            override fun afterTextChanged(s: Editable) {
                try {
                    if (myTraitsAdapter != null) {
                        myTraitsAdapter.filter(s.toString().trim ( ), findViewById(R.id.ll_no_traits))
                    }
                } catch ( e: Exception) {
                }
            }
        })
    }

    /**
     * The offline check comes first, so no request is made and only a red alert is shown when
     * there is no network.
     */
    private fun getMyTraitsApi(){
        if (!mValidationClass.isNetworkConnected ( )) {
            val error = resources.getString (R.string.no_internet)
            showAlerterRed (error)
        } else {
            viewModel.getMyTraitsPostApi(mContext, true)
            // The same observer is registered again on every call; replies for both list and
            // delete requests arrive through this one LiveData.
            viewModel.mResponse.observe(this, this)
        }
    }

    /**
     * Builds a new adapter over the given list each time, so a refreshed list replaces the old
     * adapter completely.
     */
    fun setMyTraitsAdapter (myTraitsList: ArrayList<GetMyTraitsPostListResponse.Body>) {
        myTraitsAdapter = MyTraitsAdapter(mContext, myTraitsList, this)
        rvMyTraits.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        rvMyTraits.adapter = myTraitsAdapter
    }

    /**
     * Reloading here also refreshes the list after the user returns from AddTraitActivity or
     * EditTraitActivity.
     */
    override fun onResume() {
        super.onResume()
        getMyTraitsApi()
    }

    /**
     * Tells the user that adding a trait needs more connections; the OK button only closes the
     * dialog.
     */
    private fun minimumTraitDailogMethod() {
        minimumTraitsDialog = Dialog(mContext, R.style.Theme_Dialog)
        minimumTraitsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        minimumTraitsDialog.setContentView(R.layout.minimum_required_connections_alert)
        minimumTraitsDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        minimumTraitsDialog.setCancelable(true)
        minimumTraitsDialog.setCanceledOnTouchOutside(false)
        minimumTraitsDialog.window!!.setGravity(Gravity.CENTER)
        minimumTraitsDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnOk = minimumTraitsDialog.findViewById<View>(R.id.btn_account_create_ok) as AvenirSemiBoldButton
        btnOk.setOnClickListener (object : View.OnClickListener{
            override
            fun onClick(v: View) {
                minimumTraitsDialog.dismiss ( )
            }
        })
        minimumTraitsDialog.show()
    }

    /**
     * Tells the user that adding a trait needs more ratings; the OK button only closes the dialog.
     */
    private fun minimumTraitRatingDailogMethod() {
        minimumTraitsRatingDialog = Dialog(mContext, R.style.Theme_Dialog)
        minimumTraitsRatingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        minimumTraitsRatingDialog.setContentView(R.layout.minimum_required_ratings_alert)
        minimumTraitsRatingDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        minimumTraitsRatingDialog.setCancelable(true)
        minimumTraitsRatingDialog.setCanceledOnTouchOutside(false)
        minimumTraitsRatingDialog.window!!.setGravity(Gravity.CENTER)
        minimumTraitsRatingDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnOk = minimumTraitsRatingDialog.findViewById<View>(R.id.btn_minimum_rating_ok) as AvenirSemiBoldButton
        btnOk.setOnClickListener (object : View.OnClickListener{
            override
            fun onClick(v: View) {
                minimumTraitsRatingDialog.dismiss ( )
            }
        })
        minimumTraitsRatingDialog.show()
    }

    /**
     * Stores the chosen trait's id and list position in fields first, so that a later removal
     * sends and removes the right trait.
     */
    fun editRemoveTraitPopupMethod(
        anchorview: View,
        position: Int,
        traitName: String,
        traitId: String,
        individual: String
    ) {
        this.traitId = traitId
        this.pos = position
        val view = layoutInflater.inflate (R.layout.edit_remove_trait_menu_popup, null)
        anchorview.measure (0, 0)

        editRemoveTraitPopup = PopupWindow(anchorview.context)
        editRemoveTraitPopup.contentView = view
        editRemoveTraitPopup.width = ViewGroup.LayoutParams.WRAP_CONTENT
        editRemoveTraitPopup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        editRemoveTraitPopup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        editRemoveTraitPopup.isOutsideTouchable = true

        // The popup is only shown on KitKat or later, the level where this showAsDropDown overload
        // with gravity exists, and it is shifted 220 pixels to the left of the anchor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            editRemoveTraitPopup.showAsDropDown(anchorview, -220, 0, 5)
        }

        // The edit option is only offered for individual traits
        if (individual == "1"){
            view.findViewById<AvenirSemiBoldTextView>(R.id.tv_edit_trait1).visibility = View.VISIBLE
        }else{
            view.findViewById<AvenirSemiBoldTextView>(R.id.tv_edit_trait1).visibility = View.GONE
        }

        view.findViewById<AvenirSemiBoldTextView>(R.id.tv_edit_trait1).setOnClickListener(object : View.OnClickListener{
            override
            fun onClick(v: View) {
                editRemoveTraitPopup.dismiss()
                val intent = Intent(mContext, EditTraitActivity::class.java)
                intent.putExtra("traitName", traitName)
                // Reads the field rather than the parameter, so it sends whatever traitId the most
                // recent popup stored.
                intent.putExtra("traitId", this@TraitsActivity.traitId)
                startActivity(intent)
            }
        })

        view.findViewById<AvenirSemiBoldTextView>(R.id.tv_remove_trait).setOnClickListener(object :
            View.OnClickListener {
            override
            fun onClick(v: View) {

                editRemoveTraitPopup.dismiss()
                removeTraitDialogMethod()

            }
        })

        editRemoveTraitPopup.isFocusable = true
    }

    /**
     * Sends the stored traitId under the key "trait_id"; the reply comes back through onChanged as
     * a DeleteTraitResponse.
     */
    private fun  removeTraitApi() {
        val application = MyApplication.instance!!
        if (application.checkIfHasNetwork()) {
            val map: HashMap<String, String>  = HashMap()
            map["trait_id"] = traitId
            viewModel.deleteTrait( this,true,map)
            viewModel.mResponse.observe(this,this)
        } else {
            val error = resources.getString (R.string.no_internet)
            showAlerterRed (error)
        }
    }


    /**
     * Asks for confirmation; only the Yes button calls removeTraitApi, and both buttons close the
     * dialog first.
     */
    fun removeTraitDialogMethod() {
        removeTraitDialog = Dialog(mContext, R.style.Theme_Dialog)
        removeTraitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        removeTraitDialog.setContentView(R.layout.remove_trait_alert)
        removeTraitDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        removeTraitDialog.setCancelable(true)
        removeTraitDialog.setCanceledOnTouchOutside(false)
        removeTraitDialog.window!!.setGravity(Gravity.CENTER)
        removeTraitDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnNo = removeTraitDialog.findViewById<View>(R.id.btn_remove_trait_no) as AvenirRegularTextView
        btnNo.setOnClickListener (object : View.OnClickListener{
            override
            fun onClick(v: View) {
                removeTraitDialog.dismiss ( )
            }
        })

        val btnYes = removeTraitDialog.findViewById<View>(R.id.btn_remove_trait_yes) as AvenirRegularTextView
        btnYes.setOnClickListener (object : View.OnClickListener{
            override
            fun onClick(v: View) {
                removeTraitDialog.dismiss ( )
                removeTraitApi()

            }
        })

        removeTraitDialog.show()
    }

    override fun onClick (view: View?) {
        when (view!!.id) {
            R.id.iv_back -> {
                onLeftIconClick ( )
            }

            R.id.iv_add_traits -> {
                // Adding a trait requires at least 25 connections and 25 ratings
                if (totalMyConnections >= 25) {
                    if (previousTraitRating >= 25){
                        startActivity(Intent(mContext, AddTraitActivity::class.java))
                    }else{
                        minimumTraitRatingDailogMethod()
                    }
                } else {
                    minimumTraitDailogMethod()
                }
            }

            R.id.iv_right -> {
                // Shows or hides the search field on each tap; hiding it does not clear the text
                // or any filter already applied.
                if (isSearch == "0") {
                    findViewById<AvenirRegularEditText>(R.id.et_traits_search).visibility = View.VISIBLE
                    isSearch = "1"
                } else {
                    findViewById<AvenirRegularEditText>(R.id.et_traits_search).visibility = View.GONE
                    isSearch = "0"
                }
            }
        }
    }

    /**
     * LOADING does nothing here; SUCCESS branches on the type of the data, and ERROR shows either
     * the data as a message or the error's text.
     */
    override fun onChanged(it: RestObservable?) {
        when (it!!.status) {
            Status.LOADING -> {

            }

            Status.SUCCESS -> {

                if (it.data is GetMyTraitsPostListResponse){
                    val myTraitsListRes = it.data

                    // The !! throws if the server left code out; any code other than success_code
                    // shows the server message instead.
                    if (myTraitsListRes.code!! == Constants.success_code) {
                        showSuccessToast(mContext, myTraitsListRes.message!!)

                        getMyTraitsList.clear()
                        getMyTraitsList.addAll(myTraitsListRes.body!!)

                        // On an empty list the counts keep their previous values, because they are
                        // read only from the first item of a non-empty list.
                        if (getMyTraitsList.size ==0) {
                            findViewById<LinearLayout>(R.id.ll_no_traits).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_traits_list).visibility = View.GONE
                        } else {
                            findViewById<LinearLayout>(R.id.ll_no_traits).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_traits_list).visibility = View.VISIBLE

                            setMyTraitsAdapter (getMyTraitsList)

                            // The counts are taken from the first item only; with
                            // body[0].connectionsCount = 30 and ratingCount = 25, the add button
                            // opens AddTraitActivity.
                            totalMyConnections  = myTraitsListRes.body.get(0).connectionsCount
                            previousTraitRating  = myTraitsListRes.body.get(0).ratingCount

                            Log.e("totalMyConnections", totalMyConnections.toString())
                            Log.e("previousTraitRating", previousTraitRating.toString())
                        }

                    } else {
                        CommonMethods.AlertErrorMessage(mContext, myTraitsListRes.message)
                    }
                }
                if (it.data is DeleteTraitResponse){
                    val deleteTraitResponse = it.data
                    Log.e("deleteTraitResponse", deleteTraitResponse.code.toString())
                    if (deleteTraitResponse.code!! == Constants.success_code) {
                        showSuccessToast(mContext, deleteTraitResponse.message!!)
                        // Removes the row at the position stored by the popup; the adapter shares
                        // this list, so notifying it is enough to redraw.
                        getMyTraitsList.removeAt(pos)

                        myTraitsAdapter.notifyDataSetChanged()

                        // After removing the last trait the list panel is swapped for the
                        // empty-state panel.
                        if (getMyTraitsList.size ==0) {
                            findViewById<LinearLayout>(R.id.ll_no_traits).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_traits_list).visibility = View.GONE
                        } else {
                            findViewById<LinearLayout>(R.id.ll_no_traits).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_traits_list).visibility = View.VISIBLE
                        }
                    } else {
                        CommonMethods.AlertErrorMessage(mContext, deleteTraitResponse.message)
                    }
                }

            }
            Status.ERROR -> {
                // An error reply may carry a message string in data; if it does not, the error
                // object's text is shown, and the !! throws when both are null.
                if (it.data != null) {
                    showAlerterRed (it.data as String)
                }else{
                    showAlerterRed(it.error!!.toString())
                }
            }
        }
    }
}
