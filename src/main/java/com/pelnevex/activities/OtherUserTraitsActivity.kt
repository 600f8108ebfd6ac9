/*
 * Shows another user's profile and trait list, fetched from the server each time the screen
 * resumes, and lets the viewer remove or report that user through a menu popup and confirmation
 * dialogs. All three requests go through HomeViewModel, and the activity observes its single
 * mResponse LiveData, so onChanged tells the replies apart by the type of their data. A details
 * reply fills the header views and the list, a remove reply closes the screen, and a report reply
 * only shows a message. gotoRateTrait reads the header views back, so it depends on a details
 * reply having arrived.
 */
package com.pelnevex.activities

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelnevex.R
import com.pelnevex.adapters.OtherUserTraitsAdapter
import com.pelnevex.base.BaseActivity
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.ConnectionDetailsResponse
import com.pelnevex.pojo.RemoveConnectionResponse
import com.pelnevex.pojo.ReportConnectionResponse
import com.pelnevex.utils.custom.AvenirRegularTextView
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.viewmodel.HomeViewModel

import kotlinx.android.synthetic.main.activity_other_user_traits_details.*
import kotlinx.android.synthetic.main.remove_report_connection_menu_popup.view.*

import java.util.ArrayList
import java.util.HashMap

class OtherUserTraitsActivity : BaseActivity(), View.OnClickListener, Observer<RestObservable> {

    /**
     * Lazy, so the ViewModel is looked up on first use, once the activity exists, and is scoped to
     * this activity.
     */
    private val viewModel: HomeViewModel by lazy {
        ViewModelProviders.of(this).get(HomeViewModel::class.java)
    }

    private lateinit var mContext: OtherUserTraitsActivity
    /**
     * Id of the profile being shown, sent as user_id in the details, remove and report requests;
     * it stays empty until init reads the intent extra.
     */
    private var requestId: String = ""

    private lateinit var reportRemoveConnectionPopup: PopupWindow
    private lateinit var removeConnectionDialog: Dialog
    private lateinit var reportConnectionDialog: Dialog
    private lateinit var etReportReason: EditText

    private var userImage: String = ""

    /**
     * A string flag rather than a Boolean: "1" when opened from AllConnections, otherwise "0". It
     * is handed to the adapter as is.
     */
    private var isAllConnection:String = "0"

    override fun getContentId(): Int {
        return R.layout.activity_other_user_traits_details
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init uses synthetic view references such as iv_left, so it must run after
        // super.onCreate.
        init()
    }

    fun init() {

        mContext = this
        iv_left.setOnClickListener(this)
        iv_right_menu.setImageResource(R.mipmap.more)
        iv_right_menu.setOnClickListener(this)

        if (intent != null) {
            requestId = intent.getStringExtra("requestId")
            // Coming from AllConnections hides the remove/report menu; any other "from" value
            // shows it.
            if (intent.getStringExtra("from").equals("AllConnections")) {
                iv_right_menu.visibility = View.GONE
                isAllConnection = "1"
            } else {
                iv_right_menu.visibility = View.VISIBLE
                isAllConnection = "0"
            }
        }

    }

    //Report Connection
    private fun reportApi() {
        // Checks are ordered: network first, then a reason that is not blank after trimming. Only
        // when both pass is the request sent.
        if (!mValidationClass.isNetworkConnected()) {
            showAlerterRed(resources.getString(R.string.no_internet))
        } else if (mValidationClass.checkStringNull(etReportReason.text.toString().trim())) {
            showAlerterRed(resources.getString(R.string.error_reason_toreport))
        } else {
            val params = HashMap<String, String>()
            params["user_id"] = requestId
            params["reason"] = etReportReason.text.toString().trim()
            viewModel.reportConnection(this, true, params)
            // Observing again on every call does not stack callbacks, because LiveData ignores
            // re-adding the same observer with the same owner.
            viewModel.mResponse.observe(this, this)
        }
    }

    //Connection Details Api
    private fun connectionDetailsAPI() {
        // The only check is network; requestId is not validated here, unlike removeConnectionApi.
        if (isValid()) {
            val params = HashMap<String, String>()
            params["user_id"] = requestId
            viewModel.connectionDetailsAPI(this, true, params)
            viewModel.mResponse.observe(this, this)
        }
    }

    //Remove Connection
    private fun removeConnectionApi() {
        if (!mValidationClass.isNetworkConnected()) {
            showAlerterRed(resources.getString(R.string.no_internet))
        } else if (mValidationClass.checkStringNull(requestId)) {
            showAlerterRed(resources.getString(R.string.error_user_id))
        } else {
            val params = HashMap<String, String>()
            params["user_id"] = requestId
            viewModel.removeConnection(this, true, params)
            viewModel.mResponse.observe(this, this)
        }
    }

