/*
 * The host activity passes each activity result to onResult. onResult ignores other request codes
 * and turns the sign-in intent into exactly one success or error callback. signOut builds a client
 * from the same options the sign-in start uses.
 */
package com.pelnevex.utils.helperclasses

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException

/**
 * Reads the answer of Google's sign-in screen and signs the account out of the app again.
 */
class GoogleHelper(private val activity: Activity, private val callback: GoogleHelperCallback) {

    interface GoogleHelperCallback {
        fun onSuccessGoogle(account: GoogleSignInAccount)
        fun onErrorGoogle()
    }

    fun signOut() {
        GoogleSignIn.getClient(activity, signInOptions()).signOut()
    }

    fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != RC_SIGN_IN) return
        try {
            // getResult throws ApiException when the sign-in task failed or was cancelled. That
            // case ends in onErrorGoogle, just like a null account.
            val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
            if (account != null) callback.onSuccessGoogle(account) else callback.onErrorGoogle()
        } catch (e: ApiException) {
            callback.onErrorGoogle()
        }
    }

    companion object {
        const val RC_SIGN_IN = 9001

        /**
         * Shared by BaseActivitySocial's sign-in start and by signOut, so both use one
         * configuration; it asks for e-mail and basic profile on top of the default.
         */
        fun signInOptions(): GoogleSignInOptions =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile().build()
    }
}
