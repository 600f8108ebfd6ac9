/*
 * Lists every most-chosen trait in a popup and lets the user narrow the list with a text search.
 * templist keeps the full list, while mostChosenTraits holds what is on screen. Each filter call
 * rebuilds the shown list from templist, so successive queries don't compound. Taps follow the
 * same two routes as the home card list: CreateCustomTraitActivity for traits whose isIndividual
 * is "1", and HomeFragment.validationOfAddTrait with the name and id for the rest.
 */
package com.pelnevex.adapters

import android.annotation.SuppressLint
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

class MostChosenTraitsPopupAdapter(
    val context: Context?,
    internal var mostChosenTraits: ArrayList<HomeListResponse.MostChoosen>,
    internal var homeFragment: HomeFragment

) :
    RecyclerView.Adapter<MostChosenTraitsPopupAdapter.MostChosenHolder>() {
    /**
     * Starts as the same list object as mostChosenTraits, not a copy. filter later swaps
     * mostChosenTraits for a fresh list, which leaves templist as the unfiltered source.
     */
    var templist = mostChosenTraits

    override fun onBindViewHolder(holder: MostChosenHolder, position: Int) {

        holder.bindItems(mostChosenTraits[position])

        holder.itemView.setOnClickListener {
            if (mostChosenTraits[position].isIndividual.equals("1")) {
                val intent = Intent(context, CreateCustomTraitActivity::class.java)
                intent.putExtra("TraitName", mostChosenTraits[position].name)
                intent.putExtra("from", "mostChosen")
                context!!.startActivity(intent)
            } else {
                homeFragment.validationOfAddTrait(
                    mostChosenTraits[position].name,
                    mostChosenTraits[position].id
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MostChosenHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.most_chosen_traits_card_popup, parent, false)
        return MostChosenHolder(view)
    }

    override fun getItemCount(): Int {
        return mostChosenTraits.size
    }

    /**
     * Matches a case-insensitive substring of the name, so the query "Ca" keeps "Caring" and
     * "Vocal". An empty query restores the whole list. noTrait is shown only when nothing matches.
     */
    fun filter(charText: String, noTrait: LinearLayout) {
        var charText = charText
        charText = charText.toLowerCase()
        val list = ArrayList<HomeListResponse.MostChoosen>()
        if (charText.length == 0) {
            list.addAll(templist)
        } else {
            for (vo in templist) {
                if (vo.name.toLowerCase()
                        .contains(charText.toLowerCase())
                ) {
                    list.add(vo)
                }
            }
        }
        mostChosenTraits = list
        // Redraws all rows because the backing list object was replaced outright.
        notifyDataSetChanged()
        if (mostChosenTraits.isEmpty()) {
            noTrait.visibility = View.VISIBLE
        } else {
            noTrait.visibility = View.GONE
        }
    }

    inner class MostChosenHolder(view: View) : RecyclerView.ViewHolder(view) {
        @SuppressLint("SetTextI18n")
        fun bindItems(mostChosenTraits: HomeListResponse.MostChoosen) {
            val finalName =itemView.findViewById<View>(R.id.tvTraitName) as TextView
                finalName.text=mostChosenTraits.name
        }

        init {
            // No-op until onBindViewHolder sets the real listener
            itemView.setOnClickListener {
            }
        }
    }
}
