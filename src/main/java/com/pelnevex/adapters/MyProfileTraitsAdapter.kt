/*
 * Shows a user's traits as cards in a RecyclerView, one card per entry in myTraitsList.
 * onCreateViewHolder inflates the card and the holder looks up its views once. onBindViewHolder
 * then calls bindItems for the progress or badge and fills in the text fields. Tapping the menu
 * icon hands the trait to MyProfileActivity for its edit/remove popup. Tapping the info area opens
 * TraitDetailsActivity with the trait's values as extras.
 */
package com.pelnevex.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.github.lzyzsd.circleprogress.DonutProgress
import com.pelnevex.R
import com.pelnevex.activities.MyProfileActivity
import com.pelnevex.activities.TraitDetailsActivity
import com.pelnevex.pojo.GetMyTraitsPostListResponse
import com.pelnevex.utils.others.CommonMethods

import java.util.ArrayList

/**
 * Holds myTraitsList by reference, so anyone who changes that list must notify the adapter.
 * Binding dereferences context with !!, so it must not be null.
 */
class MyProfileTraitsAdapter(
    val context: Context?,
    internal var myTraitsList: ArrayList<GetMyTraitsPostListResponse.Body>,
    internal var myProfileActivity: MyProfileActivity
) :
    RecyclerView.Adapter<MyProfileTraitsAdapter.MyProfileTraitsHolder>() {

    /**
     * Both click listeners capture the position from this bind, so rows have to be rebound after
     * items are added, removed or moved.
     */
    override fun onBindViewHolder(holder: MyProfileTraitsHolder, position: Int) {
        holder.bindItems(myTraitsList[position])

        holder.tvTraitName.text = myTraitsList[position].trait.name
        holder.tvAvgRating.text = myTraitsList[position].averageRating.toString()
        holder.tvTotalRating.text = myTraitsList[position].ratingCount.toInt().toString()

        // Builds the created-on prefix plus the date from createdAt, as in "<created_on> <date>",
        // and the same text is passed on below as createdOn.
        holder.tvCreatedDate.text =
            context!!.getString(R.string.created_on) + " " + CommonMethods.convertTimeStampToDate(
                myTraitsList[position].createdAt.toLong()
            )

        // Passes the trimmed name shown on screen, together with the trait id and isIndividual, so
        // the activity can target this row by position.
        holder.ivTraitsMenu.setOnClickListener {
            myProfileActivity.editRemoveTraitPopupMethod(
                holder.ivTraitsMenu, position, holder.tvTraitName.text.toString().trim(),
                myTraitsList[position].trait.id, myTraitsList[position].trait.isIndividual
            )
        }

        // Most values are sent as strings, and the connection count is converted to an Int first.
        // "reviews" carries only the size of the reviews list, and "from" tells the details screen
        // which list opened it.
        holder.rlTraitInfo.setOnClickListener {
            val intent = Intent(context, TraitDetailsActivity::class.java)
            // Name and created date are read back from the views, so they match exactly what the
            // card shows, prefix included.
            intent.putExtra("traitName", holder.tvTraitName.text)
            intent.putExtra("createdOn", holder.tvCreatedDate.text)
            intent.putExtra("traitId", myTraitsList[position].trait.id)
            intent.putExtra("isIndividual", myTraitsList[position].trait.isIndividual)
            intent.putExtra("averageRating", myTraitsList[position].averageRating.toString())
            intent.putExtra("connectionsCount", myTraitsList[position].connectionsCount.toInt().toString())
            intent.putExtra("reviews", myTraitsList[position].reviews.size.toString())
            intent.putExtra("ratingPercentage", myTraitsList[position].percantage.toString())
            intent.putExtra("from", "MyProfileTraits")
            context!!.startActivity(intent)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyProfileTraitsHolder {
        return MyProfileTraitsHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.my_profile_traits_card, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return myTraitsList.size
    }

    /**
     * An inner class, so it can reach the adapter's members. Its empty itemView click listener
     * does nothing.
     */
    inner class MyProfileTraitsHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            itemView.setOnClickListener { view ->

            }
        }

        /**
         * Each findViewById result is cast directly, so the card layout must contain every one of
         * these ids with a matching view type.
         */
        val tvTraitName = itemView.findViewById(R.id.tvTraitName) as TextView
        val tvAvgRating = itemView.findViewById(R.id.tvAvgRating) as TextView
        val tvTotalRating = itemView.findViewById(R.id.tv_total_ratings) as TextView
        val tvCreatedDate = itemView.findViewById(R.id.tvCreatedDate) as TextView
        val tvProgress = itemView.findViewById(R.id.tv_progress) as TextView
        val ivTraitsMenu = itemView.findViewById(R.id.iv_my_profile_traits_menu) as ImageView
        val rlTraitInfo = itemView.findViewById(R.id.rl_trait_info) as RelativeLayout
        val arcProgress = itemView.findViewById(R.id.donut_progress) as DonutProgress


        /**
         * The donut gets the percentage cut to an Int, while the badge ranges compare the full
         * Double value.
         */
        fun bindItems(myTraitsList: GetMyTraitsPostListResponse.Body) {
            arcProgress.setProgress(myTraitsList.percantage.toInt())
            // Ranges are open at both ends: 80 or 85.5 gives Silver, 86 gives Golden, 96 or 100
            // gives Platinum. A value of exactly 75, or 101 and above, falls through to the donut.
            when {
                myTraitsList.percantage.toDouble() > 75  &&  myTraitsList.percantage.toDouble() < 86 -> {
                    tvProgress.text = "Silver Badge"
                    tvProgress.setBackgroundColor(Color.TRANSPARENT)
                    tvProgress.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.badge_1, 0, 0)
                    tvProgress.visibility = View.VISIBLE
                    arcProgress.visibility = View.GONE
                }

                myTraitsList.percantage.toDouble() > 85  &&  myTraitsList.percantage.toDouble() < 96 -> {
                    tvProgress.text = "Golden Badge"
                    tvProgress.setBackgroundColor(Color.TRANSPARENT)
                    tvProgress.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.badge_2, 0, 0)
                    tvProgress.visibility = View.VISIBLE
                    arcProgress.visibility = View.GONE
                }

                myTraitsList.percantage.toDouble() > 95  &&  myTraitsList.percantage.toDouble() < 101 -> {
                    tvProgress.text = "Platinum Badge"
                    tvProgress.setBackgroundColor(Color.TRANSPARENT)
                    tvProgress.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.badge_3, 0, 0)
                    tvProgress.visibility = View.VISIBLE
                    arcProgress.visibility = View.GONE
                }
                else -> {
                    // Both views are set in every branch, so a recycled card never keeps the badge
                    // or donut from the row it showed before.
                    tvProgress.visibility = View.GONE
                    arcProgress.visibility = View.VISIBLE
                }
            }
        }
    }
}
