/*
 * Shows the user's own connections and all users, one list above the other; both load through one
 * HomeViewModel response stream that onChanged sorts by response type. The two loads run in
 * sequence: onCreate asks for my connections, and that success builds the first adapter and then
 * asks for all users. A tap in an all-users row calls sendRequestAPI with its position, and the
 * success reply flips that row to "Request Sent". The search box passes its trimmed text to both
 * adapters' filters. An adapter that has not loaded yet is skipped.
 */
package com.pelnevex.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelnevex.R
import com.pelnevex.adapters.AllConnectionsAdapter
import com.pelnevex.adapters.ConnectionsAdapter
import com.pelnevex.base.BaseActivity
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.GetAllConnectionsListResponse
import com.pelnevex.pojo.GetMyConnectionsListResponse
import com.pelnevex.pojo.SendConnectionRequestResponse
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.utils.others.MyApplication
import com.pelnevex.viewmodel.HomeViewModel
import kotlinx.android.synthetic.main.activity_connections.*

/**
 * My connections and all users, one list above the other; the search box filters both.
 */
class ConnectionsActivity : BaseActivity(), View.OnClickListener, Observer<RestObservable> {

    private lateinit var mContext: ConnectionsActivity

    private val viewModel: HomeViewModel by lazy {
        ViewModelProviders.of(this).get(HomeViewModel::class.java)
    }

    // The two lists are refilled on each successful load and passed to new adapters by reference.
    var myConnectionsList: ArrayList<GetMyConnectionsListResponse.Body> = arrayListOf()
    var allConnectionsList: ArrayList<GetAllConnectionsListResponse.Body> = arrayListOf()
    var connectionsAdapter: ConnectionsAdapter? = null
    var allConnectionsAdapter: AllConnectionsAdapter? = null
    // Row of the user whose connection request is pending.
    private var requestPosition: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this

        tv_title.text = getString(R.string.connections)
        iv_back.setOnClickListener(mContext)

        // The adapters are null until their lists arrive, so typing earlier filters nothing; each
        // filter also gets the empty-state view it should toggle.
        et_connections_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                connectionsAdapter?.filter(s.toString().trim(), rl_no_connection)
                allConnectionsAdapter?.filter(s.toString().trim(), rl_no_users)
            }
        })

        getMyConnectionsApi()
    }

    override fun getContentId(): Int {
        return R.layout.activity_connections
    }

    private fun getMyConnectionsApi() {
        if (MyApplication.getInstance().checkIfHasNetwork()) {
            viewModel.getMyConnectionsApi(this, true)
            // Attached once here; the all-users and send-request replies arrive through this same
            // observer.
            viewModel.mResponse.observe(this, this)
        } else {
            showAlerterRed(getString(R.string.no_internet))
        }
    }

    // Asked once my connections have arrived, so the two answers do not overwrite each other.
    private fun getAllConnectionsApi() {
        // The empty map sends the all-users request with no parameters.
        viewModel.getAllConnectionsApi(this, true, HashMap())
    }

    // Called from an adapter row with its position and the user's id. The position is kept so the
    // success reply knows which row to update. With no network, nothing is sent and
    // requestPosition keeps its old value.
    fun sendRequestAPI(tv: TextView, position: Int, id: String) {
        if (MyApplication.getInstance().checkIfHasNetwork()) {
            requestPosition = position
            val map = HashMap<String, String>()
            map["user_id"] = id

            viewModel.sendConnectionRequestAPI(this, true, map)
        } else {
            showAlerterRed(getString(R.string.no_internet))
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> onLeftIconClick()
        }
    }

    override fun onChanged(it: RestObservable?) {
        when (it!!.status) {
            Status.SUCCESS -> {
                // Each block tests a different response type, so at most one of them runs for a
                // given state.
                if (it.data is GetMyConnectionsListResponse) {
                    val response = it.data
                    if (response.code == Constants.success_code) {
                        myConnectionsList.clear()
                        myConnectionsList.addAll(response.body)

                        connectionsAdapter = ConnectionsAdapter(mContext, myConnectionsList, this)
                        rv_my_connections.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
                        rv_my_connections.adapter = connectionsAdapter
                        rl_no_connection.visibility = if (myConnectionsList.isEmpty()) View.VISIBLE else View.GONE

                        // The all-users request starts only after my connections load with a
                        // success code; any other code stops the chain.
                        getAllConnectionsApi()
                    } else {
                        CommonMethods.AlertErrorMessage(mContext, response.message)
                    }
                }
                if (it.data is GetAllConnectionsListResponse) {
                    val response = it.data
                    if (response.code == Constants.success_code) {
                        allConnectionsList.clear()
                        allConnectionsList.addAll(response.body)

                        allConnectionsAdapter = AllConnectionsAdapter(mContext, allConnectionsList, this)
                        rv_all_connections.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
                        rv_all_connections.adapter = allConnectionsAdapter
                        rl_no_users.visibility = if (allConnectionsList.isEmpty()) View.VISIBLE else View.GONE
                    } else {
                        CommonMethods.AlertErrorMessage(mContext, response.message)
                    }
                }
                if (it.data is SendConnectionRequestResponse) {
                    val response = it.data
                    if (response.code == Constants.success_code) {
                        showSuccessToast(mContext, response.message!!)
                        // The adapter shows "Request Sent" for a row whose isRequestSent is 1.
                        allConnectionsAdapter!!.allConnectionsList[requestPosition].isRequestSent = 1
                        // Only the changed row is rebound, so the rest of the list keeps its
                        // state.
                        allConnectionsAdapter!!.notifyItemChanged(requestPosition)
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
