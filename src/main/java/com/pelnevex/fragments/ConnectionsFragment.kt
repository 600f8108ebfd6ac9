/*
 * Shows the user's connections fetched through HomeViewModel, lets the user filter them by typed
 * text, and offers a Facebook share of the app's store link. onCreateView binds the views, creates
 * the Facebook callback manager and share dialog, starts the fetch and attaches the search
 * watcher. Results come back through onChanged, which refills the shared getMyConnectionsList,
 * switches between the empty-state panel and the list, and builds a new adapter. The search
 * watcher can only filter once onChanged has built that adapter. onActivityResult hands activity
 * results to the callback manager created in onCreateView.
 */
package com.pelnevex.fragments

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.CallbackManager
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.pelnevex.R
import com.pelnevex.adapters.ConnectionsFragmentsAdapter
import com.pelnevex.base.BaseFragment
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.GetMyConnectionsListResponse
import com.pelnevex.utils.custom.AvenirRegularTextView
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.utils.others.MyApplication
import com.pelnevex.viewmodel.HomeViewModel

/**
 * The fragment is its own click listener for the invite button and its own observer of the view
 * model's RestObservable stream.
 */
class ConnectionsFragment : BaseFragment(), View.OnClickListener, Observer<RestObservable> {

    companion object {
        fun newInstance(): ConnectionsFragment {
            return ConnectionsFragment()
        }
    }

    private lateinit var rvConnections: RecyclerView
    lateinit var etConnectionsSearch: EditText
    lateinit var btnInviteFb: Button
    lateinit var rlNoConnection: RelativeLayout

    lateinit var v: View
    private var callbackManager: CallbackManager? = null
    private var shareDialog: ShareDialog? = null

    private lateinit var facebookAppErrorDialog: Dialog
    /**
     * Created lazily on first access and scoped to this fragment through ViewModelProviders.
     */
    private val viewModel: HomeViewModel by lazy { ViewModelProviders.of(this).get(HomeViewModel::class.java) }

    /**
     * Holds the latest fetched connections; it is cleared and refilled on each successful response
     * and then passed to a new adapter.
     */
    var getMyConnectionsList: ArrayList<GetMyConnectionsListResponse.Body> = arrayListOf()

