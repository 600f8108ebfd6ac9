/*
 * Fetches a payment history list when the screen opens and shows it in a vertical RecyclerView, or
 * shows a "no payment history" message when the list is empty. init sets the title and the back
 * button, then paymentHistoryListApi asks HomeViewModel.paymentHistoryList for data and registers
 * this activity as an observer of mResponse. When a response arrives, onChanged copies its body
 * into paymentHistoryList, switches visibility between the list and the empty message, and builds
 * a new adapter. A non-success code or an error status shows an alert instead.
 */
package com.pelnevex.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevex.R
import com.pelnevex.adapters.PaymentHistoryAdapter
import com.pelnevex.base.BaseActivity
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.PaymentHistoryListResponse
import com.pelnevex.utils.custom.AvenirBoldTextView
import com.pelnevex.utils.custom.AvenirSemiBoldTextView
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.utils.others.MyApplication
import com.pelnevex.viewmodel.HomeViewModel

class PaymentHistoryActivity : BaseActivity(), View.OnClickListener,
        Observer<RestObservable> {

    private lateinit var mContext: PaymentHistoryActivity

    private val viewModel: HomeViewModel by lazy {
        ViewModelProviders.of(this).get(HomeViewModel::class.java)
    }

    /**
     * One list is reused across responses: it is cleared and refilled on each successful reply,
     * then handed to the adapter.
     */
    var paymentHistoryList: ArrayList<PaymentHistoryListResponse.Body> = ArrayList()
    /**
     * Assigned only in setPaymentHistoryAdapter, which runs only when the list has entries.
     */
    lateinit var paymentHistoryAdapter: PaymentHistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun getContentId(): Int { 
        return R.layout.activity_payment_history
    }

    fun init() {
        mContext = this
        findViewById<AvenirBoldTextView>(R.id.tv_title).text = getString(R.string.payment_history)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(mContext)
        paymentHistoryListApi()
    }

    private fun paymentHistoryListApi() {
        // Without a network, no request is made and a failure message is shown, and neither the
        // list's visibility nor the empty message's visibility is changed.
        if(MyApplication.getInstance().checkIfHasNetwork()) {
            viewModel.paymentHistoryList(this, true)
            viewModel.mResponse.observe(this, this)
        }
        else{
            CommonMethods.failureMethod(mContext, getString(R.string.no_internet))
        }
    }

    /**
     * Each call creates a new adapter and layout manager that replace any earlier ones. This
     * activity is passed as the adapter's third argument.
     */
    fun setPaymentHistoryAdapter(paymentHistoryList: ArrayList<PaymentHistoryListResponse.Body>) {
        paymentHistoryAdapter = PaymentHistoryAdapter(mContext, paymentHistoryList, this)
        findViewById<RecyclerView>(R.id.rv_payment_history).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_payment_history).adapter = paymentHistoryAdapter
    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.iv_back -> onLeftIconClick()
        }
    }

    override fun onChanged(it: RestObservable) {
        if (it.status == Status.SUCCESS) {
            if(it.data is PaymentHistoryListResponse) {
                val paymentHistoryListResponse = it.data
                // For example, a body with 0 items shows the empty message and hides the list,
                // while a body with 3 items hides the message and builds the adapter over those 3
                // entries.
                if (paymentHistoryListResponse.code!! == Constants.success_code) {
                    // The success toast appears even when the returned list is empty.
                    showSuccessToast(mContext, paymentHistoryListResponse.message!!)
                    paymentHistoryList.clear()
                    paymentHistoryList.addAll(paymentHistoryListResponse.body)

                    if(paymentHistoryList.size == 0)
                    {
                        findViewById<AvenirSemiBoldTextView>(R.id.tv_no_payment_history).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rv_payment_history).visibility = View.GONE
                    }
                    else{
                        findViewById<AvenirSemiBoldTextView>(R.id.tv_no_payment_history).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rv_payment_history).visibility = View.VISIBLE
                        setPaymentHistoryAdapter(paymentHistoryList)
                    }
                } else {
                    CommonMethods.AlertErrorMessage(mContext, paymentHistoryListResponse.message)
                }
            }

        } else if (it.status == Status.ERROR) {
            // For an error, a payload that is present is cast to the message string; otherwise the
            // error object's text is shown. LOADING is ignored.
            if (it.data != null) {
                showAlerterRed(it.data as String)

            } else {
                showAlerterRed(it.error!!.toString())
            }
        } else if (it.status == Status.LOADING) {
        }
    }

}
