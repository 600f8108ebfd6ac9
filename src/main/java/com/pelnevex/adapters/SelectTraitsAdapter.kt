/*
 * Shows a list of traits, each row with a name and a radio image that looks selected only when the
 * trait's isRadioSelected equals "1". Tapping a row's radio image does not change any selection
 * here; it passes the trait and then its name to SelectTraitsActivity. The activity is expected to
 * update the flags and call updateAdapter so the rows redraw. searchTrait swaps in a list the
 * caller has already filtered and shows or hides an empty-result view.
 */
package com.pelnevex.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevex.R
import com.pelnevex.activities.SelectTraitsActivity
import com.pelnevex.pojo.GetFreeTraitsListResponse

class SelectTraitsAdapter(
    val context: Context?,
    var getFreeTraitsList: ArrayList<GetFreeTraitsListResponse.Trait>,
    internal var selectTraitsActivity: SelectTraitsActivity
) :
    RecyclerView.Adapter<SelectTraitsAdapter.SelectTraitsHolder>() {


    override fun onBindViewHolder(holder: SelectTraitsHolder, position: Int) {
        holder.ivRadioButton.setOnClickListener {
            // The activity receives the whole trait first and its name second, using the position
            // this row was bound at.
            selectTraitsActivity.setClick(getFreeTraitsList[position])
            selectTraitsActivity.getTraitName(getFreeTraitsList[position].name)

        }
        // Only the exact string "1" counts as selected, and any other value shows the unselected
        // image; bindItems applies the same rule again.
        if (getFreeTraitsList[position].isRadioSelected == "1") {
            holder.ivRadioButton.setImageResource(R.mipmap.radio_selected1)
        } else {
            holder.ivRadioButton.setImageResource(R.mipmap.radio_unselected)
        }
        holder.bindItems(
            getFreeTraitsList[position]
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectTraitsHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.select_traits_card, parent, false)
        return SelectTraitsHolder(view)

    }

    override fun getItemCount(): Int {
        return getFreeTraitsList.size
    }

    inner class SelectTraitsHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTraitName: TextView = itemView.findViewById<View>(R.id.tv_trait_name) as TextView
        val ivRadioButton: ImageView = itemView.findViewById<View>(R.id.iv_radio_button) as ImageView

        fun bindItems(
            getFreeTraitsList: GetFreeTraitsListResponse.Trait
        ) {

            tvTraitName.text = getFreeTraitsList.name

            if (getFreeTraitsList.isRadioSelected == "1") {
                ivRadioButton.setImageResource(R.mipmap.radio_selected1)
            } else {
                ivRadioButton.setImageResource(R.mipmap.radio_unselected)
            }
        }


    }

    /**
     * The caller's list replaces the adapter's reference as it is, with no filtering or copying
     * here; an empty list shows noTrait and a non-empty one hides it.
     */
    fun searchTrait(nList: ArrayList<GetFreeTraitsListResponse.Trait>, noTrait: TextView) {
        getFreeTraitsList = nList
        notifyDataSetChanged()
        if (nList.isEmpty()) {
            noTrait.visibility = View.VISIBLE
        } else {
            noTrait.visibility = View.GONE
        }
    }

    /**
     * Redraws every row from the current list, for example after the activity has changed
     * isRadioSelected values.
     */
    fun updateAdapter() {
        notifyDataSetChanged()
    }
}
