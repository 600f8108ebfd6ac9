/*
 * Shows up to three newly added traits as cards, each displaying the trait name. Tapping a card
 * opens CreateCustomTraitActivity with the trait name when the item's isIndividual flag is "1".
 * Otherwise it passes the name and id to the owning HomeFragment's validationOfAddTrait.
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

class NewlyAddedTraitsAdapter(
    val context: Context?,
    internal var newlyAddedTraitList: ArrayList<HomeListResponse.NewlyAdded>,
    internal var homeFragment: HomeFragment
) :
    RecyclerView.Adapter<NewlyAddedTraitsAdapter.NewlyAddedTraitsHolder>() {

    /**
     * The click listener is set on every bind and replaces the empty one installed in the holder's
     * init. When tapped, it reads the item at the bound position from newlyAddedTraitList.
     */
    override fun onBindViewHolder(holder: NewlyAddedTraitsHolder, position: Int) {
        holder.bindItems(newlyAddedTraitList[position])
        holder.itemView.setOnClickListener {

            if (newlyAddedTraitList[position].isIndividual.equals("1")){
                val intent = Intent(context, CreateCustomTraitActivity::class.java)
                    .putExtra("TraitName",newlyAddedTraitList[position].name)
                    .putExtra("from","newlyadded")
                // Needs a non-null context, because the !! throws if the adapter was built with
                // null.
                context!!.startActivity(intent)
            }else {
                homeFragment.validationOfAddTrait(
                    newlyAddedTraitList[position].name,
                    newlyAddedTraitList[position].id
                )
            }
        }
    }

    inner class NewlyAddedTraitsHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindItems(newlyAddedList: HomeListResponse.NewlyAdded) {

            tvTraitName.text = newlyAddedList.name

        }

        /**
         * Looked up once when the holder is created, so each bindItems call only sets text.
         */
        var tvTraitName: TextView = view.findViewById(R.id.tvTraitName)

        init {

            itemView.setOnClickListener {

            }
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewlyAddedTraitsHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.newly_added_traits_card, parent, false)
        return NewlyAddedTraitsHolder(view)
    }

    /**
     * Caps the count at three, so a list of five shows its first three entries and a list of two
     * shows both.
     */
    override fun getItemCount(): Int {
        if (newlyAddedTraitList.size <= 3){
            return newlyAddedTraitList.size
        }
        return 3
    }

}
