package com.pelnevex.base

import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * Base of the app's fragments: the same message helpers as BaseActivity, shown in the host
 * activity.
 */
open class BaseFragment : Fragment() {

    fun showAlerterRed(message: String) {
        activity?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).show() }
    }

    fun showSuccessToast(message: String) {
        activity?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }
}
