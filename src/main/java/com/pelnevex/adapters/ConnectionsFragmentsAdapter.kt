/*
 * Backs the connections list inside ConnectionsFragment with a RecyclerView of connections_card
 * rows showing name, email, phone and a Glide-loaded photo. A tap on a row or on its right arrow
 * starts OtherUserTraitsActivity with extras "requestId" (the entry id) and "from" =
 * "myConnections". Search runs through filter, which rebuilds myConnectionsList from the untouched
 * templist and redraws.
 */
package com.pelnevex.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelnevex.R
import com.pelnevex.activities.OtherUserTraitsActivity
import com.pelnevex.fragments.ConnectionsFragment
import com.pelnevex.pojo.GetMyConnectionsListResponse

class ConnectionsFragmentsAdapter(val context: Context?, internal var myConnectionsList: ArrayList<GetMyConnectionsListResponse.Body>, internal var connectionsFragment: ConnectionsFragment) : RecyclerView.Adapter<ConnectionsFragmentsAdapter.ConnectionHolder>()
{
    /**
     * Refers to the constructor's list object; filter never writes to it, so it stays the source
     * for every search.
     */
    var templist : ArrayList<GetMyConnectionsListResponse.Body>

    /**
     * Position indexes the current, possibly filtered, list, so the id sent matches the row shown.
     */
    override fun onBindViewHolder(holder: ConnectionHolder, position: Int)
    {
        holder.bindItems(myConnectionsList.get(position))
        holder.itemView.setOnClickListener({
            val intent = Intent(context,OtherUserTraitsActivity::class.java)
            intent.putExtra("requestId",myConnectionsList.get(position).id)
            intent.putExtra("from","myConnections")
            context!!.startActivity(intent)
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConnectionHolder
    {
        val v = LayoutInflater.from(context).inflate(R.layout.connections_card, parent, false)
        return ConnectionHolder(v)
    }

    override fun getItemCount() = myConnectionsList.size

    /**
     * Caches the card's child views when created, so each rebind only writes new values.
     */
    inner class ConnectionHolder(view: View) : RecyclerView.ViewHolder(view)
    {
        var tvName : TextView
        var tvPhone : TextView
        var tvEmail : TextView
        var ivUserPic : ImageView
        var ivRightArrow : ImageView


        init
        {
            tvName = itemView.findViewById(R.id.tv_connection_name)
            tvPhone= itemView.findViewById(R.id.tv_phone)
            tvEmail = itemView.findViewById(R.id.tv_id)
            ivUserPic = itemView.findViewById(R.id.iv_profile)
            ivRightArrow = itemView.findViewById(R.id.iv_right_arrow)
        }

        /**
         * The arrow gets a fresh listener per bind, so a recycled holder opens the entry now
         * shown, not the earlier one.
         */
        fun bindItems(myConnectionsList: GetMyConnectionsListResponse.Body)
        {
            tvName.text = myConnectionsList.name
            tvEmail.text = myConnectionsList.email
            tvPhone.text= myConnectionsList.phone
            Glide.with(context!!)
                .load(myConnectionsList.imageName)
                .error(R.mipmap.ic_user_place)
                .into(ivUserPic)
            ivRightArrow.setOnClickListener ({
                val intent = Intent(context,OtherUserTraitsActivity::class.java)
                intent.putExtra("requestId",myConnectionsList.id)
                intent.putExtra("from","myConnections")
                context!!.startActivity(intent)
            })

        }
    }

   init {
       templist = myConnectionsList
   }

    /**
     * Lowercases the query and keeps entries whose lowercased name contains it, e.g. "jo" matches
     * "John" and "Marjorie"; an empty query restores all.
     */
    fun filter(charText: String, noConnection: RelativeLayout) {
        var charText = charText
        charText = charText.toLowerCase()
        var list = ArrayList<GetMyConnectionsListResponse.Body>()
        if (charText.length == 0) {
            list.addAll(templist)
        } else {
            for (wp in templist) {
                if (wp.name.toLowerCase().contains(charText.toLowerCase())) {
                    list.add(wp)
                }
            }
        }
        // Replacing the reference and then calling notifyDataSetChanged is what makes the new rows
        // appear.
        myConnectionsList = list
        this.notifyDataSetChanged()
        // The check uses templist rather than the filtered list, so a search with no matches
        // leaves the placeholder hidden.
        if(templist.isEmpty()){
            noConnection.visibility = View.VISIBLE

        }else{
            noConnection.visibility = View.GONE

        }
    }
}
