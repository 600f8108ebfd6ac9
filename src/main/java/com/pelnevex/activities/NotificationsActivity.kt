/*
 * Lists the user's notifications, filters them from a search box and removes one through a small
 * popup. onCreate requests the list, and the success reply builds a NotificationsAdapter; the
 * adapter calls removeNotificationPopupMethod with a row's position and id. Choosing remove in the
 * popup stores the position and sends the removal request. The success reply drops that row from
 * both the shown list and the full list. Both replies reach onChanged through the view model's
 * single response stream.
 */
package com.pelnevex.activities

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelnevex.R
import com.pelnevex.adapters.NotificationsAdapter
import com.pelnevex.base.BaseActivity
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.NotificationListResponse
import com.pelnevex.pojo.RemoveNotificationResponse
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.utils.others.MyApplication
import com.pelnevex.viewmodel.HomeViewModel
import kotlinx.android.synthetic.main.activity_notifications.*
import kotlinx.android.synthetic.main.remove_notification_popup.view.*

class NotificationsActivity : BaseActivity(), View.OnClickListener, Observer<RestObservable> {

    private lateinit var mContext: NotificationsActivity
    // Set on each call to removeNotificationPopupMethod, so it holds the most recently opened
    // popup.
    private lateinit var removeNotificationPopup: PopupWindow

    private val viewModel: HomeViewModel by lazy {
        ViewModelProviders.of(this).get(HomeViewModel::class.java)
    }

    var notificationList: ArrayList<NotificationListResponse.Body> = ArrayList()
    // Null until the first list arrives; the search watcher skips filtering until then.
    var notificationsAdapter: NotificationsAdapter? = null
    // Row of the notification whose removal is pending.
    private var removePosition: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this

        tv_title.text = getString(R.string.notifications)
        iv_back.setOnClickListener(mContext)

        et_notifications_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // The trimmed text goes to the adapter's search along with the empty-state label
                // it should toggle.
                notificationsAdapter?.searchNotification(s.toString().trim(), tv_no_notifications)
            }
        })

        notificationListApi()
    }

    override fun getContentId(): Int {
        return R.layout.activity_notifications
    }

    private fun notificationListApi() {
        if (MyApplication.getInstance().checkIfHasNetwork()) {
            viewModel.notificationListApi(this, true)
            viewModel.mResponse.observe(this, this)
        } else {
            showAlerterRed(getString(R.string.no_internet))
        }
    }

    //Remove Notification Popup
    fun removeNotificationPopupMethod(anchorview: ImageView, position: Int, id: String) {
        // A fresh layout and popup are built on each call, so no state carries over from an
        // earlier row.
        val layout = layoutInflater.inflate(R.layout.remove_notification_popup, null)
        removeNotificationPopup = PopupWindow(anchorview.context)
        removeNotificationPopup.contentView = layout
        removeNotificationPopup.width = WindowManager.LayoutParams.WRAP_CONTENT
        removeNotificationPopup.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The transparent background shows only the inflated layout's own shape.
        removeNotificationPopup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        removeNotificationPopup.isOutsideTouchable = true
        removeNotificationPopup.isFocusable = true
        // Placed just below the anchor icon and shifted 220 pixels to the left of its left edge.
        removeNotificationPopup.showAsDropDown(anchorview, -220, 0)

        // The popup closes first; with no network, nothing is sent and removePosition keeps its
        // old value.
        layout.tv_remove_notification.setOnClickListener {
            removeNotificationPopup.dismiss()
            if (MyApplication.getInstance().checkIfHasNetwork()) {
                removePosition = position
                val map = HashMap<String, String>()
                map["notification_id"] = id

                viewModel.removeNotificationAPI(this, true, map)
                viewModel.mResponse.observe(this, this)
            } else {
                showAlerterRed(getString(R.string.no_internet))
            }
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> onLeftIconClick()
        }
    }

    override fun onChanged(it: RestObservable?) {
        when (it!!.status) {
            Status.SUCCESS -> {
                if (it.data is NotificationListResponse) {
                    val response = it.data
                    if (response.code == Constants.success_code) {
                        notificationList.clear()
                        notificationList.addAll(response.body)

                        notificationsAdapter = NotificationsAdapter(mContext, notificationList, this)
                        rv_notifications.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
                        rv_notifications.adapter = notificationsAdapter
                        tv_no_notifications.visibility = if (notificationList.isEmpty()) View.VISIBLE else View.GONE
                    } else {
                        CommonMethods.AlertErrorMessage(mContext, response.message)
                    }
                }
                if (it.data is RemoveNotificationResponse) {
                    val response = it.data
                    if (response.code == Constants.success_code) {
                        showSuccessToast(mContext, response.message!!)
                        // The shown (possibly searched) list and the full list both lose the row.
                        val adapter = notificationsAdapter!!
                        // removeAt returns the removed element, and that same object is then
                        // removed from templist by equality.
                        val removed = adapter.notificationList.removeAt(removePosition)
                        adapter.templist.remove(removed)
                        // Later rows shift up by one, so their positions match the list again.
                        adapter.notifyItemRemoved(removePosition)
                        // Checked against the shown list, so a search left with no rows also shows
                        // the empty label.
                        tv_no_notifications.visibility = if (adapter.notificationList.isEmpty()) View.VISIBLE else View.GONE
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

            else -> {
            }
        }
    }
}
