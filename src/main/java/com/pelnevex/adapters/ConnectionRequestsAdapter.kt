/*
 * Each row's image loads with a user placeholder shown when loading fails. A tap passes the
 * request's id and the requester's profile fields to OtherUserDetailsActivity as extras. The list
 * is held by reference, so the activity's refills show after it sets a new adapter.
 */
package com.pelnevex.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelnevex.R
import com.pelnevex.activities.OtherUserDetailsActivity
import com.pelnevex.pojo.GetConnectionRequestsListResponse

/**
 * One row per connection request; a tap opens the requester's details, where it is accepted or declined.
 */
class ConnectionRequestsAdapter(val context: Context, internal var requestsList: ArrayList<GetConnectionRequestsListResponse.Body>) :
        RecyclerView.Adapter<ConnectionRequestsAdapter.RequestHolder>() {

    override fun onBindViewHolder(holder: RequestHolder, position: Int) {
        holder.bindItems(requestsList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RequestHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.connection_request_card, parent, false)
        return RequestHolder(v)
    }

    override fun getItemCount() = requestsList.size

    /**
     * Views are looked up once per holder and reused for each row it binds.
     */
    inner class RequestHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvName: TextView = itemView.findViewById(R.id.tv_name)
        var ivUserPic: ImageView = itemView.findViewById(R.id.iv_user_pic)

        /**
         * The click listener is set again on each bind, so a reused holder opens the request it
         * currently shows.
         */
        fun bindItems(request: GetConnectionRequestsListResponse.Body) {
            tvName.text = request.name
            Glide.with(context).load(request.imageName).error(R.mipmap.ic_user_place).into(ivUserPic)

            itemView.setOnClickListener {
                val intent = Intent(context, OtherUserDetailsActivity::class.java)
                intent.putExtra("requestId", request.id)
                intent.putExtra("userId", request.userId)
                intent.putExtra("image", request.imageName)
                intent.putExtra("name", request.name)
                intent.putExtra("age", request.age)
                intent.putExtra("country", request.country)
                intent.putExtra("email", request.email)
                intent.putExtra("bio", request.bio)
                // The details screen is told "Accept" only when isAccepted is 1; any other value
                // sends "NotAccept".
                intent.putExtra("from", if (request.isAccepted == 1) "Accept" else "NotAccept")
                context.startActivity(intent)
            }
        }
    }
}
