/*
 * Holds shared helpers for the trait tests, and the home-screen tests that use them. TraitsAppTest
 * builds server state through Person calls. befriend adds connected people, rate has each of them
 * review the newest post, and buyCustomTrait pays for and creates a custom trait. logInMain then
 * starts Main on that state. HomeTest checks the home lists and counts, the gate in front of
 * adding a suggested trait, the View-all popups with their search, and picking a trait from the
 * selectable list.
 */
package com.pelnevex

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.pelnevex.activities.AddTraitActivity
import com.pelnevex.activities.MainActivity
import com.pelnevex.activities.MostChosenTraitActivity
import com.pelnevex.activities.SelectTraitsActivity
import com.pelnevex.fragments.AddTraitFragment
import com.pelnevex.fragments.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubserver.setTransactionPaid

/** Helpers of the home and trait tests: people made through the stand-in, and the app's lists and dialogs. */
abstract class TraitsAppTest : AppTest() {
    /** [n] new people who connect with [p]. */
    fun befriend(p: Person, n: Int): List<Person> {
        // Friends are named Friend1 up to Friend n. An n of 0 gives an empty list and connects
        // nobody.
        return (1..n).map { Person("Friend$it").also { friend -> connect(friend, p) } }
    }

    /** [p]'s trait posts, newest first. */
    fun posts(p: Person): List<JsonObject> = p.call("get_my_trait_posts")["body"].asJsonArray.map { it.asJsonObject }

    /** Each of [raters] gives [p]'s newest trait post [rating] stars. */
    fun rate(p: Person, raters: List<Person>, rating: String = "4") {
        // Only posts(p)[0] is rated, so the trait to rate must be the last one added before this
        // call. If p has no posts, the index throws.
        val post = posts(p)[0]["id"].asString
        raters.forEach { it.call("trait_review", "trait_post_id" to post, "rating" to rating) }
    }

    /** [p] buys the custom trait [name]; this test sets the PayPal stand-in's transaction paid. */
    fun buyCustomTrait(p: Person, name: String) {
        // The link call opens a 0.99 transaction. create_custom_trait must be given its id, and
        // only after the transaction has been paid.
        val tx = p.call("get_paypal_webview_link", "amount" to "0.99")["body"].asJsonObject["id"].asString
        server.state.setTransactionPaid(tx)
        p.call("create_custom_trait", "trait_name" to name, "transaction_id" to tx)
    }

    /** Logs [p] in through the login screen and starts Main as the app asks. */
    fun logInMain(p: Person): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, p.logInApp()).setup().also { idle() }

    /**
     * Returns the most recently shown dialog, so tests call it right after the tap that opens the
     * dialog they want.
     */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()
}

