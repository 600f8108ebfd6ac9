/*
 * Drives the custom-trait purchase through the app's screens. A person with a saved card opens the
 * create screen, pays from the card list, and then the test plays the WebView's page load to
 * finish the PayPal step. The helpers depend on one another in a fixed order. logInAnnWithACard
 * fills ann and main, payNow fills payment, and payForStargazer chains both and returns the PayPal
 * screen, which browse then finishes. One test leaves the transaction unpaid and expects the
 * failure toast. The other marks it paid on the server state before browsing, then checks the
 * created trait and its payment-history row.
 */
package com.pelnevex

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevex.activities.AddTraitActivity
import com.pelnevex.activities.CreateCustomTraitActivity
import com.pelnevex.activities.MainActivity
import com.pelnevex.activities.PaymentCardsListActivity
import com.pelnevex.activities.PaymentHistoryActivity
import com.pelnevex.activities.WebPaypalActivity
import com.pelnevex.fragments.AddTraitFragment
import com.pelnevex.fragments.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import stubserver.setTransactionPaid

/** A custom trait, paid through PayPal (the billing stand-in answers unpaid unless a test says otherwise). */
@RunWith(RobolectricTestRunner::class)
class CustomTraitTest : TraitsAppTest() {
    /**
     * Set by logInAnnWithACard. The rate and posts calls in the tests read it, so that helper must
     * run first.
     */
    lateinit var ann: Person
    lateinit var main: MainActivity
    /**
     * Set only by payNow. payForStargazer and the second test read it after that call.
     */
    lateinit var payment: PaymentCardsListActivity

    /** Ann, with a default card and the state [prepare] gives her, logs in to Main. */
    private fun logInAnnWithACard(prepare: (Person) -> Unit) {
        ann = Person("Ann")
        // The card is saved on the server before login so that the card list can show it. payNow
        // asserts these exact number and holder strings.
        ann.call("add_card", "card_number" to "4242 4242 4242 4242", "card_holder_name" to "Ann Lee",
            "card_expiry_month" to "04", "card_expiry_year" to "2031")
        // prepare runs before login, so any traits and ratings it adds already exist when Main
        // loads its pages.
        prepare(ann)
        main = logInMain(ann).get()
    }

    /** Pays now for the name that [create] holds; the payment screen shows Ann's card. */
    private fun payNow(create: CreateCustomTraitActivity) {
        create.findViewById<View>(R.id.btn_create_trait).performClick()
        // Tapping create starts the card list. The started screen is kept in payment for the steps
        // that follow.
        payment = follow(create, PaymentCardsListActivity::class.java)
        assertEquals("4242 4242 4242 4242", payment.findViewById<TextView>(R.id.tv_card_number).text)
        assertEquals("Ann Lee", payment.findViewById<TextView>(R.id.tv_card_name).text)
        payment.findViewById<View>(R.id.btn_pay_now).performClick()
        // Lets the request started by the pay tap answer before callers look for the PayPal screen
        // or a toast.
        idle()
    }

    /**
     * Bob has the custom trait "Stargazer"; Ann taps it in her newly added row, keeps the name and pays now:
     * answers the PayPal screen the app opens.
     */
    private fun payForStargazer(): WebPaypalActivity {
        // Bob's paid purchase puts Stargazer into the newly added list, and the tap on row 0 below
        // relies on that.
        buyCustomTrait(Person("Bob"), "Stargazer")
        logInAnnWithACard {}
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()
        home.findViewById<RecyclerView>(R.id.rv_newly_added_traits).rows()[0].performClick()
        val create = follow(main, CreateCustomTraitActivity::class.java)
        assertEquals("Stargazer", create.findViewById<EditText>(R.id.et_traitName).text.toString())
        payNow(create)
        return follow(payment, WebPaypalActivity::class.java)
    }

