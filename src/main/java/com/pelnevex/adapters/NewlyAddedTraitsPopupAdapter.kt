/*
 * Lists every newly added trait in a popup and lets the user filter them by name. Taps follow the
 * same rule as the home list: isIndividual "1" opens CreateCustomTraitActivity, and any other
 * value goes to HomeFragment.validationOfAddTrait. searchNewlyTraits rebuilds the shown list from
 * templist, which keeps the list given at construction. It also toggles an empty-state view.
 */
package com.pelnevex.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelnevex.R
import com.pelnevex.activities.CreateCustomTraitActivity
import com.pelnevex.fragments.HomeFragment
import com.pelnevex.pojo.HomeListResponse

class NewlyAddedTraitsPopupAdapter(
    val context: Context?,
    internal var newlyAddedTraits: ArrayList<HomeListResponse.NewlyAdded>,
    internal var homeFragment: HomeFragment
) : RecyclerView.Adapter<NewlyAddedTraitsPopupAdapter.NewlyAddTraitHolder>(){

    /**
     * Keeps the original list reference. Searches assign a new list to newlyAddedTraits instead of
     * changing this one, so every search starts from the full set.
     */
    var templist: ArrayList<HomeListResponse.NewlyAdded> = newlyAddedTraits

    override fun onBindViewHolder(holder: NewlyAddTraitHolder, position: Int) {

        holder.bindItems(newlyAddedTraits[position])

        // Replaces the holder's empty listener on each bind. The tapped item comes from the list
        // currently shown, which may be filtered.
        holder.itemView.setOnClickListener {
            if (newlyAddedTraits[position].isIndividual.equals("1")){
                val intent = Intent(context, CreateCustomTraitActivity::class.java)
                    .putExtra("TraitName",newlyAddedTraits[position].name)
                    .putExtra("from","newlyadded")
                context!!.startActivity(intent)
            }else {
                homeFragment.validationOfAddTrait(newlyAddedTraits[position].name, newlyAddedTraits[position].id)
            }
        }
    }

    inner class NewlyAddTraitHolder(view: View) : RecyclerView.ViewHolder(view){

        fun bindItems(newlyAddedTraits: HomeListResponse.NewlyAdded) {
            itemView.findViewById<TextView>(R.id.tvTraitName).text = newlyAddedTraits.name
        }

        init {
            itemView.setOnClickListener {
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewlyAddTraitHolder {
        // Reuses the most-chosen popup card layout, and bindItems expects that layout to contain
        // tvTraitName.
        val view = LayoutInflater.from(context).inflate(R.layout.most_chosen_traits_card_popup, parent, false)
        return NewlyAddTraitHolder(view)
    }

    /**
     * There is no cap here, unlike the home adapter, so after a search this equals the number of
     * matches.
     */
    override fun getItemCount(): Int {
        return newlyAddedTraits.size
    }

    fun searchNewlyTraits(charText: String, noTrait: LinearLayout) {

        val charText1 = charText.toLowerCase()
        val list = ArrayList<HomeListResponse.NewlyAdded>()
        // An empty query restores the full list.
        if (charText1.length == 0) {

            list.addAll(templist)
        } else {
            for (listData in templist) {

                // Matches a substring without regard to case, so the query "cal" matches "Calm"
                // and "Vocal" but not "Clam".
                if (listData.name.toLowerCase().contains(charText1.toLowerCase())) {

                    list.add(listData)
                }
            }
        }

        // Swaps in the filtered list and redraws the whole RecyclerView.
        newlyAddedTraits = list
        notifyDataSetChanged()

        // noTrait is shown only when no name matches the query.
        if (list.isEmpty()) {
            noTrait.visibility = View.VISIBLE
        } else {
            noTrait.visibility = View.GONE
        }
    }
}
