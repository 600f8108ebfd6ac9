package com.pelnevex.utils.helperclasses

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.pelnevex.base.BaseActivity

/**
 * Base of the screen that offers social sign-in. gmailLoginStart opens Google's sign-in; its
 * result comes back to onActivityResult with GoogleHelper.RC_SIGN_IN, for GoogleHelper.onResult.
 */
abstract class BaseActivitySocial : BaseActivity() {

    abstract fun onSocialSuccess(socialLocalModel: SocialLocalModel?)

    abstract fun onSocialError(error: String?, type: String?)

    fun gmailLoginStart() {
        val client = GoogleSignIn.getClient(this, GoogleHelper.signInOptions())
        startActivityForResult(client.signInIntent, GoogleHelper.RC_SIGN_IN)
    }
}
