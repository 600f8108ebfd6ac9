/*
 * Exercises the connection screens with several Persons whose links are set up through the
 * StubServer beforehand. Ann then logs into the app and acts on MainActivity's connections page,
 * the connections screen, the requests list and another user's traits. After each action the
 * screen text and the server's lists are compared. The server is read as whichever person the
 * change should reach.
 */
package com.pelnevex

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.facebook.FacebookActivity
import com.pelnevex.activities.ConnectionRequestsActivity
import com.pelnevex.activities.ConnectionsActivity
import com.pelnevex.activities.MainActivity
import com.pelnevex.activities.OtherUserDetailsActivity
import com.pelnevex.activities.OtherUserTraitsActivity
import com.pelnevex.activities.OtherUserTraitsRatingActivity
import com.pelnevex.fragments.ConnectionsFragment
import kotlinx.android.synthetic.main.activity_connection_requests.*
import kotlinx.android.synthetic.main.activity_other_user_details.*
import kotlinx.android.synthetic.main.activity_other_user_traits_details.*
import kotlinx.android.synthetic.main.activity_other_user_traits_rating.*
import kotlinx.android.synthetic.main.all_connections_card.view.*
import kotlinx.android.synthetic.main.connections_card.view.*
import kotlinx.android.synthetic.main.other_user_traits_card.view.*
import kotlinx.android.synthetic.main.remove_report_connection_menu_popup.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Connections, connection requests, another user's traits. */
@RunWith(RobolectricTestRunner::class)
class ConnectionsTest : AppTest() {

