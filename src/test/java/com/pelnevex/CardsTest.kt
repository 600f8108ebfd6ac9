/*
 * Checks payment history and card management through the real screens, with the StubServer's data
 * as the reference. Pickers are driven through the list dialog they show, and stored cards are
 * read back with get_cards_list under the logged-in person's key. Most steps click something, idle
 * so the answer arrives, then compare the toast, the rows and the server's copy. Card-brand icons
 * and the save-time validation order are checked on AddCardActivity alone.
 */
package com.pelnevex

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.pelnevex.activities.AddCardActivity
import com.pelnevex.activities.EditCardActivity
import com.pelnevex.activities.ManageCardsActivity
import com.pelnevex.activities.PaymentHistoryActivity
import com.pelnevex.activities.SettingsActivity
import kotlinx.android.synthetic.main.activity_add_card.*
import kotlinx.android.synthetic.main.activity_edit_card.*
import kotlinx.android.synthetic.main.activity_manage_your_cards.*
import kotlinx.android.synthetic.main.activity_payment_history.*
import kotlinx.android.synthetic.main.all_payment_card.view.*
import kotlinx.android.synthetic.main.edit_remove_trait_menu_popup.view.*
import kotlinx.android.synthetic.main.payment_history_card.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import stubserver.setTransactionPaid

