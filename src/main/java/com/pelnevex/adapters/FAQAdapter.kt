/*
 * Shows each FAQ entry's question and answer in its own faq_card row, with one row per element of
 * faqList.
 */
package com.pelnevex.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevex.R
import com.pelnevex.activities.FAQActivity
import com.pelnevex.pojo.FaqListResponse

/**
 * mContext is used to inflate rows; the list is held by reference, so its size decides the row
 * count at each layout.
 */
class FAQAdapter(val mContext: FAQActivity, internal var faqList: ArrayList<FaqListResponse.Body>, internal var faqActivity: FAQActivity) :
        RecyclerView.Adapter<FAQAdapter.FAQHolder>() {

    override fun onBindViewHolder(holder: FAQHolder, position: Int) {
        holder.tvQuestion.text = faqList[position].question
        holder.tvAnswer.text = faqList[position].answer
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FAQHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.faq_card, parent, false)
        return FAQHolder(v)
    }

    override fun getItemCount() = faqList.size

    inner class FAQHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvQuestion: TextView = itemView.findViewById(R.id.tv_question)
        var tvAnswer: TextView = itemView.findViewById(R.id.tv_answer)
    }
}
