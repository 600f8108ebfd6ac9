/*
 * Shows home wall activity entries, each with a name, an avatar, a relative time and a message,
 * and opens a screen chosen by the entry's type string when a row is tapped. templist keeps the
 * list given at construction. searchWallActivities builds each filtered list from templist and
 * only ever reassigns userHomeActivitList. So an empty query can always bring back the full set,
 * and repeated searches do not narrow an already filtered result. context is force-unwrapped when
 * binding images and starting activities, so it must be non-null.
 */
package com.pelnevex.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelnevex.R
import com.pelnevex.activities.ConnectionRequestsActivity
import com.pelnevex.activities.ConnectionsActivity
import com.pelnevex.activities.MainActivity
import com.pelnevex.activities.OtherUserTraitsActivity
import com.pelnevex.activities.TraitsActivity
import com.pelnevex.fragments.HomeFragment
import com.pelnevex.pojo.HomeListResponse
import com.pelnevex.utils.others.CommonMethods
import java.util.Locale

class WallActivitiesPopupAdapter(
    val context: Context?,
    internal var userHomeActivitList: ArrayList<HomeListResponse.UserHomeActivity>,
    internal var homeFragment: HomeFragment
) : RecyclerView.Adapter<WallActivitiesPopupAdapter.NewlyAddTraitHolder>() {

    /**
     * Starts as the same list object as userHomeActivitList; it stays the full source list because
     * searches assign new lists to userHomeActivitList instead.
     */
    var templist: ArrayList<HomeListResponse.UserHomeActivity> = userHomeActivitList

    override fun onBindViewHolder(
        holder: WallActivitiesPopupAdapter.NewlyAddTraitHolder,
        position: Int
    ) {
        holder.bindItems(
            userHomeActivitList[position]
        )
        // Type matches are exact and case-sensitive. "trait_added" opens OtherUserTraitsActivity
        // with the user's id as requestId, and both connection types pass from=homeActivities.
        // "Review" opens TraitsActivity with no extras, and any other type, such as "review",
        // falls through to MainActivity.
        holder.itemView.setOnClickListener {

            if (userHomeActivitList[position].type == "trait_added") {
                val intent = Intent(context, OtherUserTraitsActivity::class.java)
                intent.putExtra("requestId", userHomeActivitList[position].user.id)
                intent.putExtra("from", "homeActivities")
                context!!.startActivity(intent)
            } else if (userHomeActivitList[position].type == "connection_request_accepted") {
                val intent = Intent(context, ConnectionsActivity::class.java)
                intent.putExtra("from", "homeActivities")
                context!!.startActivity(intent)
            } else if (userHomeActivitList[position].type == "connection_request_received") {
                val intent = Intent(context, ConnectionRequestsActivity::class.java)
                intent.putExtra("from", "homeActivities")
                context!!.startActivity(intent)
            } else if (userHomeActivitList[position].type == "Review") {
                val intent = Intent(context, TraitsActivity::class.java)
                context!!.startActivity(intent)
            } else {
                val intent = Intent(context, MainActivity::class.java)
                context!!.startActivity(intent)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): WallActivitiesPopupAdapter.NewlyAddTraitHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.home_card, parent, false)
        return NewlyAddTraitHolder(view)
    }

    override fun getItemCount(): Int {
        return userHomeActivitList.size
    }

    inner class NewlyAddTraitHolder(view: View) : RecyclerView.ViewHolder(view) {

        val tvMsg: TextView = itemView.findViewById<View>(R.id.tv_msg) as TextView

        init {
            // No-op listener; the real one is set in onBindViewHolder
            itemView.setOnClickListener {
            }
        }

        /**
         * The views are looked up on every bind rather than kept as holder fields like tvMsg.
         */
        fun bindItems(activitiesList: HomeListResponse.UserHomeActivity) {

            val tvName = itemView.findViewById<View>(R.id.tv_name) as TextView
            val ivUser = itemView.findViewById<View>(R.id.iv_user_pic) as ImageView
            val tvTime = itemView.findViewById<View>(R.id.tv_time) as TextView
            val llHomeActivitiesCard =
                itemView.findViewById<View>(R.id.ll_home_activities_card) as LinearLayout

            // Review entries show a fixed "Anonymous" name and a star icon and load no user image;
            // other entries load the user's image with Glide and fall back to ic_user_place if
            // loading fails.
            if (activitiesList.type == "Review") {
                tvName.text = "Anonymous"
                ivUser.setImageResource(R.mipmap.green_star1)
            } else {
                tvName.text = activitiesList.user.name
                Glide.with(context!!).load(activitiesList.user.imageName)
                    .error(R.mipmap.ic_user_place).into(ivUser)
            }

            // createdAt is converted to a Long before CommonMethods.getNotificationTime formats
            // it.
            tvTime.text = CommonMethods.getNotificationTime(activitiesList.createdAt.toLong())
            tvMsg.text = activitiesList.text

            val lp: ViewGroup.MarginLayoutParams =
                llHomeActivitiesCard.layoutParams as ViewGroup.MarginLayoutParams
            // The margins are raw pixel values, set again on every bind, so recycled rows always
            // end up with the same spacing.
            lp.setMargins(30, 20, 30, 10)
            llHomeActivitiesCard.layoutParams = lp
        }
    }

    /**
     * The query and each user name are lowercased with the default locale, so "an" matches "Anna".
     * An empty query copies all of templist into a new list.
     */
    fun searchWallActivities(charText: String, noTrait: LinearLayout) {

        val charText_Name = charText.lowercase(Locale.getDefault())
        val list = ArrayList<HomeListResponse.UserHomeActivity>()
        if (charText_Name.isEmpty()) {
            list.addAll(templist)
        } else {
            for (v in templist) {
                if (v.user.name.lowercase(Locale.getDefault()).contains(charText_Name)) {
                    list.add(v)
                }
            }
        }
        userHomeActivitList = list
        notifyDataSetChanged()

        // noTrait is shown only when nothing matched, which can only happen for a non-empty query
        // or an empty templist.
        if (list.isEmpty()) {
            noTrait.visibility = View.VISIBLE
        } else {
            noTrait.visibility = View.GONE
        }
    }
}
