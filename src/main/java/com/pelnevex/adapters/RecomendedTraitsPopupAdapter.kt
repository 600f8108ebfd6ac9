/*
 * Shows recommended traits in a popup list and lets the user filter them by name. recomendedTrait
 * holds the rows currently displayed, while templist keeps the list passed to the constructor.
 * searchRecomendedTrait rebuilds the displayed list from templist and refreshes the view. Tapping
 * a row either opens CreateCustomTraitActivity or passes the trait's name and id to the
 * HomeFragment, depending on the trait's isIndividual value.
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

class RecomendedTraitsPopupAdapter(val context: Context?, internal var recomendedTrait : ArrayList<HomeListResponse.RecomendedTrait>,
                                   internal var homeFragment: HomeFragment)
    : RecyclerView.Adapter<RecomendedTraitsPopupAdapter.RecomendedTraitHolder>() {
    // Full, unfiltered list used as the source for searching
    var templist =recomendedTrait
    override fun onBindViewHolder(holder: RecomendedTraitHolder, position: Int) {
        val mostChosenTraits=recomendedTrait[position]
        holder.bindItems(mostChosenTraits)


        // This listener is set on every bind and replaces the empty one from the holder's init.
        // The trait is read from recomendedTrait at click time, using the bound position.
        holder.itemView.setOnClickListener {
            // Only the exact string "1" opens the custom-trait screen, sending the trait name and
            // "Recommended" as its origin. Any other value goes to the fragment's validation.
            // context!! throws if the adapter was built with a null context.
            if(recomendedTrait[position].isIndividual.equals("1")){
                val i=Intent(context, CreateCustomTraitActivity::class.java)
                i.putExtra("TraitName",recomendedTrait.get(position).name)
                i.putExtra("from","Recommended")
                context!!.startActivity(i)
            }else{
                homeFragment.validationOfAddTrait(recomendedTrait.get(position).name,recomendedTrait.get(position).id)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecomendedTraitHolder {
        val inflatedView = LayoutInflater.from(context).inflate(R.layout.recommended_traits_card, parent, false)
        return RecomendedTraitHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return recomendedTrait.size
    }

inner class RecomendedTraitHolder(v: View) : RecyclerView.ViewHolder(v) {

        init {
            v.setOnClickListener { }
        }

        fun bindItems(mostChosenTraits: HomeListResponse.RecomendedTrait) {
            // The TextView is looked up again on every bind instead of being stored in the holder.
            val mostChosenTraitsName = itemView.findViewById<View>(R.id.tv_trait_name) as TextView
            mostChosenTraitsName.text = mostChosenTraits.name
        }

    }

    /**
     * Matching is a case-insensitive substring test. With templist names Calm and Kind, the query
     * "KI" becomes "ki" and keeps only Kind. An empty query restores every item.
     */
    fun searchRecomendedTrait( charText: String,  noTrait:LinearLayout) {
        var charText = charText
        charText = charText.toLowerCase()
        val arraylist = ArrayList<HomeListResponse.RecomendedTrait>()

        if (charText.length == 0) {
            arraylist.addAll(templist)
        } else {
            for (homeTraitsItem in templist) {
                if (homeTraitsItem.name.toLowerCase().contains(charText.toLowerCase())) {
                    arraylist.add(homeTraitsItem!!)
                }
            }
        }
        // Assigning a new list leaves templist untouched, so later searches still filter the full
        // set rather than the previous result.
        recomendedTrait=arraylist
        notifyDataSetChanged()
        // noTrait is shown only when the filter leaves no rows, and hidden otherwise.
        if (recomendedTrait.isEmpty()) {
            noTrait.visibility = View.VISIBLE
        }else{
            noTrait.visibility = View.GONE
        }
    }



}
