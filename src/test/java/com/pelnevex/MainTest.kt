/*
 * Checks Main's drawer and pager, and the log-out flow, for a logged-in user, reading views
 * through Kotlin synthetic properties. The first test taps each drawer entry and the profile
 * picture, expects the paired screen to start, then walks the pager's three pages for their
 * titles. The second confirms log-out and checks the toast, the Login intent, the cleared local
 * data, and that the server refuses the old session.
 */
package com.pelnevex

import android.content.Intent
import com.pelnevex.activities.ConnectionRequestsActivity
import com.pelnevex.activities.ConnectionsActivity
import com.pelnevex.activities.LoginActivity
import com.pelnevex.activities.MainActivity
import com.pelnevex.activities.MyProfileActivity
import com.pelnevex.activities.NotificationsActivity
import com.pelnevex.activities.PaymentHistoryActivity
import com.pelnevex.activities.SettingsActivity
import com.pelnevex.activities.ShareAppActivity
import com.pelnevex.activities.TraitsActivity
import com.pelnevex.utils.others.Constants
import com.pelnevex.utils.others.SharedPrefUtil
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The main screen's drawer and pager, and logging out. */
@RunWith(RobolectricTestRunner::class)
class MainTest : AppTest() {

    @Test fun theDrawerShowsTheUserAndOpensEachScreenAndThePagerHasThreeTitles() {
        val main = start(MainActivity::class.java, Person("Ann").logInApp())
        assertEquals("Ann", main.tv_username.text.toString())
        assertEquals("ann@example.com", main.tv_useremail.text.toString())
        val screens = listOf(main.ll_home to MainActivity::class.java, main.ll_profile to MyProfileActivity::class.java,
            main.ll_connections_requests to ConnectionRequestsActivity::class.java,
            main.ll_connections to ConnectionsActivity::class.java, main.ll_traits to TraitsActivity::class.java,
            main.ll_payment_history to PaymentHistoryActivity::class.java,
            main.ll_notifications to NotificationsActivity::class.java, main.ll_share_app to ShareAppActivity::class.java,
            main.ll_settings to SettingsActivity::class.java, main.iv_profile_pic to MyProfileActivity::class.java)
        // Main stays open throughout. Each tap must start exactly its paired screen, and Home
        // starts MainActivity again.
        for ((item, screen) in screens) {
            item.performClick()
            follow(main, screen)
        }

        // Each page index is set and then the title read, so page 0 gives Add Traits, page 1 Home
        // and page 2 My Connections.
        val titles = (0..2).map { main.viewpager.currentItem = it; main.tv_title.text.toString() }
        assertEquals(listOf("Add Traits", "Home", "My Connections"), titles)
        idle() // the pages' own requests answer
    }

    @Test fun logOutEndsTheSessionClearsLocalDataAndOpensLogin() {
        val ann = Person("Ann")
        val main = start(MainActivity::class.java, ann.logInApp())
        main.ll_logout.performClick()
        // tv_yes on the confirmation dialog starts the log-out request, which idle lets answer.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.tv_yes).performClick()
        idle()
        assertEquals("Logged out successfully", toast())
        val next: Intent = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // CLEAR_TASK makes Login the only screen left, so back cannot return to Main.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertFalse(SharedPrefUtil.getInstance().isLogin)
        assertEquals("", SharedPrefUtil.getInstance().name)
        // The auth key is read straight from the app_data preferences file rather than through
        // SharedPrefUtil.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("app_data", 0).getString(Constants.authKey, null))
        // Once log-out has run, the server answers the old session with 401.
        assertEquals(401, ann.call("get_profile")["code"].asInt)
    }
}
