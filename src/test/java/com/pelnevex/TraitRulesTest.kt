/*
 * Sets up server data for Ann and her connections, then checks what the trait screens show or
 * allow. One test compares the badge labels in the traits list, the trait details and the profile
 * list against rating thresholds. Another tries to add a trait at different connection and rating
 * counts. The last types trait names into the create and edit screens.
 */
package com.pelnevex

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevex.activities.CreateCustomTraitActivity
import com.pelnevex.activities.EditTraitActivity
import com.pelnevex.activities.MyProfileActivity
import com.pelnevex.activities.TraitDetailsActivity
import com.pelnevex.activities.TraitsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules the trait screens rest on: badge thresholds, the 25/25 gate, trait-name lengths. */
@RunWith(RobolectricTestRunner::class)
class TraitRulesTest : TraitsAppTest() {

    /**
     * Returns the text view's text while the badge view is visible and "" otherwise; both ids may
     * name the same view, as in the list rows.
     */
    private fun View.label(badge: Int, text: Int) =
        if (findViewById<View>(badge).visibility == View.VISIBLE) findViewById<TextView>(text).text.toString() else ""

    @Test fun badgesBeginAbove75And85And95Percent() {
        val ann = Person("Ann")
        val rater = befriend(ann, 1)
        // one rating each: 3.75 of 5 stars is 75 %, 3.8 is 76 %, ...
        val cases = listOf("3.75" to "", "3.8" to "Silver Badge", "4.25" to "Silver Badge", "4.3" to "Golden Badge",
            "4.75" to "Golden Badge", "4.8" to "Platinum Badge", "5" to "Platinum Badge")
        // Traits 1 to 7 are added in case order and each is rated once by the single rater. The
        // boundary cases show each badge starts just above its percentage: 4.25 (85 %) is still
        // silver and 4.75 (95 %) still golden.
        cases.forEachIndexed { i, (rating, _) ->
            ann.call("add_trait", "trait_id" to "${i + 1}")
            rate(ann, rater, rating)
        }
        val main = logInMain(ann).get()
        main.findViewById<View>(R.id.ll_traits).performClick()
        val traits = follow(main, TraitsActivity::class.java)
        main.findViewById<View>(R.id.ll_profile).performClick()
        val profile = follow(main, MyProfileActivity::class.java)
        val list = traits.findViewById<RecyclerView>(R.id.rv_my_traits)
        val profileList = profile.findViewById<RecyclerView>(R.id.rv_my_profile_traits)
        // Case i sits at row size - 1 - i, so case 0, the 3.75 trait, is row 6 in both lists.
        val shown = cases.indices.map { cases.size - 1 - it }.map { i -> // the lists show the newest first
            val row = list.rows()[i]
            row.findViewById<View>(R.id.tvTraitName).performClick()
            // Tapping the name opens that trait's details, and the badge text is read from the
            // whole window.
            val details = follow(traits, TraitDetailsActivity::class.java).window.decorView
            listOf(row.label(R.id.tv_percetage, R.id.tv_percetage), details.label(R.id.rl_badge_info, R.id.tv_badge_info),
                profileList.rows()[i].label(R.id.tv_progress, R.id.tv_progress))
        }
        assertEquals(cases.map { listOf(it.second, it.second, it.second) }, shown)
    }

    @Test fun addingATraitAsksForConnectionsFirstThenRatings() {
        val ann = Person("Ann")
        ann.call("add_trait", "trait_id" to "1")
        val friends = befriend(ann, 25)
        rate(ann, friends.drop(1))
        val main = logInMain(ann).get()
        main.findViewById<View>(R.id.ll_traits).performClick()
        // The controller is kept so that add() can pause and resume this same screen before each
        // try.
        val screen = Robolectric.buildActivity(TraitsActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val traits = screen.get()
        fun add(): String {
            // Each try first cycles the screen through pause and resume and lets pending work run,
            // as when coming back to it after the server counts changed.
            screen.pause().resume(); idle()
            traits.findViewById<View>(R.id.iv_add_traits).performClick()
            // If a screen starts, its short class name is the answer; otherwise a dialog must be
            // showing.
            shadowOf(traits).nextStartedActivity?.let { return it.component!!.shortClassName }
            // The button that is found tells which dialog is up: the create-account one means too
            // few connections, the other too few ratings.
            val asks = dialog().findViewById<View?>(R.id.btn_account_create_ok) ?: dialog().findViewById(R.id.btn_minimum_rating_ok)
            asks.performClick()
            return if (asks.id == R.id.btn_account_create_ok) "25 connections" else "25 ratings"
        }
        val answers = mutableListOf(add()) // 25 connections, 24 ratings
        rate(ann, friends.take(1))
        answers += add() // 25 and 25
        ann.call("remove_from_connections", "user_id" to friends[0].id)
        answers += add() // 24 connections, 25 ratings
        // With 24 connections and 25 ratings the connections dialog still appears, so connections
        // are checked before ratings.
        assertEquals(listOf("25 ratings", ".activities.AddTraitActivity", "25 connections"), answers)
    }

    @Test fun aTraitNameNeedsMoreThanTwoCharacters() {
        val create = start(CreateCustomTraitActivity::class.java, Intent().putExtra("from", "MainActivity").putExtra("TraitName", "Nothing"))
        val edit = start(EditTraitActivity::class.java, Intent().putExtra("traitName", "Stargazer").putExtra("traitId", "40"))
        fun enter(screen: android.app.Activity, field: Int, button: Int, name: String): String? {
            screen.findViewById<EditText>(field).setText(name)
            screen.findViewById<View>(button).performClick()
            return shadowOf(screen).nextStartedActivity?.component?.shortClassName ?: toast()
        }
        // Blank and space-only names both get the name error. " ab " gets the length error, so
        // surrounding spaces are not counted. "abc" passes and opens the payment cards list.
        val created = listOf("", "  ", " ab ", "abc").map { enter(create, R.id.et_traitName, R.id.btn_create_trait, it) }
        assertEquals(listOf(R.string.error_trait_name, R.string.error_trait_name, R.string.error_trait_length)
            .map { create.getString(it) } + ".activities.PaymentCardsListActivity", created)
        val edited = listOf("", "ab").map { enter(edit, R.id.et_traitName, R.id.btn_update_trait, it) }
        // The edit screen has its own length message, error_traitname_length, which it shows for
        // "ab".
        assertEquals(listOf(R.string.error_trait_name, R.string.error_traitname_length).map { edit.getString(it) }, edited)
    }
}
