/*
 * Shows the user's traits as cards in a RecyclerView, each with its name, its creation date, and
 * either a donut progress ring or a badge chosen by its percentage. Tapping the name or the date
 * opens TraitDetailsActivity with the trait's details as intent extras. The menu icon hands
 * control to TraitsActivity, which owns the edit and remove popup. filter rebuilds the shown list
 * from templist, which keeps the list given at construction, and toggles an empty-state view.
 */
package com.pelnevex.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.github.lzyzsd.circleprogress.DonutProgress
import com.pelnevex.R
import com.pelnevex.activities.TraitDetailsActivity
import com.pelnevex.activities.TraitsActivity
import com.pelnevex.pojo.GetMyTraitsPostListResponse
import com.pelnevex.utils.others.CommonMethods

class MyTraitsAdapter(val context: Context?, internal var getMyTraitsList: ArrayList<GetMyTraitsPostListResponse.Body>,
                      internal var traitsActivity: TraitsActivity)
    : RecyclerView.Adapter<MyTraitsAdapter.MyTraitsHolder>() {
    /**
     * filter assigns a new list to getMyTraitsList but never changes templist, so each search runs
     * against the full starting set rather than the last result.
     */
    var templist = getMyTraitsList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyTraitsAdapter.MyTraitsHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.my_traits_card, parent, false)
        return MyTraitsHolder(view)
    }

    /**
     * The click listeners set here use this bind's position to index getMyTraitsList, which after
     * filter holds only the matching items.
     */
    override fun onBindViewHolder(holder: MyTraitsAdapter.MyTraitsHolder, position: Int) {
        holder.bindItems(getMyTraitsList[position])
        // createdAt is converted to a Long timestamp, formatted by CommonMethods and shown after
        // the created_on string and a space.
        holder.tvCreatedDate.setText(context!!.getString(R.string.created_on) + " " + CommonMethods.convertTimeStampToDate(getMyTraitsList[position].createdAt.toLong()))
        holder.tvTraitName.setText(getMyTraitsList[position].trait.name)


        // The details screen gets the name and date as shown on the card; the counts, rating and
        // percentage are sent as strings, and "from" tells it the tap came from MyTraits.
        holder.tvTraitName.setOnClickListener {
            val intent = Intent(context, TraitDetailsActivity::class.java)
            intent.putExtra("traitName", holder.tvTraitName.text)
            intent.putExtra("createdOn", holder.tvCreatedDate.text)
            intent.putExtra("traitId", getMyTraitsList[position].trait.id)
            intent.putExtra("averageRating", getMyTraitsList[position].averageRating.toString())
            intent.putExtra("isIndividual", getMyTraitsList[position].trait.isIndividual)
            intent.putExtra("connectionsCount", getMyTraitsList[position].connectionsCount.toString())
            intent.putExtra("reviews", getMyTraitsList[position].reviews.size.toString())
            intent.putExtra("ratingPercentage", getMyTraitsList[position].percantage.toString())
            intent.putExtra("from", "MyTraits")
            context!!.startActivity(intent)
        }

        // Sends the same extras as the name listener, so tapping either text opens the same
        // details.
        holder.tvCreatedDate.setOnClickListener {
            val intent = Intent(context, TraitDetailsActivity::class.java)
            intent.putExtra("traitName", holder.tvTraitName.text)
            intent.putExtra("createdOn", holder.tvCreatedDate.text)
            intent.putExtra("traitId", getMyTraitsList[position].trait.id)
            intent.putExtra("isIndividual", getMyTraitsList[position].trait.isIndividual)

            intent.putExtra("averageRating", getMyTraitsList[position].averageRating.toString())
            intent.putExtra("connectionsCount", getMyTraitsList[position].connectionsCount.toString())
            intent.putExtra("reviews", getMyTraitsList[position].reviews.size.toString())
            intent.putExtra("ratingPercentage", getMyTraitsList[position].percantage.toString())
            intent.putExtra("from", "MyTraits")
            context!!.startActivity(intent)
        }


        // Passes the icon as the popup anchor, plus the position, the trimmed shown name, the
        // trait id and isIndividual.
        holder.ivTraitsMenu.setOnClickListener {
            traitsActivity.editRemoveTraitPopupMethod(holder.ivTraitsMenu, position, holder.tvTraitName.text.toString().trim(), getMyTraitsList[position].trait.id, getMyTraitsList[position].trait.isIndividual)
        }
    }

    override fun getItemCount(): Int {
        return getMyTraitsList.size
    }

    /**
     * Matches the query as a lowercase substring of each trait name in templist; an empty query
     * copies the whole of templist. For example "Ca" becomes "ca" and matches "Calm". The result
     * replaces getMyTraitsList, and noTrait is shown only when it is empty.
     */
    fun filter(charText: String, noTrait: LinearLayout) {
        var charText = charText
        charText = charText.toLowerCase()
        val list = ArrayList<GetMyTraitsPostListResponse.Body>()
        if (charText.length == 0) {
            list.addAll(templist)
        } else {
            for (wp in templist) {
                if (wp.trait.name.toLowerCase().contains(charText.toLowerCase())) {
                    list.add(wp)
                }
            }
        }
        getMyTraitsList = list
        notifyDataSetChanged()
        if (list.isEmpty()) {
            noTrait.visibility = View.VISIBLE
        } else {
            noTrait.visibility = View.GONE
        }
    }

    inner class MyTraitsHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCreatedDate: TextView
        val tvTraitName: TextView
        val arcProgress: DonutProgress
        val ivTraitsMenu: ImageView
        val tvProgress: TextView

        init {
            tvCreatedDate = itemView.findViewById(R.id.tvCreatedDate) as TextView
            tvTraitName = itemView.findViewById(R.id.tvTraitName) as TextView
            tvProgress = itemView.findViewById(R.id.tv_percetage) as TextView
            ivTraitsMenu = itemView.findViewById(R.id.iv_traits_menu) as ImageView
            arcProgress = itemView.findViewById(R.id.donut_progress) as DonutProgress

        }

        fun bindItems(myTraitsList: GetMyTraitsPostListResponse.Body) {
            arcProgress.setProgress(myTraitsList.percantage.toInt())
            // The first matching branch wins, so 85.5 passes both this check and the next one but
            // gets Silver. Traced: 80 gives Silver, 90 Golden, 100 Platinum, and 75 falls through
            // to the ring.
            if (myTraitsList.percantage.toDouble() > 75 && myTraitsList.percantage.toDouble() < 86) {
                tvProgress.visibility = View.VISIBLE
                arcProgress.visibility = View.GONE
                tvProgress.text = "Silver Badge"
                tvProgress.setBackgroundColor(Color.TRANSPARENT)
                tvProgress.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.badge_1, 0, 0)
            } else if (myTraitsList.percantage.toDouble() > 85 && myTraitsList.percantage.toDouble() < 96) {
                tvProgress.visibility = View.VISIBLE
                tvProgress.setBackgroundColor(Color.TRANSPARENT)

                tvProgress.text = "Golden Badge"
                tvProgress.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.badge_2, 0, 0)

                arcProgress.visibility = View.GONE
            } else if (myTraitsList.percantage.toDouble() > 95 && myTraitsList.percantage.toDouble() < 101) {
                tvProgress.visibility = View.VISIBLE
                arcProgress.visibility = View.GONE
                tvProgress.text = "Platinum Badge"
                tvProgress.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.badge_3, 0, 0)

                tvProgress.setBackgroundColor(Color.TRANSPARENT)

            } else {
                // Below the badge ranges only the ring is visible; the raw percentage text is
                // still set on the hidden label.
                tvProgress.visibility = View.GONE
                arcProgress.visibility = View.VISIBLE
                tvProgress.text = myTraitsList.percantage


            }


        }


    }
}
