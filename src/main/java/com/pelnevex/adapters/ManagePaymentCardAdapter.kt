/*
 * Lists saved payment cards and lets the user mark one as selected by tapping its checkbox image.
 * Selection lives in each item's selectedCard string, "1" for the chosen card and "0" for the
 * rest. bindItems draws the label and checkbox from that string. Each card's menu icon passes its
 * details to ManageCardsActivity.editRemoveCardPopupMethod for editing or removal.
 */
package com.pelnevex.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevex.R
import com.pelnevex.activities.ManageCardsActivity
import com.pelnevex.pojo.GetCardListResponse

class ManagePaymentCardAdapter(
    val context: Context?,
    internal var getCardList: ArrayList<GetCardListResponse.Body>,
    internal var manageCardsActivity: ManageCardsActivity
) : RecyclerView.Adapter<ManagePaymentCardAdapter.ManagePaymentCardHolder>() {

    override fun onBindViewHolder(holder: ManagePaymentCardHolder, position: Int) {
        holder.bindItems(getCardList[position])

        // A tap resets every card to "0" and then marks only this one. For example, with three
        // cards and the second tapped the values become "0","1","0". notifyDataSetChanged rebinds
        // every row so all checkboxes redraw.
        holder.cardChkBox.setOnClickListener {
            for (i in getCardList.indices) {
                getCardList[i].selectedCard = "0"
            }
            getCardList[position].selectedCard = "1"
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ManagePaymentCardHolder {
        val inflatedView = LayoutInflater.from(context).inflate(R.layout.all_payment_card, parent, false)
        return ManagePaymentCardHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return getCardList.size
    }

    // create ViewHolder
    inner class ManagePaymentCardHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Views are looked up once when the holder is created and reused on every bind.
         */
        val tvDefaultCard = itemView.findViewById(R.id.tv_default_card) as TextView
        val tvCardName = itemView.findViewById(R.id.tv_card_name) as TextView
        val tvCardNumber = itemView.findViewById(R.id.tv_card_number) as TextView
        val tvExpiry_date = itemView.findViewById(R.id.tv_expiry_date) as TextView
        val ivPaymentCardMenu = itemView.findViewById(R.id.iv_payment_card_menu) as ImageView
        val cardChkBox = itemView.findViewById(R.id.card_chk) as ImageView

        init {

            itemView.setOnClickListener {
            }
        }

        fun bindItems(getCardList: GetCardListResponse.Body?) {

            // A null item throws here because of the non-null assertion.
            tvCardNumber.text = getCardList!!.cardNumber
            tvCardName.text = getCardList.cardholdername
            tvExpiry_date.text = "Expires " + getCardList.cardExpiryMonth + "/" + getCardList.cardExpiryYear
            // The selected card shows the default label and a ticked box. Other cards hide the
            // label, show the menu icon and show an empty box.
            if (getCardList.selectedCard == "1") {
                tvDefaultCard.visibility = View.VISIBLE
                cardChkBox.setImageResource(R.mipmap.checkbox_2_tick)
            } else {
                tvDefaultCard.visibility = View.GONE
                ivPaymentCardMenu.visibility = View.VISIBLE
                cardChkBox.setImageResource(R.mipmap.checkbox_2)
            }

            ivPaymentCardMenu.setOnClickListener {
                // adapterPosition is read when the menu is tapped, so it gives the row's position
                // at that moment rather than at bind time.
                manageCardsActivity.editRemoveCardPopupMethod(
                    ivPaymentCardMenu,
                    adapterPosition,
                    getCardList.id,
                    getCardList.cardExpiryMonth,
                    getCardList.cardExpiryYear,
                    getCardList.cardholdername,
                    getCardList.cardNumber
                )
            }

        }
    }
}