/** Home, adding a trait from the free list, the most-chosen popup screen. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : TraitsAppTest() {

    @Test fun homeShowsItsRowsWallAndCountsAndAddsASuggestedTraitBehindTheGate() {
        val ann = Person("Ann")
        val bob = Person("Bob")
        // Bob's traits and his request to Ann give Main the data behind the suggestion lists and
        // the request count checked below.
        listOf("1", "2", "3", "4", "6").forEach { bob.call("add_trait", "trait_id" to it) }
        bob.call("send_connection_request", "user_id" to ann.id)
        ann.call("add_trait", "trait_id" to "5")
        val controller = logInMain(ann)
        val main = controller.get()
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()
        fun list(id: Int) = home.findViewById<RecyclerView>(id)

        assertEquals(3, home.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
        assertEquals("1", main.findViewById<TextView>(R.id.tv_connection_requests_count).text)
        assertEquals("1", main.findViewById<TextView>(R.id.tv_notification_count).text)
        assertEquals(listOf(3, 3, 3), listOf(R.id.rv_most_choosen, R.id.rv_recommended_traits, R.id.rv_newly_added_traits)
            .map { list(it).adapter!!.itemCount })
        val wall = list(R.id.rv_home)
        assertEquals(2, wall.adapter!!.itemCount)
        // The request message sits in row 1, so the test depends on the order the wall lists its
        // entries.
        assertEquals("Bob sent you a connection request", wall.rows()[1].findViewById<TextView>(R.id.tv_msg).text)

        // adding "Honest": first the connections are missing, then the ratings, then it is added
        list(R.id.rv_recommended_traits).rows()[0].performClick()
        // Ann has no connections yet, so the first tap only shows this dialog. It is dismissed
        // before 25 friends are added.
        dialog().findViewById<View>(R.id.btn_account_create_ok).performClick()
        val friends = befriend(ann, 25)
        // The next tap relies on Main fetching again on resume, so it sees the new connections.
        controller.pause().resume(); idle()
        list(R.id.rv_recommended_traits).rows()[0].performClick()
        // With the connections in place but no ratings, the minimum-rating dialog shows instead.
        dialog().findViewById<View>(R.id.btn_minimum_rating_ok).performClick()
        // Each of the 25 friends gives Ann's newest post, her trait 5, four stars.
        rate(ann, friends)
        controller.pause().resume(); idle()
        list(R.id.rv_recommended_traits).rows()[0].performClick()
        assertEquals("Are you sure want to add \"Honest\" trait?", dialog().findViewById<TextView>(R.id.tv_trait_alert_message).text)
        dialog().findViewById<View>(R.id.btn_add_trait_yes).performClick()
        // The add request must answer before the thanks dialog exists.
        idle()
        dialog().findViewById<View>(R.id.btn_thanks_continue).performClick()
        assertEquals("Honest", posts(ann)[0]["trait"].asJsonObject["name"].asString)

        // each "View all" popup lists every entry and searches them by name
        for ((viewAll, query, hits) in listOf(Triple(R.id.tv_most_choosen_viewall, "hon", 1),
                Triple(R.id.tv_recommended_viewall, "pat", 1), Triple(R.id.tv_newly_viewall, "con", 1),
                Triple(R.id.tv_wall_viewall, "anon", 25))) {
            home.findViewById<View>(viewAll).performClick()
            val popup = dialog()
            val rows = popup.findViewById<RecyclerView>(R.id.rv_most_chosen_traits_popup)
            // Having more rows than hits before searching shows that the search really narrowed
            // the list.
            assertTrue(rows.adapter!!.itemCount > hits)
            popup.findViewById<EditText>(R.id.et_most_chosen_search).setText(query)
            assertEquals(hits, rows.adapter!!.itemCount)
            rows.rows()[0] // bound: the popup's card has the views its adapter looks up
            popup.findViewById<View>(R.id.iv_close_most_chosen_popup).performClick()
            // Close dismisses the popup, so the next pass gets the dialog its own tap opened.
            assertTrue(!popup.isShowing)
        }
    }

    @Test fun aTraitPickedFromTheFreeListIsAdded() {
        val ann = Person("Ann")
        ann.call("add_trait", "trait_id" to "1")
        // Trait 1 with 25 four-star ratings meets the conditions that the first test's gate checks
        // step by step.
        rate(ann, befriend(ann, 25))
        val main = logInMain(ann).get()
        val addTraits = main.supportFragmentManager.fragments.first { it is AddTraitFragment }.requireView()
        addTraits.findViewById<View>(R.id.ll_choose_from_trait_list).performClick()
        val choose = follow(main, AddTraitActivity::class.java)
        choose.findViewById<View>(R.id.ll_choose_from_trait_list).performClick()
        // The select screen is built from the started intent by hand, so the test holds its
        // controller for the pause and resume below.
        val screen = Robolectric.buildActivity(SelectTraitsActivity::class.java, shadowOf(choose).nextStartedActivity).setup()
        val select = screen.get().also { idle() }
        val rows = select.findViewById<RecyclerView>(R.id.rv_select_traits)
        assertEquals(36, rows.adapter!!.itemCount)
        rows.rows()[0].findViewById<View>(R.id.iv_radio_button).performClick()
        screen.pause().resume() // left and back: the list comes again with nothing picked
        idle()
        select.findViewById<View>(R.id.btn_continue_select_trait).performClick()
        // The resume cleared the earlier pick, so continue is refused.
        assertEquals("Please select a trait", toast())
        select.findViewById<View>(R.id.iv_select_search).performClick()
        select.findViewById<EditText>(R.id.et_select_traits_search).setText("patie")
        // "patie" leaves only Patient in the list.
        assertEquals(1, rows.adapter!!.itemCount)
        rows.rows()[0].findViewById<View>(R.id.iv_radio_button).performClick()
        select.findViewById<View>(R.id.btn_continue_select_trait).performClick()
        assertEquals("Are you sure want to add \"Patient\" trait?", dialog().findViewById<TextView>(R.id.tv_trait_alert_message).text)
        dialog().findViewById<View>(R.id.btn_add_trait_yes).performClick()
        idle()
        dialog().findViewById<View>(R.id.btn_thanks_continue).performClick()
        // Confirming the add closes both the select screen and the screen that started it.
        assertTrue(select.isFinishing && choose.isFinishing)
        assertEquals("Patient", posts(ann)[0]["trait"].asJsonObject["name"].asString)
    }

    @Test fun theMostChosenPopupScreenCloses() {
        val popup = start(MostChosenTraitActivity::class.java)
        popup.findViewById<View>(R.id.iv_close_most_chosen_popup).performClick()
        assertTrue(popup.isFinishing)
    }
}