    /** Plays the host's WebView: loads the PayPal link, follows its redirect and reports the page it ends at. */
    private fun browse(paypal: WebPaypalActivity) {
        // The link is fetched outside the WebView because Robolectric's WebView loads nothing.
        // HttpURLConnection follows redirects by default, and page.url gives the final address
        // once the response has been read, which the next line forces.
        val page = URL(paypal.intent.getStringExtra("link")).openConnection() as HttpURLConnection
        page.inputStream.use { it.readBytes() }
        val webview = paypal.findViewById<WebView>(R.id.webview)
        assertEquals(paypal.intent.getStringExtra("link"), shadowOf(webview).lastLoadedUrl)
        // The app's WebViewClient judges the payment from this finished URL. Passing the URL in by
        // hand is what ends the PayPal screen.
        shadowOf(webview).webViewClient.onPageFinished(webview, page.url.toString())
    }

    @Test fun anUnpaidPaymentEndsInTheFailureToast() {
        val paypal = payForStargazer()
        browse(paypal)
        // When the payment is unpaid, the screen finishes itself and reports the failure by toast
        // rather than by returning a result.
        assertTrue(paypal.isFinishing)
        assertEquals("Due to some technical reason payment failed", toast())
    }

    @Test fun aTakenNameIsRefusedAndAPaidPaymentFromTheAddTraitsPageCreatesTheTrait() {
        // AddTraitActivity is never opened on this path: clear the static an earlier test may have left.
        AddTraitActivity::class.java.getField("mContext").set(null, null)
        logInAnnWithACard { ann ->
            ann.call("add_trait", "trait_id" to "1")
            rate(ann, befriend(ann, 25))
        }
        val addTraits = main.supportFragmentManager.fragments.first { it is AddTraitFragment }.requireView()
        addTraits.findViewById<View>(R.id.ll_create_custom_trait).performClick()
        var create = follow(main, CreateCustomTraitActivity::class.java)
        create.findViewById<EditText>(R.id.et_traitName).setText("Honest")
        payNow(create)
        // Honest is the trait added with id 1 in the prepare step, so its name is taken and no
        // PayPal screen opens.
        assertEquals("This Trait is already exist", toast())
        // Back from the card list starts the create screen again, which is why the test follows it
        // once more.
        payment.findViewById<View>(R.id.iv_back).performClick()
        create = follow(payment, CreateCustomTraitActivity::class.java)
        create.findViewById<EditText>(R.id.et_traitName).setText("Early Bird")
        payNow(create)
        val paypal = follow(payment, WebPaypalActivity::class.java)
        // Marks the transaction the app itself opened as paid, so that its redirect ends at the
        // success page.
        server.state.setTransactionPaid(paypal.intent.getStringExtra("transaction_id"))
        browse(paypal)
        assertEquals(Activity.RESULT_OK, shadowOf(paypal).resultCode)
        // Robolectric does not deliver activity results on its own. The PayPal result is handed to
        // the payment screen by hand, which then shows the thanks dialog.
        shadowOf(payment).receiveResult(paypal.intent, shadowOf(paypal).resultCode, shadowOf(paypal).resultIntent)
        idle()
        dialog().findViewById<View>(R.id.btn_thanks_payment_continue).performClick()
        // Continuing from the thanks dialog closes both the card list and the create screen.
        assertTrue(payment.isFinishing && create.isFinishing)

        val trait = posts(ann)[0]["trait"].asJsonObject
        // The custom trait comes back from the server with isIndividual set to "1".
        assertEquals(listOf("Early Bird", "1"), listOf(trait["name"].asString, trait["isIndividual"].asString))
        main.findViewById<View>(R.id.ll_payment_history).performClick()
        val history = follow(main, PaymentHistoryActivity::class.java)
        val row = history.findViewById<RecyclerView>(R.id.rv_payment_history).rows()[0]
        assertEquals("Early Bird", row.findViewById<TextView>(R.id.tv_trait_name).text)
        // The history row shows the 0.99 amount with a dollar sign.
        assertEquals("\$0.99", row.findViewById<TextView>(R.id.tv_traits_amount).text)
    }
}
