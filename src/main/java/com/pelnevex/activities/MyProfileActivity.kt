/*
 * Shows the profile returned by the profile request together with the user's traits, and lets the
 * user edit the profile, edit or remove a trait, or share a store link through Facebook. Every
 * onResume sends the profile and traits requests through HomeViewModel, and each request registers
 * this activity as observer of the one shared mResponse, so onChanged sorts each reply by the type
 * of its data. Opening a trait's popup records pos and traitId. The removal dialog, removeTraitApi
 * and the delete reply read those two fields later, so the popup must come first. The traits list
 * object is shared with the adapter, so changes made to it appear once the adapter is notified.
 */
package com.pelnevex.activities

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.facebook.CallbackManager
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.pelnevex.R
import com.pelnevex.adapters.MyProfileTraitsAdapter
import com.pelnevex.base.BaseActivity
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.DeleteTraitResponse
import com.pelnevex.pojo.GetMyTraitsPostListResponse
import com.pelnevex.pojo.GetProfileResponse
import com.pelnevex.utils.custom.AvenirRegularTextView
import com.pelnevex.utils.custom.AvenirSemiBoldTextView
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.utils.others.MyApplication
import com.pelnevex.viewmodel.HomeViewModel
import kotlinx.android.synthetic.main.activity_my_profile.*

class MyProfileActivity : BaseActivity(), View.OnClickListener, Observer<RestObservable> {

    private lateinit var mContext: MyProfileActivity
    // Set from a successful profile reply and forwarded to EditProfileActivity; until that reply
    // arrives they stay empty strings.
    private var userId = ""
    private var userImage = ""
    private var countryCode = ""
    private var phone = ""
    private lateinit var myProfileTraitsAdapter: MyProfileTraitsAdapter
    // This same list instance is handed to the adapter, so clearing, refilling or removing items
    // here changes what the RecyclerView shows once it is notified.
    private var getMyTraitsList = ArrayList<GetMyTraitsPostListResponse.Body>()
    private lateinit var editRemoveTraitPopup: PopupWindow
    private lateinit var shareProfilePopup: PopupWindow
    private lateinit var removeTraitDialog: Dialog
    private lateinit var facebookAppErrorDialog: Dialog
    // Id of the trait whose popup was opened last; removeTraitApi sends it, and the delete reply
    // removes the row at pos.
    private var traitId = ""
    // Adapter position saved with traitId, e.g. choosing the third row sets it to 2.
    private var pos = 0
    // Created in init and fed by onActivityResult so the Facebook share flow receives its results.
    private var callbackManager: CallbackManager? = null
    private var shareDialog: ShareDialog? = null

    // Created on first use; the one HomeViewModel and its mResponse serve all three requests.
    private val viewModel by lazy { ViewModelProviders.of(this).get(HomeViewModel::class.java) }

    override fun getContentId(): Int {
        return R.layout.activity_my_profile
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    // Sends the three click targets to onClick and creates the Facebook objects; it must run
    // before any share tap or onActivityResult, since both use those objects with !!.
    fun init() {
        mContext = this@MyProfileActivity
        iv_left.setOnClickListener(mContext)
        iv_right_share.setOnClickListener(mContext)
        btn_edit_profile.setOnClickListener(mContext)

        callbackManager = CallbackManager.Factory.create()
        shareDialog = ShareDialog(this)

    }

    // The security key pair is the only parameter; without network only an alert is shown and the
    // views keep their previous content.
    private fun getProfileApi() {
        if (MyApplication.getInstance()!!.checkIfHasNetwork()) {
            val map = HashMap<String, String>()
            map[Constants.securityKey] = Constants.securityKeyValue
            viewModel.getProfile(this, false, map)
            viewModel.mResponse.observe(this, this)
        } else
            showAlerterRed(resources.getString(R.string.no_internet))
    }

    // The reply arrives in onChanged as a GetMyTraitsPostListResponse.
    private fun getMyTraitsApi() {
        if (MyApplication.getInstance()!!.checkIfHasNetwork()) {
            viewModel.getMyTraitsPostApi(this, true)
            viewModel.mResponse.observe(this, this)
        } else showAlerterRed(resources.getString(R.string.no_internet))
    }

    // Passing the result to callbackManager lets the Facebook SDK finish a share flow started from
    // this activity.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
    }

