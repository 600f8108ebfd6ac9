/*
 * Construction registers a login callback on the shared LoginManager through this helper's own
 * CallbackManager; login then starts the flow. The host activity must pass its activity results to
 * onResult, or no callback ever fires. A cancel or an error goes straight to the caller. A success
 * first triggers an asynchronous profile request, and only its answer reaches onSuccessFacebook.
 */
package com.pelnevex.utils.helperclasses

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

/**
 * Facebook sign-in: logs in with the public profile and e-mail, then reads the profile and hands
 * it to the callback as a Bundle ("idFacebook", "first_name", "last_name", "email",
 * "profile_pic").
 */
class FacebookHelper(activity: Activity, private val callback: FacebookHelperCallback) {

    interface FacebookHelperCallback {
        fun onSuccessFacebook(bundle: Bundle?)
        fun onCancelFacebook()
        fun onErrorFacebook(ex: FacebookException?)
    }

    /**
     * This receives the login outcome only through onResult; without that forwarding, none of the
     * three callbacks below run.
     */
    private val callbackManager = CallbackManager.Factory.create()

    init {
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                readProfile(result.accessToken)
            }

            override fun onCancel() {
                callback.onCancelFacebook()
            }

            override fun onError(error: FacebookException) {
                callback.onErrorFacebook(error)
            }
        })
    }

    fun login(activity: Activity) {
        LoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile", "email"))
    }

    fun logout() {
        LoginManager.getInstance().logOut()
    }

    fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    private fun readProfile(accessToken: AccessToken) {
        // Runs when the profile answer arrives. A null JSON object means the request failed, and
        // the error's exception, which may itself be null, is passed on.
        val request = GraphRequest.newMeRequest(accessToken) { json, response ->
            if (json == null) {
                callback.onErrorFacebook(response.error?.exception)
            } else {
                // getString throws if the reply lacks "id", while the name fields fall back to
                // empty text through optString.
                val id = json.getString("id")
                val bundle = Bundle()
                bundle.putString("idFacebook", id)
                bundle.putString("first_name", json.optString("first_name"))
                bundle.putString("last_name", json.optString("last_name"))
                // The e-mail is present only when granted. Without it the bundle has no "email"
                // key, so reading that key gives null.
                if (json.has("email")) bundle.putString("email", json.getString("email"))
                bundle.putString("profile_pic", "https://graph.facebook.com/$id/picture?type=large")
                callback.onSuccessFacebook(bundle)
            }
        }
        // Limits the reply to these four fields; any field read above but missing here would
        // always be absent.
        request.parameters = Bundle().apply { putString("fields", "id,first_name,last_name,email") }
        request.executeAsync()
    }
}
