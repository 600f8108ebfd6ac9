package com.pelnevex

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevex.activities.CreateCustomTraitActivity
import com.pelnevex.activities.MainActivity
import com.pelnevex.activities.PaymentCardsListActivity
import com.pelnevex.activities.PaymentHistoryActivity
import com.pelnevex.activities.WebPaypalActivity
import com.pelnevex.fragments.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** Job 10: a custom trait, paid through PayPal (the billing stand-in answers unpaid unless a test says otherwise). */
@RunWith(RobolectricTestRunner::class)
class CustomTraitTest : TraitsAppTest() {
    lateinit var ann: Person
    lateinit var main: MainActivity
    lateinit var payment: PaymentCardsListActivity

    /**
     * Bob has the custom trait "Stargazer"; Ann, with a default card, taps it in her newly added row, keeps the name
     * and pays now: answers the PayPal screen the app opens.
     */
    private fun payForStargazer(): WebPaypalActivity {
        buyCustomTrait(Person("Bob"), "Stargazer")
        ann = Person("Ann")
        ann.call("add_card", "card_number" to "4242 4242 4242 4242", "card_holder_name" to "Ann Lee",
            "card_expiry_month" to "04", "card_expiry_year" to "2031")
        main = logInMain(ann).get()
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()
        home.findViewById<RecyclerView>(R.id.rv_newly_added_traits).rows()[0].performClick()
        val create = follow(main, CreateCustomTraitActivity::class.java)
        assertEquals("Stargazer", create.findViewById<EditText>(R.id.et_traitName).text.toString())
        create.findViewById<View>(R.id.btn_create_trait).performClick()
        payment = follow(create, PaymentCardsListActivity::class.java)
        assertEquals("4242 4242 4242 4242", payment.findViewById<TextView>(R.id.tv_card_number).text)
        assertEquals("Ann Lee", payment.findViewById<TextView>(R.id.tv_card_name).text)
        payment.findViewById<View>(R.id.btn_pay_now).performClick()
        idle()
        return follow(payment, WebPaypalActivity::class.java)
    }

    /** Plays the host's WebView: loads the PayPal link, follows its redirect and reports the page it ends at. */
    private fun browse(paypal: WebPaypalActivity) {
        val page = URL(paypal.intent.getStringExtra("link")).openConnection() as HttpURLConnection
        page.inputStream.use { it.readBytes() }
        val webview = paypal.findViewById<WebView>(R.id.webview)
        assertEquals(paypal.intent.getStringExtra("link"), shadowOf(webview).lastLoadedUrl)
        shadowOf(webview).webViewClient.onPageFinished(webview, page.url.toString())
    }

    @Test fun anUnpaidPaymentEndsInTheFailureToast() {
        val paypal = payForStargazer()
        browse(paypal)
        assertTrue(paypal.isFinishing)
        assertEquals("Due to some technical reason payment failed", toast())
    }

    @Test fun aPaidPaymentCreatesTheTraitAndShowsInThePaymentHistory() {
        val paypal = payForStargazer()
        server.state.setTransactionPaid(paypal.intent.getStringExtra("transaction_id"), true)
        browse(paypal)
        assertEquals(Activity.RESULT_OK, shadowOf(paypal).resultCode)
        shadowOf(payment).receiveResult(paypal.intent, shadowOf(paypal).resultCode, shadowOf(paypal).resultIntent)
        idle()
        dialog().findViewById<View>(R.id.btn_thanks_payment_continue).performClick()
        assertTrue(payment.isFinishing)

        val trait = posts(ann)[0]["trait"].asJsonObject
        assertEquals(listOf("Stargazer", "1"), listOf(trait["name"].asString, trait["isIndividual"].asString))
        main.findViewById<View>(R.id.ll_payment_history).performClick()
        val history = follow(main, PaymentHistoryActivity::class.java)
        val row = history.findViewById<RecyclerView>(R.id.rv_payment_history).rows()[0]
        assertEquals("Stargazer", row.findViewById<TextView>(R.id.tv_trait_name).text)
        assertEquals("\$0.99", row.findViewById<TextView>(R.id.tv_traits_amount).text)
    }
}
