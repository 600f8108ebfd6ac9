/*
 * Checks the notifications screen against a server holding two notifications for one user: a
 * connection request from Bob and a rating on her trait. The rating, added last, is listed first
 * and is headed Anonymous. Removing a row through its popup deletes the notification on the server
 * too. The search filters by title regardless of case. A removal made from a filtered list still
 * holds after the search is cleared.
 */
package com.pelnevex

import android.view.View
import com.pelnevex.activities.NotificationsActivity
import kotlinx.android.synthetic.main.activity_notifications.*
import kotlinx.android.synthetic.main.notifications_card.view.*
import kotlinx.android.synthetic.main.remove_notification_popup.view.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Notifications, and the search they rest on. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest : AppTest() {

    /** Ann gets a connection request from Bob, then a rating on her trait: two notifications. */
    private fun annWithTwoNotifications(): Person {
        val ann = Person("Ann")
        val bob = Person("Bob")
        // Connecting before the trait is rated makes the request the older notification.
        connect(bob, ann)
        ann.call("add_trait", "trait_id" to "1")
        val post = ann.call("get_my_trait_posts")["body"].asJsonArray[0].asJsonObject["id"].asString
        // The review is shown under the headline Anonymous, not under Bob's name.
        bob.call("trait_review", "trait_post_id" to post, "rating" to "4")
        ann.logInApp()
        return ann
    }

    /**
     * Reads the headline of each bound row, in list order.
     */
    private fun NotificationsActivity.shown() = rv_notifications.rows().map { it.tv_headline.text.toString() }

    @Test fun listAndRemoveANotification() {
        val ann = annWithTwoNotifications()
        val screen = start(NotificationsActivity::class.java)
        assertEquals(listOf("Anonymous", "Bob"), screen.shown())

        screen.rv_notifications.rows()[0].iv_remove_alert.performClick()
        latestPopup().tv_remove_notification.performClick()
        idle()
        assertEquals("Notification removed", toast())
        assertEquals(listOf("Bob"), screen.shown())
        // The server keeps only the request once the rating is removed.
        assertEquals(1, ann.call("notifications_list")["body"].asJsonArray.size())
    }

    @Test fun searchMatchesTitlesIgnoringCaseAndRemovesFromTheSearchedList() {
        val ann = annWithTwoNotifications()
        val screen = start(NotificationsActivity::class.java)

        // Upper-case "RATING" still matches the rating notification's title.
        screen.et_notifications_search.setText("RATING")
        assertEquals(listOf("Anonymous"), screen.shown())
        screen.et_notifications_search.setText("zzz")
        assertEquals(emptyList<String>(), screen.shown())
        // An empty result shows the empty-state text, and it hides again once rows match.
        assertEquals(View.VISIBLE, screen.tv_no_notifications.visibility)
        screen.et_notifications_search.setText("request")
        assertEquals(listOf("Bob"), screen.shown())
        assertEquals(View.GONE, screen.tv_no_notifications.visibility)

        screen.rv_notifications.rows()[0].iv_remove_alert.performClick()
        latestPopup().tv_remove_notification.performClick()
        idle()
        // Clearing the search shows the full list, now without the removed request.
        screen.et_notifications_search.setText("")
        assertEquals(listOf("Anonymous"), screen.shown())
        // The one notification left on the server has type Review.
        assertEquals("Review", ann.call("notifications_list")["body"].asJsonArray.single().asJsonObject["type"].asString)
    }
}
