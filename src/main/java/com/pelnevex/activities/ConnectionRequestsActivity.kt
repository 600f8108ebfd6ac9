/*
 * Lists the user's incoming connection requests and reloads them through HomeViewModel each time
 * the screen resumes, including the first time. The observer is attached once in onCreate, before
 * the first onResume request, so every reload is delivered to onChanged. On success the shared
 * list is refilled and handed to a new ConnectionRequestsAdapter, whose rows open the requester's
 * details.
 */
package com.pelnevex.activities

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelnevex.R
import com.pelnevex.adapters.ConnectionRequestsAdapter
import com.pelnevex.base.BaseActivity
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.GetConnectionRequestsListResponse
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.utils.others.MyApplication
import com.pelnevex.viewmodel.HomeViewModel
import kotlinx.android.synthetic.main.activity_connection_requests.*

class ConnectionRequestsActivity : BaseActivity(), View.OnClickListener, Observer<RestObservable> {

    private lateinit var mContext: ConnectionRequestsActivity

    private val viewModel: HomeViewModel by lazy {
        ViewModelProviders.of(this).get(HomeViewModel::class.java)
    }

    // Handed to the adapter by reference; each successful load clears it and refills it from the
    // response body.
    var requestsList: ArrayList<GetConnectionRequestsListResponse.Body> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this

        tv_title.text = getString(R.string.connection_requests)
        iv_back.setOnClickListener(mContext)
        // Attached once here, and each onResume request reports through this same observer.
        viewModel.mResponse.observe(this, this)
    }

    // Reloads on every return, so a request accepted or declined on the details screen leaves the list.
    override fun onResume() {
        super.onResume()
        // Without a network no request is made and the old rows stay on screen.
        if (MyApplication.getInstance().checkIfHasNetwork()) {
            viewModel.getConnectionRequestsApi(this, true)
        } else {
            showAlerterRed(getString(R.string.no_internet))
        }
    }

    override fun getContentId(): Int {
        return R.layout.activity_connection_requests
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> onLeftIconClick()
        }
    }

    override fun onChanged(it: RestObservable?) {
        when (it!!.status) {
            Status.SUCCESS -> {
                if (it.data is GetConnectionRequestsListResponse) {
                    val response = it.data
                    if (response.code == Constants.success_code) {
                        requestsList.clear()
                        requestsList.addAll(response.body)

                        // Each success installs a new adapter over the refreshed list, so the rows
                        // always match the latest response.
                        rv_connection_requests.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
                        rv_connection_requests.adapter = ConnectionRequestsAdapter(mContext, requestsList)
                        // The empty-state label shows only when the server returned no requests.
                        tv_no_connection_requests.visibility = if (requestsList.isEmpty()) View.VISIBLE else View.GONE
                    } else {
                        CommonMethods.AlertErrorMessage(mContext, response.message)
                    }
                }
            }

            Status.ERROR -> {
                if (it.data != null) {
                    showAlerterRed(it.data as String)
                } else {
                    showAlerterRed(it.error!!.toString())
                }
            }

            else -> {
            }
        }
    }
}