    @Test fun myConnectionsSearchAllUsersSendARequestAndInviteOnFacebook() {
        val ann = Person("Ann")
        val bob = Person("Bob")
        val cid = Person("Cid")
        // Ann gets Bob as her one connection, and Cid stays unconnected.
        connect(bob, ann)
        // logInApp answers the Intent the login started, and MainActivity is started with it.
        val main = start(MainActivity::class.java, ann.logInApp())

        // Page 2 of the pager holds the connections fragment, which is then found by type.
        main.findViewById<ViewPager>(R.id.viewpager).currentItem = 2
        idle()
        val page = main.supportFragmentManager.fragments.first { it is ConnectionsFragment } as ConnectionsFragment
        val list = page.view!!.findViewById<RecyclerView>(R.id.rv_connections_fragment)
        assertEquals(listOf("Bob"), list.rows().map { it.tv_connection_name.text.toString() })
        page.etConnectionsSearch.setText("zz")
        assertEquals(0, list.rows().size)
        // "BO" still finds Bob, so the search ignores case.
        page.etConnectionsSearch.setText("BO")
        assertEquals(1, list.rows().size)
        shadowOf(main.application).grantPermissions(Manifest.permission.INTERNET) // granted at install on a device
        page.btnInviteFb.performClick()
        // The invite button opens Facebook's own activity.
        assertEquals(FacebookActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        main.findViewById<View>(R.id.ll_connections).performClick()
        val screen = follow(main, ConnectionsActivity::class.java)
        val mine = screen.findViewById<RecyclerView>(R.id.rv_my_connections)
        val all = screen.findViewById<RecyclerView>(R.id.rv_all_connections)
        assertEquals(listOf("Bob"), mine.rows().map { it.tv_connection_name.text.toString() })
        // Sorted, because the order of all users is not fixed.
        assertEquals(listOf("Bob", "Cid"), all.rows().map { it.tv_name.text.toString() }.sorted())
        // Bob is already connected, so his row offers no request.
        assertEquals(View.GONE, all.rows().single { it.tv_name.text.toString() == "Bob" }.tv_send_request.visibility)
        screen.findViewById<EditText>(R.id.et_connections_search).setText("ci")
        val cidRow = all.rows().single()
        assertEquals("Cid", cidRow.tv_name.text.toString())
        assertEquals("Send Request", cidRow.tv_send_request.text.toString())
        cidRow.tv_send_request.performClick()
        idle()
        assertEquals("Connection request sent", toast())
        // After sending, the same row reads "Request Sent".
        assertEquals("Request Sent", all.rows().single().tv_send_request.text.toString())
        // The request reaches Cid from Ann's id.
        assertEquals(ann.id, cid.call("get_connection_requests")["body"].asJsonArray.single().asJsonObject["userId"].asString)
    }

    @Test fun acceptingARequestOpensTheRequesterTraitsAndADeclineConfirmedRemovesIt() {
        val ann = Person("Ann")
        val bob = Person("Bob")
        val cid = Person("Cid")
        // Trait 2 shows as "Kind" on Bob's traits below.
        bob.call("add_trait", "trait_id" to "2")
        bob.call("send_connection_request", "user_id" to ann.id)
        cid.call("send_connection_request", "user_id" to ann.id)
        ann.logInApp()

        var requests = start(ConnectionRequestsActivity::class.java)
        // Both requests are listed, so Bob's row is picked by name.
        requests.rv_connection_requests.rows().first { it.textOf(R.id.tv_name) == "Bob" }.performClick()
        val details = follow(requests, OtherUserDetailsActivity::class.java)
        assertEquals("Bob", details.tv_connection_name.text.toString())
        details.btn_accept.performClick()
        idle()
        // Accepting opens the requester's traits.
        val traits = follow(details, OtherUserTraitsActivity::class.java)
        assertEquals("Bob", traits.window.decorView.textOf(R.id.tv_username))
        assertEquals("Kind", traits.rv_other_user_traits.rows().single().tv_trait_name.text.toString())
        // The details screen also shows its continue button after the accept.
        assertEquals(View.VISIBLE, details.btn_continue.visibility)

        requests = start(ConnectionRequestsActivity::class.java)
        // Bob's request was accepted, so only Cid's is left.
        requests.rv_connection_requests.rows().single { it.textOf(R.id.tv_name) == "Cid" }.performClick()
        val cidDetails = follow(requests, OtherUserDetailsActivity::class.java)
        cidDetails.btn_decline.performClick()
        // Declining takes this confirmation before anything is sent.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_decline_request_yes).performClick()
        idle()
        assertTrue(cidDetails.isFinishing)
        assertEquals(0, ann.call("get_connection_requests")["body"].asJsonArray.size())
        // Cid was declined, so Bob is Ann's only connection.
        assertEquals(listOf(bob.id), ann.call("connections")["body"].asJsonArray.map { it.asJsonObject["id"].asString })
    }

    @Test fun anotherUsersTraitsRateReportAndRemoveTheConnection() {
        val ann = Person("Ann")
        val bob = Person("Bob")
        connect(bob, ann)
        bob.call("add_trait", "trait_id" to "2")
        ann.logInApp()
        val traits = start(OtherUserTraitsActivity::class.java,
            Intent().putExtra("requestId", bob.id).putExtra("from", "myConnections"))

        val row = traits.rv_other_user_traits.rows().single()
        assertEquals(View.VISIBLE, row.tv_not_rated.visibility)
        row.tv_not_rated.performClick()
        val rate = follow(traits, OtherUserTraitsRatingActivity::class.java)
        assertEquals("Kind", rate.tv_trait_name.text.toString())
        rate.rating.rating = 4f
        rate.btn_submit_rating.performClick()
        idle()
        assertTrue(rate.isFinishing)
        // A single rating of 4 gives Bob's trait an average of "4.0".
        assertEquals("4.0", bob.call("get_my_trait_posts")["body"].asJsonArray[0].asJsonObject["averageRating"].asString)

        traits.iv_right_menu.performClick()
        latestPopup().tv_report_user.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_report_send).performClick()
        // An empty reason is refused with the error text.
        assertEquals(traits.getString(R.string.error_reason_toreport), toast())
        traits.iv_right_menu.performClick()
        latestPopup().tv_report_user.performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_report_reason).setText("Spam")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_report_send).performClick()
        idle()
        assertEquals("User reported", toast())

        traits.iv_right_menu.performClick()
        latestPopup().tv_remove_connection.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_remove_connection_yes).performClick()
        idle()
        assertTrue(traits.isFinishing)
        // Removing Bob closes the screen and leaves Ann with no connections.
        assertEquals(0, ann.call("connections")["body"].asJsonArray.size())
    }
}