    lateinit var connectionsAdapter: ConnectionsFragmentsAdapter


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_connections, container, false)

        rvConnections = v.findViewById(R.id.rv_connections_fragment)
        etConnectionsSearch = v.findViewById(R.id.et_connections_search)
        btnInviteFb = v.findViewById(R.id.btn_invite_fb)
        rlNoConnection = v.findViewById(R.id.rl_no_connection)


        btnInviteFb.setOnClickListener(this)

        // Must be created here because onActivityResult dereferences callbackManager with !!.
        callbackManager = CallbackManager.Factory.create()
        shareDialog = ShareDialog(this)

        // Only a request is started here; the list and the adapter are filled in later, when
        // onChanged receives the response.
        getMyConnectionsApi()

        // Search filter
        etConnectionsSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Before a successful non-empty response, connectionsAdapter is still uninitialized,
            // so reading it throws and the empty catch absorbs that. The adapter gets the trimmed
            // text and the fragment's no-connection panel.
            override fun afterTextChanged(s: Editable) {
                try {
                    if (connectionsAdapter != null) {
                        connectionsAdapter.filter(s.toString().trim(), view!!.findViewById(R.id.rl_no_connection))
                    }
                } catch (e: Exception) {
                }
            }
        })

        return v
    }

    /**
     * Builds a fresh adapter with a vertical LinearLayoutManager on every call; onChanged calls it
     * only when the list has at least one entry.
     */
    fun setConnectionsAdapter(myConnectionsList: java.util.ArrayList<GetMyConnectionsListResponse.Body>) {
        connectionsAdapter = ConnectionsFragmentsAdapter(context, myConnectionsList, this)
        rvConnections.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvConnections.adapter = connectionsAdapter
    }

    /**
     * When there is no network, only the no-internet alert is shown and nothing is observed.
     * Otherwise the request is started through the view model and this fragment subscribes to
     * mResponse with its own lifecycle.
     */
    private fun getMyConnectionsApi() {
        if (!MyApplication.instance!!.checkIfHasNetwork()) {
            showAlerterRed(resources.getString(R.string.no_internet))
        } else {
            viewModel.getMyConnectionsApi(activity!!, true)
            viewModel.mResponse.observe(this, this)
        }
    }

    /**
     * Besides the normal handling, every result is forwarded to the Facebook callback manager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Builds a full-width, centered, untitled dialog with a transparent background. It can't be
     * cancelled by back or outside touch, so only its cancel button closes it.
     */
    fun facebookAppErrorDialogMethod() {
        facebookAppErrorDialog = Dialog(activity!!, R.style.Theme_Dialog)
        facebookAppErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        facebookAppErrorDialog.setContentView(R.layout.fb_app_error_alert)
        facebookAppErrorDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        facebookAppErrorDialog.setCancelable(false)
        facebookAppErrorDialog.setCanceledOnTouchOutside(false)
        facebookAppErrorDialog.window!!.setGravity(Gravity.CENTER)
        facebookAppErrorDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnFBAlertCancel: AvenirRegularTextView = facebookAppErrorDialog.findViewById(R.id.btn_fb_alert_cancel)

        btnFBAlertCancel.setOnClickListener { facebookAppErrorDialog.dismiss() }

        facebookAppErrorDialog.show()
    }


    /**
     * Only the invite button is handled: it shares a link to the app's store listing together with
     * a hashtag text.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_invite_fb -> {
                val content = ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.pelnevex"))
                        .setShareHashtag(ShareHashtag.Builder()
                                .setHashtag("Pelnevex.. social rating app.\nKnow your personal trait and receive honest feedback from your social network. ")
                                .build())
                        .build()

                try {
                    shareDialog!!.show(content)
                } catch (e: ActivityNotFoundException) {
                    // Reached when no activity can handle the share, in which case the error
                    // dialog is shown instead.
                    facebookAppErrorDialogMethod()
                }
            }
        }
    }

    /**
     * Branches on status. SUCCESS reacts only to a GetMyConnectionsListResponse payload and
     * ignores other payload types; LOADING does nothing.
     */
    override fun onChanged(restObservable: RestObservable?) {
        when {
            restObservable!!.status == Status.SUCCESS -> {
                when (restObservable.data) {
                    is GetMyConnectionsListResponse -> {
                        val getMyConnectionsListResponse = restObservable.data
                        // A code other than Constants.success_code leaves the list and views
                        // untouched and shows the server message as an alert.
                        if (getMyConnectionsListResponse.code!!.equals(Constants.success_code)) {
                            showSuccessToast(getMyConnectionsListResponse.message!!)

                            getMyConnectionsList.clear()
                            getMyConnectionsList.addAll(getMyConnectionsListResponse.body)

                            // For example, an empty body shows the no-connection panel and hides
                            // the search box and the list without building an adapter. A body with
                            // three entries does the reverse and builds an adapter over those
                            // three.
                            if (getMyConnectionsList.size == 0) {
                                rlNoConnection.visibility = View.VISIBLE
                                etConnectionsSearch.visibility = View.GONE
                                rvConnections.visibility = View.GONE
                            } else {
                                rlNoConnection.visibility = View.GONE
                                etConnectionsSearch.visibility = View.VISIBLE
                                rvConnections.visibility = View.VISIBLE

                                setConnectionsAdapter(getMyConnectionsList)
                            }
                        } else {
                            CommonMethods.AlertErrorMessage(activity, getMyConnectionsListResponse.message)
                        }
                    }
                }
            }

            restObservable.status === Status.ERROR -> {

                // On ERROR, a non-null data payload is cast to String and shown; otherwise the
                // error's toString() is shown.
                if (restObservable.data != null) {
                    showAlerterRed(restObservable.data as String)
                } else {
                    showAlerterRed(restObservable.error!!.toString())
                }
            }

            restObservable.status === Status.LOADING -> {

            }
        }
    }
}
