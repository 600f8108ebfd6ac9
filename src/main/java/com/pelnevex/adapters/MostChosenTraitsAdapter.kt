/*
 * Shows at most three most-chosen traits as cards, each with the trait name. A tap opens
 * CreateCustomTraitActivity with the name and a "mostChosen" source marker when the trait's
 * isIndividual is "1". Any other value passes the name and id to the owning HomeFragment's
 * validationOfAddTrait. The adapter reads the list it was given directly, so the caller's later
 * changes to that list show up here.
 */
package com.pelnevex.adapters

import android.annotation.SuppressLint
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

class MostChosenTraitsAdapter(
    val context: Context?,
    internal var mostChosenTraits: ArrayList<HomeListResponse.MostChoosen>,
    internal var homeFragment: HomeFragment

) :
    RecyclerView.Adapter<MostChosenTraitsAdapter.MostChosenHolder>() {
    var templist = mostChosenTraits

    override fun onBindViewHolder(holder: MostChosenHolder, position: Int) {

        holder.bindItems(mostChosenTraits[position])

        holder.itemView.setOnClickListener {
            // The "1" check picks the route: individual traits go to custom creation, and the
            // fragment validates every other trait before it is added.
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
            LayoutInflater.from(context).inflate(R.layout.most_chosen_traits_card, parent, false)
        return MostChosenHolder(view)
    }

    override fun getItemCount(): Int {
        // Caps the visible rows. A list of 5 shows 3, a list of 2 shows 2, and an empty list shows
        // none.
        if(mostChosenTraits.size <=3){
            return mostChosenTraits.size
        }else{
            return 3
        }
    }

    inner class MostChosenHolder(view: View) : RecyclerView.ViewHolder(view) {
        @SuppressLint("SetTextI18n")
        fun bindItems(mostChosenTraits: HomeListResponse.MostChoosen) {
            val finalName =itemView.findViewById<View>(R.id.tvTrait) as TextView
            finalName.text=mostChosenTraits.name
        }

    }
}
