/*
 * Shows notification rows in a RecyclerView and filters them by title in place. The adapter keeps
 * two lists: templist holds the full list handed in at construction, while notificationList is the
 * list rows are drawn from. searchNotification rebuilds notificationList from templist and then
 * calls notifyDataSetChanged. Each row's remove icon passes the row's adapter position and the
 * notification id back to NotificationsActivity, which carries out the removal.
 */
package com.pelnevex.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.pelnevex.R
import com.pelnevex.activities.NotificationsActivity
import com.pelnevex.pojo.NotificationListResponse
import com.pelnevex.utils.others.CommonMethods

class NotificationsAdapter(
        val context: Context?,
        internal var notificationList: ArrayList<NotificationListResponse.Body>,
        internal var notificationsActivity: NotificationsActivity
) : androidx.recyclerview.widget.RecyclerView.Adapter<NotificationsAdapter.NotificationsHolder>(){

    var templist: ArrayList<NotificationListResponse.Body> = ArrayList<NotificationListResponse.Body>()

    init {

        // This is the same list object passed to the constructor, not a copy, so any later change
        // the caller makes to that list shows up in the next search.
        this!!.templist = notificationList
    }


    override fun onBindViewHolder(holder: NotificationsHolder, position: Int) {
        // Rows bind from notificationList, so after a search each position indexes the filtered
        // list, not templist.
        val notificationList: NotificationListResponse.Body = notificationList[position]
        holder.bindItems(notificationList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationsHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.notifications_card, parent, false)
        return NotificationsHolder(view)
    }

    override fun getItemCount(): Int {
        return notificationList.size
    }

    // Filters notifications by title
    fun searchNotification(charText:String,noNotification:TextView) {
        var charText = charText
        // Both the query and each title are lowercased, so matching ignores case; for example,
        // "REV" matches a title "New review".
        charText = charText.toLowerCase()
        val list = ArrayList<NotificationListResponse.Body>()
        // An empty query restores every item from templist, so the empty-state view is shown only
        // when templist itself is empty.
        if (charText.length == 0) {
            list.addAll(templist)
        } else {
            for (connection in templist) {
                // title!! throws if any item's title is null while a non-empty query is being
                // matched.
                if (connection.title!!.toLowerCase().contains(charText)) {
                    list.add(connection)
                }
            }
        }
        // The field is pointed at a new list rather than changed in place, so templist still holds
        // the full set for the next search.
        notificationList = list
        notifyDataSetChanged()
        if (list.isEmpty()) {
            noNotification.visibility = View.VISIBLE
        } else {
            noNotification.visibility = View.GONE
        }
    }


    inner class NotificationsHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view){
        var tvName: TextView
        var ivUserPic: ImageView
        var ivRemove: ImageView
        var tvMsg: TextView
        var tvNotificationTime: TextView

        init {
            tvName = view.findViewById(R.id.tv_headline) as TextView
            ivUserPic = view.findViewById(R.id.iv_post_pic) as ImageView
            ivRemove = view.findViewById(R.id.iv_remove_alert) as ImageView
            tvMsg = view.findViewById(R.id.tv_msg) as TextView
            tvNotificationTime = view.findViewById(R.id.tv_notification_time) as TextView

        }

        fun bindItems(notificationList: NotificationListResponse.Body) {
            tvMsg.text = notificationList.text
            // Review rows hide the sender, showing a fixed name and a star icon with no image
            // load; the match on "Review" is case-sensitive.
            if(notificationList.type.equals("Review")){
                tvName.text = "Anonymous"
                ivUserPic.setImageResource(R.mipmap.green_star1)
            }else{
                tvName.text = notificationList.user.name
                // If the image load fails, Glide shows ic_user_place. context!! throws if the
                // adapter was built with a null context.
                Glide.with(context!!).load(notificationList.user.imageName).error(R.mipmap.ic_user_place).into(ivUserPic)
            }
            tvNotificationTime.text = CommonMethods.getNotificationTime(notificationList.createdAt.toLong())
            ivRemove.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // adapterPosition is read when the icon is tapped, not when the row is bound,
                    // so it gives the row's current index in the list being shown.
                    notificationsActivity.removeNotificationPopupMethod(ivRemove,adapterPosition,notificationList.id)
                }
            })
        }
    }

}
