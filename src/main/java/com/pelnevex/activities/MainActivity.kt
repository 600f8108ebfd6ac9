/*
 * Hosts the app's main screen: a three-page pager, a left navigation drawer and a logout flow.
 * onCreate routes every header and drawer tap to this activity's onClick and starts the pager on
 * the middle page, whose selection listener keeps the toolbar title in step. onResume refills the
 * drawer header from SharedPrefUtil each time the screen returns. Logout runs in order: drawer
 * item, confirmation dialog, network check, view-model request, then onChanged, which wipes stored
 * data and restarts at LoginActivity. The companion object exposes the latest instance and the
 * notification-count view as static fields set in onCreate.
 */
package com.pelnevex.activities

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.pelnevex.R
import com.pelnevex.base.BaseActivity
import com.pelnevex.fragments.AddTraitFragment
import com.pelnevex.fragments.ConnectionsFragment
import com.pelnevex.fragments.HomeFragment
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.manager.restApi.Status
import com.pelnevex.pojo.LogoutResponse
import com.pelnevex.utils.custom.AvenirBoldTextView
import com.pelnevex.utils.custom.AvenirSemiBoldTextView
import com.pelnevex.utils.others.CommonMethods
import com.pelnevex.utils.others.Constants
import com.pelnevex.utils.others.MyApplication
import com.pelnevex.utils.others.SharedPrefUtil
import com.pelnevex.viewmodel.HomeViewModel

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Implements OnClickListener so one onClick handles every tappable view, and Observer so logout
 * responses from HomeViewModel reach onChanged.
 */
class MainActivity : BaseActivity(), View.OnClickListener, Observer<RestObservable> {
    /**
     * Set in onCreate; openCloseDrawer reads it, so no click may arrive before onCreate has run.
     */
    lateinit var layout_drawer: DrawerLayout

    /**
     * Index of the visible pager page; each new instance starts at 1, the Home page, and
     * onPageSelected keeps it current.
     */
    var CurrentPosition = 1
    /**
     * Rebuilt on every call to logoutDailogMethod, so each logout tap gets a fresh dialog.
     */
    lateinit var logoutDialog: Dialog


    /**
     * Created on first use, which is the first logout request, and scoped to this activity.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(HomeViewModel::class.java)
    }


    /**
     * The findViewById calls in onCreate depend on this layout being in place once super.onCreate
     * returns.
     */
    override fun getContentId(): Int {
        return R.layout.activity_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        layout_drawer = findViewById(R.id.drawer_layout)
        // Kept in the companion object so it can be reached statically; each new instance replaces
        // the reference.
        tvNotificationCount = findViewById(R.id.tv_notification_count)
        // Must be assigned before the setOnClickListener(mContext) calls below, since reading an
        // unset lateinit throws.
        mContext = this
        // The back icon is reused as the drawer toggle by giving it the menu image.
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.mipmap.menu)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(mContext)
        findViewById<ImageView>(R.id.iv_right).setOnClickListener(mContext)
        findViewById<CircleImageView>(R.id.iv_profile_pic).setOnClickListener(mContext)
        findViewById<CircleImageView>(R.id.iv_cross).setOnClickListener(mContext)
        findViewById<LinearLayout>(R.id.ll_home).setOnClickListener(mContext)
        findViewById<LinearLayout>(R.id.ll_profile).setOnClickListener(mContext)
        findViewById<LinearLayout>(R.id.ll_connections_requests).setOnClickListener(mContext)
        findViewById<LinearLayout>(R.id.ll_connections).setOnClickListener(mContext)
        findViewById<LinearLayout>(R.id.ll_traits).setOnClickListener(mContext)
        findViewById<LinearLayout>(R.id.ll_payment_history).setOnClickListener(mContext)
        findViewById<LinearLayout>(R.id.ll_notifications).setOnClickListener(mContext)
        findViewById<LinearLayout>(R.id.ll_share_app).setOnClickListener(mContext)
        findViewById<LinearLayout>(R.id.ll_settings).setOnClickListener(mContext)
        findViewById<LinearLayout>(R.id.ll_logout).setOnClickListener(mContext)

        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        viewPager.adapter = MyViewPagerAdapter(supportFragmentManager)
        // Set before the listener is added, so the listener below does not see this first
        // selection.
        viewPager.currentItem = CurrentPosition
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                private var checkDirection = false
                private var scrollStarted = false
                private val thresholdOffset = 0.5f
                override fun onPageSelected(position: Int) {
                    // Matches position here, since the pager updates currentItem before it reports
                    // the selection.
                    CurrentPosition = viewPager.currentItem
                    Log.e("get position", "" + position.toString())
                    // Page 0 shows the add-traits title, 1 home and 2 my connections; the right
                    // icon is hidden on every page.
                    if (position == 0) {
                        findViewById<AvenirBoldTextView>(R.id.tv_title).setText(R.string.add_traits)
                        findViewById<ImageView>(R.id.iv_right).visibility = View.GONE
                    } else if (position == 1) {
                        findViewById<AvenirBoldTextView>(R.id.tv_title).setText(R.string.home)
                        findViewById<ImageView>(R.id.iv_right).visibility = View.GONE
                    } else if (position == 2) {
                        findViewById<AvenirBoldTextView>(R.id.tv_title).setText(R.string.my_connections)
                        findViewById<ImageView>(R.id.iv_right).visibility = View.GONE
                    }

                }

