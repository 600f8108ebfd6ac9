/*
 * Displays a list of payment history records in a RecyclerView, one payment_history_card per
 * record. The adapter inflates a holder for each visible row. On each bind it takes the record at
 * that position from paymentHistoryList and hands it to the holder, which writes the trait name,
 * amount, payment method, date and transaction id into its TextViews.
 */
package com.pelnevex.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevex.R
import com.pelnevex.activities.PaymentHistoryActivity
import com.pelnevex.pojo.PaymentHistoryListResponse
import com.pelnevex.utils.others.CommonMethods

class  PaymentHistoryAdapter(val context: Context?,internal var paymentHistoryList : ArrayList<PaymentHistoryListResponse.Body>,internal var paymentHistoryActivity: PaymentHistoryActivity)
    : RecyclerView.Adapter<PaymentHistoryAdapter.PaymentHistoryHolder>() {

    override fun onBindViewHolder(holder: PaymentHistoryHolder, position: Int) {
        val mostChosenTraits=paymentHistoryList[position]
        holder.bindItems(mostChosenTraits)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentHistoryHolder {
        val inflatedView = LayoutInflater.from(context).inflate(R.layout.payment_history_card, parent, false)
        return PaymentHistoryHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return paymentHistoryList.size
    }

    /**
     * Looks up its five TextViews once, when the holder is created, so rebinding a recycled row
     * only rewrites their text.
     */
    inner class PaymentHistoryHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvTraitName = v.findViewById<View>(R.id.tv_trait_name) as TextView
        var tvPaymentMethod = v.findViewById<View>(R.id.tv_payment_method) as TextView
        var tvTraitsAmount = v.findViewById<View>(R.id.tv_traits_amount) as TextView
        var tvTransactionId = v.findViewById<View>(R.id.tv_transaction_id) as TextView
        var tvPaymentDate = v.findViewById<View>(R.id.tv_payment_date) as TextView


        init {
            // The empty listener makes the card accept taps without doing anything.
            v.setOnClickListener { }
        }

        fun bindItems(paymentHistoryList: PaymentHistoryListResponse.Body) {
            tvTraitName.text=paymentHistoryList.trait.name
            tvTraitsAmount.text="$"+paymentHistoryList.amount
            // The label is the same for every record; nothing from the record is read for it.
            tvPaymentMethod.text="Payment Method: Card"
            // createdAt is converted to Long before CommonMethods formats it, and the result is
            // prefixed with a fixed label.
            tvPaymentDate.text="Payment: "+CommonMethods.convertTimeStampToDate(paymentHistoryList.createdAt.toLong())
            tvTransactionId.text="transactionId: "+paymentHistoryList.trasactionId
        }

    }
}