    fun editRemoveTraitPopupMethod(anchorview: View, adapterPosition: Int, name: String, id: String, individual: String) {

        // Saved before the popup is built, because the remove path reads pos and traitId only
        // after the user confirms.
        pos = adapterPosition
        this.traitId = id
        val layout = layoutInflater.inflate(
            R.layout.edit_remove_trait_menu_popup,
            null
        )
        anchorview.measure(0, 0)
        editRemoveTraitPopup =
            PopupWindow(anchorview.context)


        editRemoveTraitPopup.contentView = layout
        editRemoveTraitPopup.width = WindowManager.LayoutParams.WRAP_CONTENT
        editRemoveTraitPopup.height = WindowManager.LayoutParams.WRAP_CONTENT
        // A transparent background together with isOutsideTouchable lets a tap outside close the
        // popup.
        editRemoveTraitPopup.setBackgroundDrawable(ColorDrawable(0))
        editRemoveTraitPopup.isOutsideTouchable = true
        // The four-argument showAsDropDown with gravity exists only from KitKat on, so on older
        // systems the popup is not shown at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // Placed under the anchor with an x offset of -220 pixels and right gravity.
            editRemoveTraitPopup.showAsDropDown(
                anchorview,
                -220,
                0,
                Gravity.RIGHT
            )
        }

        //  For Hide Edit trait Text
        if (individual == "1")
            // Only a value of exactly "1" shows the edit option; any other value, empty included,
            // leaves just the remove option.
            layout.findViewById<AvenirSemiBoldTextView>(R.id.tv_edit_trait1).visibility = View.VISIBLE
        else
            layout.findViewById<AvenirSemiBoldTextView>(R.id.tv_edit_trait1).visibility = View.GONE

