/*
 * Shows at most three home-feed activity entries and opens a different screen when one is tapped,
 * depending on the entry's type string. onCreateViewHolder inflates a card and
 * HomePostHolder.bindItems fills it with name, picture, relative time and message.
 * onBindViewHolder then attaches the tap routing. The adapter reads the list it was given on every
 * bind and every tap.
 */
package com.pelnevex.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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

class HomeActivitiesAdapter(
    val context: Context?,
    internal var homeActivtiesList: ArrayList<HomeListResponse.UserHomeActivity>,
    internal var homeFragment: HomeFragment
) : RecyclerView.Adapter<HomeActivitiesAdapter.HomePostHolder>() {

    override fun onBindViewHolder(holder: HomePostHolder, position: Int) {

        holder.bindItems(homeActivtiesList[position])
        // A view keeps only one click listener, so this one replaces the empty listener set in the
        // holder's init. It reads the entry at the position captured when this row was bound.
        holder.itemView.setOnClickListener {

            // Type strings are compared exactly, case included ("Review" is capitalised, the
            // others are lowercase). Any unmatched type falls through to MainActivity.
            if (homeActivtiesList[position].type == "trait_added") {
                val intent = Intent(context, OtherUserTraitsActivity::class.java)
                // The acting user's id is sent under the "requestId" key for the other user's
                // traits screen.
                intent.putExtra("requestId", homeActivtiesList[position].user.id)
                intent.putExtra("from", "homeActivities")
                context!!.startActivity(intent)

            } else if (homeActivtiesList[position].type == "connection_request_accepted") {
                val intent = Intent(context, ConnectionsActivity::class.java)
                intent.putExtra("from", "homeActivities")
                context!!.startActivity(intent)

            } else if (homeActivtiesList[position].type == "connection_request_received") {
                val intent = Intent(context, ConnectionRequestsActivity::class.java)
                intent.putExtra("from", "homeActivities")
                context!!.startActivity(intent)

            } else if (homeActivtiesList[position].type == "Review") {
                // Review entries open the current user's traits screen with no extras.
                val intent = Intent(context, TraitsActivity::class.java)
                context!!.startActivity(intent)

            } else {
                val intent = Intent(context, MainActivity::class.java)
                context!!.startActivity(intent)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomePostHolder {
        val inflatedView = LayoutInflater.from(context).inflate(R.layout.home_card, parent, false)
        return HomePostHolder(inflatedView)
    }

    /**
     * Caps the row count at three, for example 5 entries give 3 rows, 2 give 2 and an empty list
     * gives 0.
     */
    override fun getItemCount(): Int {
        if (homeActivtiesList.size <= 3) {
            return homeActivtiesList.size
        } else {
            return 3
        }
    }

    // create ViewHolder
    inner class HomePostHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvMsg: TextView

        init {
            // tv_msg is looked up once per holder, while the other views are looked up again on
            // each bind.
            tvMsg = itemView.findViewById(R.id.tv_msg) as TextView
            itemView.setOnClickListener {

            }
        }

        fun bindItems(activitiesList: HomeListResponse.UserHomeActivity) {
            val tvName = itemView.findViewById(R.id.tv_name) as TextView
            val ivUserPic = itemView.findViewById(R.id.iv_user_pic) as ImageView
            val tvTime = itemView.findViewById(R.id.tv_time) as TextView
            // Review entries hide the author, showing a fixed "Anonymous" name and a star image
            // instead of loading a user photo.
            if (activitiesList.type == "Review") {
                tvName.text = "Anonymous"
                ivUserPic.setImageResource(R.mipmap.green_star1)
            } else {
                tvName.text = activitiesList.user.name
                // If the user image fails to load, Glide shows the placeholder instead. The
                // non-null context is required here.
                Glide.with(context!!).load(activitiesList.user.imageName).error(R.mipmap.pelnevex_user_place).into(ivUserPic)
            }

            val createdAt = activitiesList.createdAt
            tvTime.text = CommonMethods.getNotificationTime(createdAt.toLong())

            tvMsg.text = activitiesList.text

        }
    }


}