    /**
     * Returns false only when there is no network, and shows the alert itself as a side effect.
     */
    private fun isValid(): Boolean {
        var valid = true
        if (!mValidationClass.isNetworkConnected()) {
            valid = false
            showAlerterRed(resources.getString(R.string.no_internet))
        }
        return valid
    }

    //Remove Report Connection Popup
    fun reportRemoveConnectionPopupMethod(anchorview: View) {
        val layout = layoutInflater.inflate(R.layout.remove_report_connection_menu_popup, null)

        anchorview.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        // A new popup is built on every menu tap, replacing the previous one held in this field.
        reportRemoveConnectionPopup = PopupWindow(anchorview.context)
        reportRemoveConnectionPopup.contentView = layout
        reportRemoveConnectionPopup.width = WindowManager.LayoutParams.WRAP_CONTENT
        reportRemoveConnectionPopup.height = WindowManager.LayoutParams.WRAP_CONTENT
        reportRemoveConnectionPopup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        reportRemoveConnectionPopup.isOutsideTouchable = true
        // The showAsDropDown overload with a gravity argument needs KitKat, so on older versions
        // the menu never appears. The -350 x offset moves it left of the anchor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            reportRemoveConnectionPopup.showAsDropDown(anchorview, -350, 0, 5)
        }

        // Each option dismisses the popup before opening its dialog, so the two never stay on
        // screen together.
        layout.tv_remove_connection.setOnClickListener {
            reportRemoveConnectionPopup.dismiss()
            removeConnectionDialogMethod()
        }

