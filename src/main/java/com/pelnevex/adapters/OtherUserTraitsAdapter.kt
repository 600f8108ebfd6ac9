/*
 * Lists another user's traits, showing each trait's name and creation date. Rows can offer a "not
 * rated" link that passes the row to OtherUserTraitsActivity for rating. The link appears only
 * when isAllConnections is not "1" and the post's isRated() returns 0. Tapping the link passes the
 * position, the post id, the trait name and the shown date label to gotoRateTrait.
 */
package com.pelnevex.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevex.R
import com.pelnevex.activities.OtherUserTraitsActivity
import com.pelnevex.pojo.ConnectionDetailsResponse
import com.pelnevex.utils.others.CommonMethods

class OtherUserTraitsAdapter(
        val context: Context?,
        internal var traitList: ArrayList<ConnectionDetailsResponse.Post>,
        internal var isAllConnections: String,
        internal var otherUserTraitsActivity: OtherUserTraitsActivity
)  : RecyclerView.Adapter<OtherUserTraitsAdapter.OtherUserTraitsHolder>(){

    override fun onBindViewHolder(holder: OtherUserTraitsHolder, position: Int) {
        val traitList:ConnectionDetailsResponse.Post = traitList[position]
        holder.bindItems(traitList)
        // A new listener is set on each bind and replaces the one left on a recycled holder. It
        // keeps the position from bind time and uses it to index traitList when tapped.
        holder.tvNotRated.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                otherUserTraitsActivity.gotoRateTrait(position,this@OtherUserTraitsAdapter.traitList[position].id,
                        this@OtherUserTraitsAdapter.traitList[position].trait!!.name,
                        holder.tvCreatedDate.text.toString())
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OtherUserTraitsHolder {
        val view :View = LayoutInflater.from(context).inflate(R.layout.other_user_traits_card,parent,false)
        return OtherUserTraitsHolder(view)
    }

    override fun getItemCount(): Int {
        return traitList.size
    }


    inner class OtherUserTraitsHolder(view: View) :  RecyclerView.ViewHolder(view){

        val tvNotRated: TextView
        val tvCreatedDate: TextView

        init {
            tvNotRated = itemView.findViewById(R.id.tv_not_rated) as TextView
            tvCreatedDate = itemView.findViewById(R.id.tv_created_date) as TextView

            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {

                }
            })
        }

        fun bindItems(traitList: ConnectionDetailsResponse.Post) {
            // The trait name view is looked up again on every bind rather than being kept as a
            // holder field.
            val tvTraitName  : TextView = itemView.findViewById(R.id.tv_trait_name) as TextView
           // When isAllConnections is "1", the link is hidden whatever the post's rating state.
           if(isAllConnections == "1"){
               tvNotRated.visibility = View.GONE
           }else{
               tvNotRated.visibility = View.VISIBLE
               // isRated()!! throws on null. A value of 0 counts as unrated and shows the link,
               // and any other value hides it.
               if(traitList.isRated()!! == 0){
                   tvNotRated.visibility = View.VISIBLE
               }else{
                   tvNotRated.visibility = View.GONE
               }
           }
            tvTraitName.text = traitList.trait!!.name
            // createdAt!! throws on null; otherwise the value is turned into a Long and formatted
            // by convertTimeStampToDate.
            tvCreatedDate.text = "Created On: "+CommonMethods.convertTimeStampToDate(traitList.createdAt!!.toLong())
        }
    }
}
