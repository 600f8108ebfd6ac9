/*
 * Shows a list of frequently asked questions that is fetched as soon as the screen opens. onCreate
 * wires the back button and starts FAQApi right away. With a network available, FAQApi asks
 * SettingsViewModel for the list and observes mResponse with the activity itself; without one, it
 * shows a failure message and requests nothing. onChanged receives the result and, on the success
 * code, passes the response body to setFAQAdapter, which fills the vertical RecyclerView.
 */
package com.pelnevex.activities

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevex.R
import com.pelnevex.adapters.FAQAdapter
import com.pelnevex.base.BaseActivity
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.FaqListResponse
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.utils.others.MyApplication
import com.pelnevex.viewmodel.SettingsViewModel
import kotlinx.android.synthetic.main.activity_faq.*

class FAQActivity : BaseActivity(), View.OnClickListener, Observer<RestObservable> {

    lateinit var mContext: FAQActivity
    var faqList: List<FaqListResponse.Body>? = arrayListOf()

    private val viewModel: SettingsViewModel by lazy {
        ViewModelProviders.of(this).get(SettingsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        iv_back.setOnClickListener(mContext)
        tv_title.text = getString(R.string.faq_s)
        FAQApi()
    }

    // The network is checked before any request; when offline, no observer is attached, so
    // onChanged is never called and the list stays empty.
    private fun FAQApi() {
        if (MyApplication.getInstance().checkIfHasNetwork()) {
            viewModel.getFaqList(this, true)
            viewModel.mResponse.observe(this, this)
        } else {
            CommonMethods.failureMethod(mContext, getString(R.string.no_internet))
        }
    }

    // Each call builds a new adapter and layout manager, replacing whatever list was shown before.
    fun setFAQAdapter(faqList: ArrayList<FaqListResponse.Body>) {
        val adapter = FAQAdapter(mContext, faqList,this)
        rv_faq.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        rv_faq.adapter = adapter
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> {
                onLeftIconClick()
            }
        }
    }

    override fun onChanged(it: RestObservable?) {
        when (it!!.status) {
            Status.SUCCESS -> {
                if (it.data is FaqListResponse) {
                    val response = it.data
                    // A success toast appears before the list is filled; a non-success code shows
                    // the server message and leaves the list empty.
                    if (response.code!! == Constants.success_code) {
                        showSuccessToast(mContext,response.message!!)
                        setFAQAdapter(response.body)
                    } else {
                        CommonMethods.AlertErrorMessage(mContext, response.message)
                    }
                }
            }
            Status.ERROR -> {
                // Error data is shown as a string when present; otherwise the text of the error
                // object is used.
                if (it.data != null) {
                    showAlerterRed(it.data as String)

                } else {
                    showAlerterRed(it.error!!.toString())
                }
            }

            Status.LOADING -> {
            }
        }
    }

    override fun getContentId(): Int {
        return R.layout.activity_faq;
    }

}