        layout.tv_report_user.setOnClickListener {
            reportRemoveConnectionPopup.dismiss()
            reportConnectionDialogMethod()
        }
        reportRemoveConnectionPopup.isFocusable = true
    }

    //Other user traits adapter
    fun setOtherUserTraitsAdapter(traitList: ArrayList<ConnectionDetailsResponse.Post>) {
        // A fresh adapter and layout manager are set on each successful details reply, replacing
        // whatever list was shown before.
        val adapter = OtherUserTraitsAdapter(mContext, traitList,isAllConnection,this)
        val llManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        rv_other_user_traits.layoutManager = llManager
        rv_other_user_traits.adapter = adapter
    }

    //Remove Connection Dialog
    fun removeConnectionDialogMethod() {
        removeConnectionDialog = Dialog(mContext, R.style.Theme_Dialog)
        removeConnectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        removeConnectionDialog.setContentView(R.layout.remove_connection_alert)
        removeConnectionDialog.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        removeConnectionDialog.setCancelable(true)
        // Back cancels the dialog, but a tap outside it does not.
        removeConnectionDialog.setCanceledOnTouchOutside(false)
        removeConnectionDialog.window!!.setGravity(Gravity.CENTER)
        removeConnectionDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        removeConnectionDialog.findViewById<AvenirRegularTextView>(R.id.btn_remove_connection_no)
                .setOnClickListener {
                    removeConnectionDialog.dismiss()
                }

        removeConnectionDialog.findViewById<AvenirRegularTextView>(R.id.btn_remove_connection_yes)
                .setOnClickListener {
                    removeConnectionDialog.dismiss()
                    // The result arrives later in onChanged, which finishes the activity when the
                    // server reports success.
                    removeConnectionApi()
                }
        removeConnectionDialog.show()
    }

    //Report Connection Dialog
    fun reportConnectionDialogMethod() {
        reportConnectionDialog = Dialog(mContext, R.style.Theme_Dialog)
        reportConnectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        reportConnectionDialog.setContentView(R.layout.report_connection_alert)
        // etReportReason is bound only here, so reportApi can run only after this dialog has been
        // built.
        etReportReason = reportConnectionDialog.findViewById(R.id.et_report_reason)
        reportConnectionDialog.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        reportConnectionDialog.setCancelable(true)
        reportConnectionDialog.setCanceledOnTouchOutside(false)
        reportConnectionDialog.window!!.setGravity(Gravity.CENTER)
        reportConnectionDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        reportConnectionDialog.findViewById<AvenirRegularTextView>(R.id.btn_report_cancel)
                .setOnClickListener {
                    reportConnectionDialog.dismiss()
                }

        reportConnectionDialog.findViewById<AvenirRegularTextView>(R.id.btn_report_send)
                .setOnClickListener {
                    // reportApi reads the reason before the dismiss. The dialog closes even when
                    // validation fails, so after a blank reason the user must reopen it.
                    reportApi()
                    reportConnectionDialog.dismiss()
                }
        reportConnectionDialog.show()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the rating screen, so the profile and
        // traits are reloaded each time.
        connectionDetailsAPI()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_left -> {
                onLeftIconClick()
            }
            R.id.iv_right_menu -> {
                reportRemoveConnectionPopupMethod(iv_right_menu)
            }
        }
    }

    override fun onChanged(observable: RestObservable?) {
        // The three data types are mutually exclusive, so at most one of the branches below
        // handles a given reply.
        if (observable!!.status == Status.SUCCESS) {
            if (observable.data is ReportConnectionResponse) {
                val reportConnectionResponse = observable.data

                val code = reportConnectionResponse.code

                // Any code other than Constants.success_code shows the server's message as an
                // error instead.
                if (code!! == Constants.success_code) {

                    val message = reportConnectionResponse.message

                    showSuccessToast(mContext, message!!)

                } else {
                    CommonMethods.AlertErrorMessage(mContext, reportConnectionResponse.message)
                }

            }

            if (observable.data is RemoveConnectionResponse) {
                val removeConnectionResponse = observable.data

                val code = removeConnectionResponse.code

                if (code!! == Constants.success_code) {

                    val message = removeConnectionResponse.message

                    showSuccessToast(mContext, message!!)
                    // A successful removal closes the screen.
                    finish()

                } else {
                    CommonMethods.AlertErrorMessage(mContext, removeConnectionResponse.message)
                }

            }

            if (observable.data is ConnectionDetailsResponse) {
                val connectionDetailsResponse = observable.data

                val code = connectionDetailsResponse.code
                if (code!! == Constants.success_code) {
                    val message = connectionDetailsResponse.message
                    // The success toast also appears on each details reload, that is, on every
                    // resume.
                    showSuccessToast(mContext, message!!)

                    // The image URL is kept so gotoRateTrait can forward it, since the ImageView
                    // cannot return its source; a user with no image gives "".
                    userImage = connectionDetailsResponse.body!!.imageName ?: ""
                    Glide.with(mContext).load(connectionDetailsResponse.body!!.imageName)
                            .error(R.mipmap.pelnevex_user_place)
                            .into(iv_user_pic)
                    tv_username.text = connectionDetailsResponse.body!!.name
                    // Possessive heading: a name "Ana" becomes "Ana's".
                    tv_name.text = connectionDetailsResponse.body!!.name + "'s"
                    tv_age.text = connectionDetailsResponse.body!!.age
                    tv_user_email.text = connectionDetailsResponse.body!!.email
                    tv_location.text = connectionDetailsResponse.body!!.country
                    tv_user_bio.text = connectionDetailsResponse.body!!.bio

                    // An empty posts list shows tv_no_my_traits and hides the list; otherwise the
                    // reverse happens and the adapter is rebuilt.
                    if (connectionDetailsResponse.body!!.posts!!.size == 0) {

                        tv_no_my_traits.visibility = View.VISIBLE
                        rv_other_user_traits.visibility = View.GONE

                    } else {
                        tv_no_my_traits.visibility = View.GONE
                        rv_other_user_traits.visibility = View.VISIBLE


                        setOtherUserTraitsAdapter(connectionDetailsResponse.body!!.posts!!)
                    }

                } else {
                    CommonMethods.AlertErrorMessage(mContext, connectionDetailsResponse.message)
                }

            }
        } else if (observable.status === Status.ERROR) {
            // On error the data field carries the message when present; otherwise the error's
            // string form is shown.
            if (observable.data != null) {
                showAlerterRed(observable.data as String)
            } else {
                showAlerterRed(observable.error!!.toString())
            }
        } else if (observable.status === Status.LOADING) {

        }

    }

    /**
     * Header values are copied from the text views, so called before a details reply they carry
     * the layout's initial text. The image comes from userImage because the ImageView cannot give
     * its URL back.
     */
    fun gotoRateTrait(position: Int, id: String?, name: String?, createdDate: String?) {
        val intent = Intent(mContext, OtherUserTraitsRatingActivity::class.java)
        intent.putExtra("traitId", id)
        intent.putExtra("traitName", name)
        intent.putExtra("createdDate", createdDate)
        intent.putExtra("userName", tv_username.text.toString())
        intent.putExtra("age", tv_age.text.toString())
        intent.putExtra("country", tv_location.text.toString())
        intent.putExtra("bio", tv_user_bio.text.toString())
        intent.putExtra("email", tv_user_email.text.toString())
        intent.putExtra("image", userImage)
        startActivity(intent)
    }

}
