/*
 * Shows a searchable list of connections in a RecyclerView, where each row is a connections_card
 * filled with name, email, phone and a Glide-loaded picture. Tapping a row or its arrow opens
 * OtherUserTraitsActivity with the entry's id as "requestId" and "myConnections" as "from".
 * templist keeps the full list, myConnectionsList holds the rows on screen, and filter rebuilds
 * the rows from templist.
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
import com.pelnevex.activities.ConnectionsActivity
import com.pelnevex.activities.OtherUserTraitsActivity
import com.pelnevex.pojo.GetMyConnectionsListResponse

class ConnectionsAdapter(val context: Context?, internal var myConnectionsList: ArrayList<GetMyConnectionsListResponse.Body>, internal var connectionsActivity: ConnectionsActivity) : RecyclerView.Adapter<ConnectionsAdapter.ConnectionHolder>()
{
    /**
     * Set in init to the same list object that was passed in, so it keeps the full set after
     * filter replaces myConnectionsList.
     */
    var templist : ArrayList<GetMyConnectionsListResponse.Body>
    /**
     * Reads the row from whichever list is current, which after filter is the filtered one.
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
     * Looks up the card's views once per holder, so bindItems only sets their contents.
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
            itemView.setOnClickListener {
            }
        }

        /**
         * Glide shows ic_user_place if the image fails to load; the arrow listener is reset on
         * every bind so it carries this entry's id.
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
     * Matches case-insensitively on name, e.g. "An" keeps "Anna" and "Joan" but drops "Bob"; an
     * empty query copies back every entry.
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
        // Getting the count and binding rows both read myConnectionsList, so the new reference
        // takes effect on notify.
        myConnectionsList = list
        this.notifyDataSetChanged()
        // Visibility follows the full list, so the placeholder shows only when there are no
        // connections at all, not when no name matches.
        if(templist.isEmpty()){
            noConnection.visibility = View.VISIBLE

        }else{
            noConnection.visibility = View.GONE

        }
    }
}
