package com.pelnevex.manager.restApi

import android.app.Activity
import com.pelnevex.utils.dialog.ProgressHUD
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException

/**
 * One state of a request: LOADING, SUCCESS with the response as data, or ERROR with a readable
 * message as data when there is one, else the cause in error. A loading state that asks for it
 * shows the progress dialog until the next success or error.
 */
class RestObservable(val status: Status, val data: Any?, val error: Throwable?) {

    companion object {
        private var progressHUD: ProgressHUD? = null

        @JvmStatic
        fun loading(activity: Activity, isLoad: Boolean): RestObservable {
            if (isLoad) {
                dismissProgress()
                progressHUD = ProgressHUD.create(activity)
            }
            return RestObservable(Status.LOADING, null, null)
        }

        @JvmStatic
        fun success(data: Any): RestObservable {
            dismissProgress()
            return RestObservable(Status.SUCCESS, data, null)
        }

        @JvmStatic
        fun error(activity: Activity, t: Throwable): RestObservable {
            dismissProgress()
            val message = readableMessage(t)
            return if (message != null) RestObservable(Status.ERROR, message, null)
            else RestObservable(Status.ERROR, null, t)
        }

        private fun dismissProgress() {
            // The screen that showed it may be gone already; the dialog is dropped either way.
            try {
                progressHUD?.dismiss()
            } catch (e: IllegalArgumentException) {
            }
            progressHUD = null
        }

        /** An HTTP error's "message" (JSON body) or status text; a network failure's message. */
        private fun readableMessage(t: Throwable): String? = when (t) {
            is HttpException -> try {
                JSONObject(t.response()!!.errorBody()!!.string()).getString("message")
            } catch (e: Exception) {
                t.message
            }
            is IOException -> t.message ?: "Server not reachable"
            else -> null
        }
    }
}
