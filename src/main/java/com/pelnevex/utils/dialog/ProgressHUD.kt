/*
 * Builds a progress dialog that fills the screen, has a transparent background and a light dim,
 * and is already showing when create returns it. The caller must dismiss it. Both constructors
 * just pass through to Dialog, and create uses the one that takes a theme.
 */
package com.pelnevex.utils.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import com.pelnevex.R

class ProgressHUD : Dialog {

    constructor(context: Context) : super (context)

    constructor(context: Context, theme: Int) : super (context, theme)

    companion object {

        fun create(context: Context): ProgressHUD {
            val dialog = ProgressHUD(context, R.style.AppTheme)
            dialog.setTitle("fdfdf")
            dialog.setContentView(R.layout.progressview)
            dialog.setCancelable(true)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val wlmp: WindowManager.LayoutParams = dialog.window!!.attributes
            wlmp.gravity = Gravity.CENTER
            dialog.window!!.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            wlmp.dimAmount = 0.2f
            // The edited gravity and dimAmount only take effect once the attributes object is
            // written back to the window.
            dialog.window!!.attributes = wlmp
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.show()
            return dialog
        }
    }
}
