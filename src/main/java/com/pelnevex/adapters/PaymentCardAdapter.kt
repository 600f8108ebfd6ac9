/*
 * Shows saved payment cards in a RecyclerView, filling each row from one GetCardListResponse.Body.
 * Each holder finds its views once when it is created, and bindItems then fills them for the card
 * at that position. Only the row flagged as the selected card gets its number, holder name and
 * expiry text, and every other row is bound with empty text.
 */
package com.pelnevex.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.pelnevex.R
import com.pelnevex.activities.PaymentCardsListActivity
import com.pelnevex.pojo.GetCardListResponse

class PaymentCardAdapter(
        val context: Context?,
        internal var getCardList: ArrayList<GetCardListResponse.Body>,
        internal var paymentCardsListActivity: PaymentCardsListActivity
) : androidx.recyclerview.widget.RecyclerView.Adapter<PaymentCardAdapter.PaymentCardHolder>(){

    override fun onBindViewHolder(holder: PaymentCardHolder, position: Int) {
        // Rows read straight from the list passed in, and getItemCount follows its size, so
        // whoever changes that list must tell the adapter.
        val cardList: GetCardListResponse.Body = getCardList[position]
        holder.bindItems(cardList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentCardHolder {
        // Passing the parent with false gives the row the RecyclerView's layout params but leaves
        // attaching the row to the RecyclerView itself.
        val view : View = LayoutInflater.from(context).inflate(R.layout.payment_card,parent,false)
        return PaymentCardHolder(view)
    }

    override fun getItemCount(): Int {
        return getCardList.size
    }

    inner class PaymentCardHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view){

        val tvCardName: TextView
        val tvExpiry_date: TextView
        val tvCardNumber : TextView
        /**
         * bindItems never writes this field, so whatever text it holds stays with the holder when
         * it is rebound to another card.
         */
        val etCvv : EditText

        init {
            tvCardName = itemView.findViewById(R.id.tv_card_name) as TextView
            tvCardNumber = itemView.findViewById(R.id.tv_card_number) as TextView
            tvExpiry_date = itemView.findViewById(R.id.tv_expiry_date) as TextView
            etCvv = itemView.findViewById(R.id.et_cvv) as EditText
            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                }
            })
        }
        fun bindItems(getCardList: GetCardListResponse.Body) {
            // Texts are written only for the card whose selectedCard equals "1". Any other row is
            // cleared, so a recycled row shows no other card's details.
            if(getCardList.selectedCard.equals("1")){
                tvCardNumber.text = getCardList.cardNumber
                tvCardName.text = getCardList.cardholdername
                // The month and year are joined with a slash after "Expires " exactly as the
                // fields hold them, with no padding or formatting.
                tvExpiry_date.text = "Expires "+getCardList.cardExpiryMonth+"/"+getCardList.cardExpiryYear
            }else{
                tvCardNumber.text = ""
                tvCardName.text = ""
                tvExpiry_date.text = ""
            }
        }
    }
}