                override fun onPageScrollStateChanged(state: Int) {
                    // scrollStarted becomes true on the first DRAGGING state and false on any
                    // later change, e.g. DRAGGING, SETTLING, IDLE gives true, false, false;
                    // checkDirection is only ever set true.
                    if (!scrollStarted && state == ViewPager.SCROLL_STATE_DRAGGING) {
                        scrollStarted = true
                        checkDirection = true
                    } else {
                        scrollStarted = false
                    }
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }
            })


    }

    /**
     * Shared by the menu icon and the cross inside the drawer, so either one toggles the same left
     * drawer.
     */
    private fun openCloseDrawer() {
        if (layout_drawer.isDrawerOpen(Gravity.LEFT)) {
            layout_drawer.closeDrawer(Gravity.LEFT)
        } else {
            layout_drawer.openDrawer(Gravity.LEFT)
        }
    }

    /**
     * A nested class with no reference to the activity. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
     * only the shown page's fragment is resumed and the others stay started.
     */
    class MyViewPagerAdapter(manager: FragmentManager) :
        FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet for the position, so
         * each newInstance call builds that page once per fragment manager.
         */
        override fun getItem(pos: Int): Fragment {
            when (pos) {
                0 -> {
                    return AddTraitFragment.newInstance()
                }
                1 -> {
                    return HomeFragment.newInstance()
                }
                2 -> {
                    return ConnectionsFragment.newInstance()
                }
                else -> return HomeFragment.newInstance()
            }
        }

        override fun getCount(): Int = 3
    }

    /**
     * Runs on every return to this screen, so profile changes made elsewhere show in the drawer
     * header. Glide shows ic_user_place if the stored image fails to load.
     */
    override fun onResume() {
        super.onResume()
        Glide.with(mContext)
            .load(SharedPrefUtil.getInstance().getImage())
            .error(R.mipmap.ic_user_place)
            .into(findViewById<CircleImageView>(R.id.iv_profile_pic))

        findViewById<AvenirSemiBoldTextView>(R.id.tv_username).setText(
            SharedPrefUtil.getInstance().getName()
        )
        findViewById<AvenirSemiBoldTextView>(R.id.tv_useremail).setText(
            SharedPrefUtil.getInstance().getEmail()
        )
    }

    /**
     * Starts the request, then registers this activity as observer of mResponse, tied to this
     * lifecycle; results arrive in onChanged.
     */
    private fun logoutApi() {
        viewModel.logoutApi(this, true)
        viewModel.mResponse.observe(this, this)
    }

    private fun logoutDailogMethod() {
        logoutDialog = Dialog(
            mContext,
            R.style.Theme_Dialog
        )

        logoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        logoutDialog.setContentView(R.layout.logout_alert)

        logoutDialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        // Back dismisses the dialog but a touch outside does not, so a stray tap cannot dismiss
        // it.
        logoutDialog.setCancelable(true)
        logoutDialog.setCanceledOnTouchOutside(false)

        logoutDialog.window!!.setGravity(Gravity.CENTER)
        logoutDialog.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )

        logoutDialog.findViewById<AvenirSemiBoldTextView>(R.id.tv_yes)
            .setOnClickListener {

                // With a connection the dialog closes and the request starts; without one a red
                // alert shows and the dialog stays open for a retry.
                if (mValidationClass.isNetworkConnected()) {
                    logoutDialog.dismiss()
                    logoutApi()

                } else {
                    var error = resources.getString(R.string.no_internet)
                    showAlerterRed(error)

                }

            }


        logoutDialog.findViewById<AvenirSemiBoldTextView>(R.id.tv_no)
            .setOnClickListener {
                logoutDialog.dismiss()
            }

        logoutDialog.show()
    }


    /**
     * Drawer rows open their screens on top of this one. Connection requests, connections, traits
     * and notifications also get a "from" extra set to "MainActivity".
     */
    override fun onClick(p0: View?) {
        when (p0!!.id) {
            R.id.iv_back -> {
                openCloseDrawer()

            }
            R.id.iv_cross -> {
                openCloseDrawer()

            }
            R.id.ll_home -> {

                // Starts a new MainActivity, then finishAffinity closes this one and every
                // activity below it in the task, leaving only the new copy.
                startActivity(
                    Intent(
                        mContext,
                        MainActivity::class.java
                    )
                )
                finishAffinity()
            }
            R.id.ll_profile -> {
                startActivity(
                    Intent(
                        mContext,
                        MyProfileActivity::class.java
                    )
                )

            }
            R.id.ll_connections_requests -> {
                startActivity(
                    Intent(
                        mContext,
                        ConnectionRequestsActivity::class.java
                    ).putExtra("from", "MainActivity")
                )

            }
            R.id.ll_connections -> {
                startActivity(
                    Intent(
                        mContext,
                        ConnectionsActivity::class.java
                    ).putExtra("from", "MainActivity")
                )

            }
            R.id.ll_traits -> {
                startActivity(
                    Intent(
                        mContext,
                        TraitsActivity::class.java
                    ).putExtra("from", "MainActivity")
                )

            }
            R.id.ll_payment_history -> {
                startActivity(
                    Intent(
                        mContext,
                        PaymentHistoryActivity::class.java
                    )
                )

            }
            R.id.ll_notifications -> {
                startActivity(
                    Intent(
                        mContext,
                        NotificationsActivity::class.java
                    ).putExtra("from", "MainActivity"
                    )
                )

            }
            R.id.ll_share_app -> {
                startActivity(
                    Intent(
                        mContext,
                        ShareAppActivity::class.java
                    )

                )


            }
            R.id.ll_settings -> {
                startActivity(
                    Intent(
                        mContext,
                        SettingsActivity::class.java
                    )
                )

            }

            R.id.ll_logout -> {
                logoutDailogMethod()
            }
            // The header picture and the profile row both open MyProfileActivity.
            R.id.iv_profile_pic -> {
                startActivity(
                    Intent(
                        mContext,
                        MyProfileActivity::class.java
                    )
                )


            }
            else -> {
            }
        }
    }

    /**
     * Only SUCCESS carrying a LogoutResponse whose code equals Constants.success_code signs out;
     * another code shows the server message in an alert. ERROR shows data cast to String if
     * present, otherwise error's text; LOADING does nothing here.
     */
    override fun onChanged(it: RestObservable?) {
        if (it!!.status == Status.SUCCESS) {
            if (it.data is LogoutResponse) {
                val response = it.data
                val code = response.code

                if (code!! == Constants.success_code) {

                    val message = response.message

                    showSuccessToast(
                        mContext,
                        message!!
                    )
                    // App data is cleared first, then preferences, then the login flag is written
                    // as false, so after the clear the flag is explicitly stored as logged out.
                    MyApplication.getInstance()!!.clearData()
                    SharedPrefUtil.getInstance().clear()
                    SharedPrefUtil.getInstance().setLogin(
                        false
                    )


                    // CLEAR_TASK with NEW_TASK starts LoginActivity in a fresh task, and
                    // finishAffinity also closes this activity and the ones below it, so back does
                    // not return to this screen.
                    startActivity(
                        Intent(
                            mContext,
                            LoginActivity::class.java

                        ).setFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

                        )
                    )
                    finishAffinity()
                } else {
                    CommonMethods.AlertErrorMessage(
                        mContext,
                        response.message
                    )

                }
            }
        } else if (it.status == Status.ERROR) {
            if (it.data != null) {
                val error = it.data

                showAlerterRed(error as String)

            } else {
                val error = it.error

                showAlerterRed(error!!.toString())
            }
        } else if (it.status == Status.LOADING) {

        }
    }


    /**
     * Static holders shared across the app; mContext and tvNotificationCount point at the latest
     * instance once its onCreate has run, and reading them earlier throws.
     */
    companion object {
        lateinit var mContext: MainActivity
        lateinit var tvNotificationCount: TextView
        var isSearch = "0"

    }



}
