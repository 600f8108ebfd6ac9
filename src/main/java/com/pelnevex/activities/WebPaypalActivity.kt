/*
 * Shows a payment page in a WebView and closes itself according to the URL the page finishes on.
 * onCreate reads the "transaction_id" and "link" extras, enables JavaScript, loads the link and
 * installs MyWebViewClient, which holds the activity and the transaction id. That client keeps
 * every navigation inside the WebView. On the cancel page it finishes with an error toast, and on
 * the return page it hands the transaction id back to the caller with RESULT_OK.
 */
package com.pelnevex.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import com.sdsmdg.tastytoast.TastyToast
import com.pelnevex.R
import com.pelnevex.base.BaseActivity
import kotlinx.android.synthetic.main.activity_add_stripe_account.*

class WebPaypalActivity : BaseActivity() {
    val context = this
    private var transID: String = ""
    override fun getContentId(): Int {
        return R.layout.activity_add_stripe_account

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent != null) {
            // The caller must supply "transaction_id", because a missing extra makes the non-null
            // assertion throw.
            transID = intent.getStringExtra("transaction_id")!!
        }

        webview!!.settings.javaScriptEnabled = true

        webview!!.loadUrl(intent.getStringExtra("link"))
        webview!!.webViewClient = MyWebViewClient(this, transID)
    }

    class MyWebViewClient(mDelegate: WebPaypalActivity, transID: String) : WebViewClient() {
        var mDelegate: WebPaypalActivity = mDelegate
        var transID: String = transID

        /**
         * Loading the URL here and returning true keeps redirects in this WebView, so
         * onPageFinished sees each page.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            Log.e("url123", url)


            return true
        }

        override fun onPageFinished(view: WebView?, url: String) {

            Log.e("response url", url)

            // The cancel marker is checked first, so a URL containing both markers counts as a
            // failure.
            if (url.contains("tru_traits/CancelUrl")){
                mDelegate.finish()
                TastyToast.makeText(mDelegate,"Due to some technical reason payment failed",TastyToast.LENGTH_SHORT,TastyToast.ERROR)
            }else if (url.contains("tru_traits/ReturnUrl")){
                val resultIntent = Intent()
                resultIntent.putExtra("transaction_id", transID)
                mDelegate.setResult(Activity.RESULT_OK, resultIntent)
                mDelegate.finish()
            }
        }
    }
}