/** Payment history and cards, and the card-number and expiry rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class CardsTest : AppTest() {

    /** Picks entry [i] of the list dialog shown last; answers the entries it offered. */
    private fun pick(i: Int): List<String> {
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Read before the click, because the click may close the dialog.
        val entries = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        list.performItemClick(null, i, 0)
        return entries
    }

    /**
     * Reads the server's copy, not the screen's, so the card fields can be compared as stored.
     */
    private fun cards(ann: Person) = ann.call("get_cards_list")["body"].asJsonArray.map { it.asJsonObject }

    @Test fun paymentHistoryListsThePaidCustomTrait() {
        val ann = Person("Ann")
        val tx = ann.call("get_paypal_webview_link", "amount" to "0.99")["body"].asJsonObject["id"].asString
        // Marks the transaction paid in the server state directly, so no PayPal page is involved.
        server.state.setTransactionPaid(tx)
        ann.call("create_custom_trait", "trait_name" to "Stargazer", "transaction_id" to tx)
        ann.logInApp()

        // single fails if the history shows anything but this one payment.
        val row = start(PaymentHistoryActivity::class.java).rv_payment_history.rows().single()
        assertEquals("Stargazer", row.tv_trait_name.text.toString())
        assertEquals("$0.99", row.tv_traits_amount.text.toString())
        assertEquals("transactionId: $tx", row.tv_transaction_id.text.toString())
    }

    @Test fun addEditSetDefaultAndRemoveCards() {
        val ann = Person("Ann")
        ann.logInApp()
        val settings = start(SettingsActivity::class.java)
        settings.findViewById<View>(R.id.ll_manage_your_cards).performClick()
        var manage = follow(settings, ManageCardsActivity::class.java)
        assertEquals(View.VISIBLE, manage.tv_no_card.visibility)

        manage.tv_add_new_card.performClick()
        val add = follow(manage, AddCardActivity::class.java)
        add.et_card_name.setText("Ann Lee")
        // Differs from the accepted number only in its last digit, and is refused with the
        // invalid-card message.
        add.et_card_number.setText("4242424242424241")
        add.tv_month.performClick()
        // Entry 2 is "03", since months are listed from "01".
        pick(2)
        add.tv_year.performClick()
        // Entry 3 is this year plus 3, since years start at the current one.
        pick(3)
        add.btn_save_add_card.performClick()
        assertEquals(add.getString(R.string.invalid_card_message), toast())
        add.et_card_number.setText("4242424242424242")
        add.btn_save_add_card.performClick()
        idle()
        assertTrue(add.isFinishing)
        val year = (Calendar.getInstance().get(Calendar.YEAR) + 3).toString()
        // The number is stored in groups of four, "4242 4242 4242 4242", with the picked month and
        // year.
        assertEquals(listOf("4242 4242 4242 4242", "Ann Lee", "03", year), cards(ann).single().let { c ->
            listOf("cardNumber", "cardholdername", "cardExpiryMonth", "cardExpiryYear").map { c[it].asString } })
        // A second card is added through the server, so the list below has two rows.
        ann.call("add_card", "card_number" to "5555 5555 5555 4444", "card_holder_name" to "Ann Lee",
            "card_expiry_month" to "12", "card_expiry_year" to year)

        manage = start(ManageCardsActivity::class.java, Intent().putExtra("from", "Settings"))
        var rows = manage.rv_card_list.rows()
        assertEquals(listOf("4242 4242 4242 4242", "5555 5555 5555 4444"), rows.map { it.tv_card_number.text.toString() })
        // Only the first card is marked default at this point.
        assertEquals(listOf(View.VISIBLE, View.GONE), rows.map { it.tv_default_card.visibility })
        rows[1].iv_payment_card_menu.performClick()
        // The popup reuses the trait menu's views; its edit entry opens EditCardActivity.
        latestPopup().tv_edit_trait1.performClick()
        val edit = follow(manage, EditCardActivity::class.java)
        assertEquals("5555 5555 5555 4444", edit.et_card_number_edit.text.toString())
        edit.et_card_name_edit.setText("Ann B Lee")
        edit.btn_update_edit_card.performClick()
        idle()
        assertEquals("Card updated", toast())

        manage = start(ManageCardsActivity::class.java, Intent().putExtra("from", "Settings"))
        manage.rv_card_list.rows()[1].card_chk.performClick()
        manage.btn_save_card.performClick()
        idle()
        assertEquals("Default card set", toast())
        // Checking the second card and saving moves the default to it: selectedCard goes from "1"
        // on the first card to "1" on the second.
        assertEquals(listOf("0", "1"), cards(ann).map { it["selectedCard"].asString })

        manage.rv_card_list.rows()[0].iv_payment_card_menu.performClick()
        latestPopup().tv_remove_trait.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_remove_card_yes).performClick()
        idle()
        rows = manage.rv_card_list.rows()
        assertEquals(listOf("Ann B Lee"), rows.map { it.tv_card_name.text.toString() })
        // Removing the first card leaves the edited card, still the default.
        assertEquals(listOf("1"), cards(ann).map { it["selectedCard"].asString })
    }

    @Test fun cardNumberTypingShowsTheBrandAndOnlyA19CharacterValidNumberPasses() {
        Person("Ann").logInApp()
        val add = start(AddCardActivity::class.java)
        fun icon(number: String): Int {
            // Clearing first makes the text watcher see each number typed afresh.
            add.et_card_number.setText("")
            add.et_card_number.setText(number)
            // The drawable at the start of the field, or 0 when none is set.
            return add.et_card_number.compoundDrawables[0]?.let { shadowOf(it).createdFromResId } ?: 0
        }
        assertEquals(0, icon("4"))
        assertEquals(R.drawable.ic_visa, icon("4242424242424242"))
        assertEquals(R.drawable.ic_mastercard, icon("5555555555554444"))
        assertEquals(R.drawable.ic_mastercard, icon("2223003122003222"))
        // This 15-digit number gets no brand icon and, below, is refused.
        assertEquals(0, icon("378282246310005"))

        add.et_card_name.setText("Ann Lee")
        fun save(number: String): String? {
            add.et_card_number.setText(number)
            add.btn_save_add_card.performClick()
            return toast()
        }
        assertEquals(add.getString(R.string.cardnumber_missing_message), save(""))
        assertEquals(add.getString(R.string.invalid_card_message), save("378282246310005"))
        assertEquals(add.getString(R.string.invalid_card_message), save("4242424242424241"))
        // A valid number passes the number checks and fails next on the month, since none was
        // picked.
        assertEquals(add.getString(R.string.month_missing_message), save("4242424242424242"))
    }

    @Test fun expiryPickersOfferTwelveMonthsAndFortyYearsFromNow() {
        Person("Ann").logInApp()
        val add = start(AddCardActivity::class.java)
        val now = Calendar.getInstance().get(Calendar.YEAR)
        add.tv_month.performClick()
        assertEquals((1..12).map { "%02d".format(it) }, pick(0))
        add.tv_year.performClick()
        // Forty years from the current one, so entry 39 is now plus 39.
        assertEquals((now until now + 40).map { it.toString() }, pick(39))
        assertEquals("01", add.tv_month.text.toString())
        assertEquals((now + 39).toString(), add.tv_year.text.toString())

        // Started with the card's month and year as extras.
        val edit = start(EditCardActivity::class.java, Intent().putExtra("cardId", "1").putExtra("month", "05").putExtra("year", "$now"))
        edit.tv_month_edit.performClick()
        assertEquals(12, pick(11).size)
        edit.tv_year_edit.performClick()
        assertEquals(40, pick(1).size)
        // Entries 11 and 1 set "12" and next year: the edit lists are the same twelve months and
        // forty years.
        assertEquals(listOf("12", (now + 1).toString()), listOf(edit.tv_month_edit.text.toString(), edit.tv_year_edit.text.toString()))
    }
}
