/*
 * Shows a short preview of recommended traits, capped at three rows. Each bind writes the trait
 * name into the card and attaches a click handler. For individual traits the handler opens
 * CreateCustomTraitActivity; for all others it calls HomeFragment.validationOfAddTrait with the
 * trait's name and id.
 */
package com.pelnevex.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevex.R
import com.pelnevex.activities.CreateCustomTraitActivity
import com.pelnevex.fragments.HomeFragment
import com.pelnevex.pojo.HomeListResponse

class RecommendedTraitsAdapter(val context: Context?,
                               internal var recomendedTraitList : ArrayList<HomeListResponse.RecomendedTrait>,
                               internal var homeFragment: HomeFragment)
    : RecyclerView.Adapter<RecommendedTraitsAdapter.RecommendedTraitsHolder>() {

    override fun onBindViewHolder(holder: RecommendedTraitsHolder, position: Int) {
        val mostChosenTraits=recomendedTraitList[position]
        holder.bindItems(mostChosenTraits)


        // This listener replaces the holder's empty one. On click, the trait is fetched again from
        // the list by position rather than taken from the bound item.
        holder.itemView.setOnClickListener {
            // Only the string "1" routes to the custom-trait screen, sending the name and
            // "Recommended" as the origin. context!! throws if context is null.
            if(recomendedTraitList[position].isIndividual.equals("1")){
                val i=Intent(context, CreateCustomTraitActivity::class.java)
                i.putExtra("TraitName",recomendedTraitList.get(position).name)
                i.putExtra("from","Recommended")
                context!!.startActivity(i)
            }else{
                homeFragment.validationOfAddTrait(recomendedTraitList.get(position).name,recomendedTraitList.get(position).id)
            }
        }

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendedTraitsHolder {
        val inflatedView = LayoutInflater.from(context).inflate(R.layout.recommended_traits_card, parent, false)
        return RecommendedTraitsHolder(inflatedView)
    }

    // Shows at most three recommended traits
    override fun getItemCount(): Int {
        // With five traits the count is 3, so RecyclerView binds only positions 0 to 2 and the
        // other two are never shown. With two traits, both are shown.
        return if(recomendedTraitList.size<=3){
            recomendedTraitList.size
        }else{
            3
        }
    }

    inner class RecommendedTraitsHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Looked up once per holder, so recycled rows only get new text.
         */
        var tvTraitName = v.findViewById<View>(R.id.tv_trait_name) as TextView

        init {
            v.setOnClickListener { }
        }

        fun bindItems(recomendedTraitList: HomeListResponse.RecomendedTrait) {
            tvTraitName.text=recomendedTraitList.name

        }

    }

}