        layout.findViewById<AvenirSemiBoldTextView>(R.id.tv_edit_trait1).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {

                editRemoveTraitPopup.dismiss()
                // Sends the trait name and the saved trait id; returning here triggers onResume,
                // which reloads the list.
                val editTraitIntent = Intent(mContext, EditTraitActivity::class.java)
                editTraitIntent.putExtra("traitName", name)
                editTraitIntent.putExtra("traitId", this@MyProfileActivity.traitId)
                startActivity(editTraitIntent)
            }

        })
        layout.findViewById<AvenirSemiBoldTextView>(R.id.tv_remove_trait).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {

                editRemoveTraitPopup.dismiss()

                // Removal is requested only from the confirmation dialog's yes button.
                removeTraitDialogMethod()
            }

        })


        editRemoveTraitPopup.isFocusable = true
    }

    // Builds a fresh popup on each tap of the share icon, placed like the trait popup but with an
    // x offset of -350 pixels.
    fun shareProfilePopupMethod(anchorview: View) {

        val layout = layoutInflater.inflate(
            R.layout.share_popup,
            null
        )
        anchorview.measure(0, 0)
        shareProfilePopup =
            PopupWindow(anchorview.context)


        shareProfilePopup.contentView = layout
        shareProfilePopup.width = WindowManager.LayoutParams.WRAP_CONTENT
        shareProfilePopup.height = WindowManager.LayoutParams.WRAP_CONTENT
        shareProfilePopup.setBackgroundDrawable(ColorDrawable(0))
        shareProfilePopup.isOutsideTouchable = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            shareProfilePopup.showAsDropDown(
                anchorview,
                -350,
                0,
                Gravity.RIGHT
            )
        }

        // Only the Facebook row gets a listener here.
        layout.findViewById<LinearLayout>(R.id.ll_share_fb).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {

                shareProfilePopup.dismiss()
                // Link content with the app's store page as its URL and a fixed hashtag text.
                val content = ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.pelnevex"))
                    .setShareHashtag(
                        ShareHashtag.Builder().setHashtag("Pelnevex.. social rating app.\nKnow your personal trait and receive honest feedback from your social network. ").build()
                    )
                    .build()

                // An ActivityNotFoundException thrown by show is caught and turned into the error
                // dialog instead of ending the activity.
                try {
                    shareDialog!!.show(content)
                }
                catch (e: ActivityNotFoundException){
                    facebookAppErrorDialogMethod()
                }
            }

        })



        shareProfilePopup.isFocusable = true
    }

    // Built anew on each call; back press and outside taps are both disabled, so the cancel button
    // is the only way to close it.
    fun facebookAppErrorDialogMethod()
    {
        facebookAppErrorDialog = Dialog(mContext, R.style.Theme_Dialog)
        facebookAppErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        facebookAppErrorDialog.setContentView(R.layout.fb_app_error_alert)
        facebookAppErrorDialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        facebookAppErrorDialog.setCancelable(false)
        facebookAppErrorDialog.setCanceledOnTouchOutside(false)
        facebookAppErrorDialog.window!!.setGravity(Gravity.CENTER)
        facebookAppErrorDialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        facebookAppErrorDialog.findViewById<AvenirRegularTextView>(R.id.btn_fb_alert_cancel).setOnClickListener {
            facebookAppErrorDialog.dismiss()
        }
        facebookAppErrorDialog.show()
    }

    // Creates a new adapter on each successful traits reply rather than reusing the old one; the
    // list passed is getMyTraitsList itself, which the delete path later edits in place.
    fun setMyProfileTraitsAdapter(myTraitsList: ArrayList<GetMyTraitsPostListResponse.Body>) {

        myProfileTraitsAdapter =
            MyProfileTraitsAdapter(
                mContext,
                myTraitsList,
                this
            )
        rv_my_profile_traits.layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        rv_my_profile_traits.adapter = myProfileTraitsAdapter
    }

    // Back press closes this dialog but touching outside does not; yes dismisses it and then calls
    // removeTraitApi with the traitId saved by the popup.
    fun removeTraitDialogMethod() {

        removeTraitDialog = Dialog(mContext, R.style.Theme_Dialog)
        removeTraitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        removeTraitDialog.setContentView(R.layout.remove_trait_alert)
        removeTraitDialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        removeTraitDialog.setCancelable(true)
        removeTraitDialog.setCanceledOnTouchOutside(false)
        removeTraitDialog.window!!.setGravity(Gravity.CENTER)
        removeTraitDialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        removeTraitDialog.findViewById<AvenirRegularTextView>(R.id.btn_remove_trait_no)
            .setOnClickListener {
                removeTraitDialog.dismiss()
            }
        removeTraitDialog.findViewById<AvenirRegularTextView>(R.id.btn_remove_trait_yes)
            .setOnClickListener {
                removeTraitDialog.dismiss()
                removeTraitApi()
            }

        removeTraitDialog.show()
    }

    // The request carries only trait_id; its reply reaches onChanged as a DeleteTraitResponse.
    private fun removeTraitApi() {
        if (MyApplication.getInstance()!!.checkIfHasNetwork()) {
            val map = HashMap<String, String>()
            map["trait_id"] = traitId
            viewModel.deleteTrait(this, true, map)
            viewModel.mResponse.observe(this, this)
        } else showAlerterRed(resources.getString(R.string.no_internet))
    }

    // Both requests run on every resume: the first after onCreate and each return from the edit
    // screens, so changes made there show here.
    override fun onResume() {
        super.onResume()
        getProfileApi()
        getMyTraitsApi()
    }

    // Name, age, email, bio and country are sent as the current text of their views, while phone,
    // countryCode, image and userId come from the last profile reply.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_edit_profile -> {
                val editIntent = Intent(mContext, EditProfileActivity::class.java)
                editIntent.putExtra("name", tv_username.text)
                editIntent.putExtra("age", tv_age.text)
                editIntent.putExtra("email", tv_user_email.text)
                editIntent.putExtra("bio", tv_user_bio.text)
                editIntent.putExtra("country", tv_location.text)
                editIntent.putExtra("phone", phone)
                editIntent.putExtra("countryCode", countryCode)
                editIntent.putExtra("image", userImage)
                editIntent.putExtra("userId", userId)
                startActivity(editIntent)
            }
            R.id.iv_right_share -> {
                shareProfilePopupMethod(iv_right_share)
            }
            R.id.iv_left -> onLeftIconClick()
        }
    }

    // One observer serves all three requests, and a SUCCESS reply is routed by the runtime type of
    // its data, so at most one of the three blocks runs per reply. Any code other than
    // success_code shows the server message instead.
    override fun onChanged(observable: RestObservable) {
        when {
            observable.status === Status.SUCCESS -> {

                if (observable.data is GetProfileResponse) {
                    val profileResponse: GetProfileResponse = observable.data
                    // The !! on code, body and each of id, imageName, phone and countryCode means
                    // a reply missing any of them throws before the screen is updated.
                    if (profileResponse.code!! == Constants.success_code) {
                        userId = profileResponse.body!!.id!!
                        userImage = profileResponse.body!!.imageName!!
                        phone = profileResponse.body!!.phone!!
                        countryCode = profileResponse.body!!.countryCode!!
                        tv_username.text = profileResponse.body!!.name
                        tv_age.text = profileResponse.body!!.age
                        tv_user_email.text = profileResponse.body!!.email
                        tv_user_bio.text = profileResponse.body!!.bio
                        tv_location.text = profileResponse.body!!.country
                        // If the image cannot be loaded, img_15 is shown instead.
                        Glide.with(mContext)
                            .load(profileResponse.body!!.imageName)
                            .error(R.mipmap.img_15)
                            .into(iv_user_pic)

                    } else CommonMethods.AlertErrorMessage(mContext, profileResponse.message)
                }
                if (observable.data is GetMyTraitsPostListResponse) {
                    val myTraitsPostResponse: GetMyTraitsPostListResponse =
                        observable.data
                    if (myTraitsPostResponse.code!! == Constants.success_code) {
                        // Clear then addAll keeps the list object the adapter holds; an empty body
                        // switches to the empty-state text without creating an adapter.
                        getMyTraitsList.clear()
                        getMyTraitsList.addAll(myTraitsPostResponse.body!!)
                        if (getMyTraitsList.size == 0) {
                            tv_no_my_traits.visibility = View.VISIBLE
                            rv_my_profile_traits.visibility = View.GONE
                        } else {
                            tv_no_my_traits.visibility = View.GONE
                            rv_my_profile_traits.visibility = View.VISIBLE
                            setMyProfileTraitsAdapter(getMyTraitsList)
                        }
                    } else CommonMethods.AlertErrorMessage(mContext, myTraitsPostResponse.message)
                }
                if (observable.data is DeleteTraitResponse) {
                    val deleteTraitResponse: DeleteTraitResponse =
                        observable.data
                    Log.e("deleteTraitResponse", deleteTraitResponse.code.toString())
                    if (deleteTraitResponse.code!! == Constants.success_code) {
                        showSuccessToast(mContext, deleteTraitResponse.message!!)
                            // Removes by the position saved when the popup opened, not by id. With
                            // three rows and pos 1, two rows remain and the list stays visible;
                            // removing the only row shows the empty text.
                            getMyTraitsList.removeAt(pos)
                        myProfileTraitsAdapter.notifyDataSetChanged()
                        if (getMyTraitsList.size == 0) {
                            tv_no_my_traits.visibility = View.VISIBLE
                            rv_my_profile_traits.visibility = View.GONE
                        } else {
                            tv_no_my_traits.visibility = View.GONE
                            rv_my_profile_traits.visibility = View.VISIBLE
                        }

                    } else CommonMethods.AlertErrorMessage(mContext, deleteTraitResponse.message)
                }
            }
            // Shows data as a String when present, otherwise the text of error; the cast expects
            // data to be a String in this state.
            observable.status == Status.ERROR -> {
                if (observable.data != null) showAlerterRed(observable.data as String)
                else showAlerterRed(observable.error!!.toString())
            }
            // No loading state is handled here.
            observable.status === Status.LOADING -> {
            }
        }
    }
}
