/*
 * Shows connection records as cards in a RecyclerView and filters them by name. allConnectionsList
 * is the list on screen, and templist keeps the list given at construction, so every search runs
 * over the full set. Tapping a card opens OtherUserTraitsActivity with the record's id. The
 * request label depends on the record's isFriends, isRequestRecieved and isRequestSent flags.
 * Sending a request is passed to ConnectionsActivity.sendRequestAPI along with the label view and
 * the row position.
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
import com.sdsmdg.tastytoast.TastyToast
import com.pelnevex.R
import com.pelnevex.activities.ConnectionsActivity
import com.pelnevex.activities.OtherUserTraitsActivity
import com.pelnevex.pojo.GetAllConnectionsListResponse

class AllConnectionsAdapter(val context: Context?, allConnectionsList: ArrayList<GetAllConnectionsListResponse.Body>, connectionsActivity: ConnectionsActivity) : RecyclerView.Adapter<AllConnectionsAdapter.AllConnectionHolder>() {
    internal var allConnectionsList: ArrayList<GetAllConnectionsListResponse.Body> = allConnectionsList
    internal var connectionsActivity: ConnectionsActivity = connectionsActivity
    /**
     * filter only ever reassigns allConnectionsList and never changes templist, so an empty query
     * brings back every original record.
     */
    var templist = allConnectionsList

    override fun onBindViewHolder(holder: AllConnectionHolder, position: Int) {
        holder.bindItems(allConnectionsList[position])
        // Replaces the empty listener from init each time the holder is bound, and reads the
        // record from whichever list is on screen at bind time.
        holder.itemView.setOnClickListener {
            val i = Intent(context, OtherUserTraitsActivity::class.java)
            val id = allConnectionsList[position]
            i.putExtra("requestId", id.id)
            i.putExtra("from","AllConnections")
            context!!.startActivity(i)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AllConnectionHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.all_connections_card, parent, false)
        return AllConnectionHolder(v)
    }

    override fun getItemCount(): Int {
        return allConnectionsList.size
    }

    inner class AllConnectionHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvName: TextView = itemView.findViewById(R.id.tv_name)
        var tvPhone: TextView = itemView.findViewById(R.id.tv_phone)
        var tvEmail: TextView = itemView.findViewById(R.id.tv_email)
        var ivUserPic: ImageView = itemView.findViewById(R.id.iv_user_pic)
        var tvSendRequest: TextView = itemView.findViewById(R.id.tv_send_request)

        init {
            itemView.setOnClickListener {
            }
        }

        fun bindItems(allConnectionsList: GetAllConnectionsListResponse.Body) {
            tvName.text = allConnectionsList.name
            tvEmail.text = allConnectionsList.email
            tvPhone.text = allConnectionsList.phone
            Glide.with(context!!).load(allConnectionsList.imageName).error(R.mipmap.ic_user_place).into(ivUserPic)

            //Check already friends
            if(allConnectionsList.isFriends.equals(1)){
                // Rows for friends and rows with a received request hide the label, and these
                // checks come before the sent check.
                tvSendRequest.visibility = View.GONE
            }else if(allConnectionsList.isRequestRecieved.equals(1)){
                tvSendRequest.visibility = View.GONE
            }else{
                tvSendRequest.visibility = View.VISIBLE
                // Each visible branch sets its own click listener, so a recycled holder never
                // keeps the previous row's action.
                if(allConnectionsList.isRequestSent.equals(1)){
                    tvSendRequest.text = "Request Sent"
                    tvSendRequest.setOnClickListener {
                        TastyToast.makeText(context, "You have already sent connection request.", TastyToast.LENGTH_SHORT, TastyToast.ERROR)
                    }
                }else{
                    tvSendRequest.text = "Send Request"
                    tvSendRequest.setOnClickListener{
                        // adapterPosition is read when the label is tapped, so it reflects the
                        // row's position at that moment.
                        connectionsActivity.sendRequestAPI(tvSendRequest,adapterPosition, allConnectionsList.id)
                    }
                }
            }
        }

    }

    /**
     * Lowercases the query, then copies all of templist when it is empty, or otherwise keeps the
     * records whose lowercased name contains it. For example, "an" matches both "Dana" and "ANNA".
     * Every record's name must be non-null, or the assertion throws.
     */
    fun filter(charText: String,noConnection: RelativeLayout) {
        var charText = charText
        charText = charText.toLowerCase()
        val newList = java.util.ArrayList<GetAllConnectionsListResponse.Body>()
        if (charText.length == 0) {
            newList.addAll(templist)
        } else {
            for (wp in templist) {
                if (wp.name!!.toLowerCase().contains(charText!!.toLowerCase())
                ) {
                    newList.add(wp)
                }
            }
        }
        allConnectionsList = newList
        notifyDataSetChanged()
        // noConnection appears whenever the filtered list has no rows, including when templist
        // itself is empty.
        if (allConnectionsList.isEmpty()){
            noConnection.visibility = View.VISIBLE
        }else{
            noConnection.visibility = View.GONE
        }
    }
}
