/*
 * Shows an invite screen with three actions: skipping ahead, sharing a store link through the
 * Facebook share dialog, and going back. onCreate registers the activity as the click listener for
 * every button, and onClick then dispatches on the view id. Skipping sends the user either
 * straight to MainActivity or, through a modal dialog, on to LoginActivity, depending on the
 * "social" extra of the launching intent. The share path builds the link content on each tap and
 * falls back to an error dialog when no activity can handle it. Activity results are forwarded to
 * the callback manager created in onCreate.
 */
package com.pelnevex.activities

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView

import com.facebook.CallbackManager
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.pelnevex.R
import com.pelnevex.base.BaseActivity
import com.pelnevex.utils.custom.AvenirBoldTextView
import com.pelnevex.utils.custom.AvenirRegularButton
import com.pelnevex.utils.custom.AvenirRegularTextView
import com.pelnevex.utils.custom.AvenirSemiBoldButton

class InviteFriendsActivity : BaseActivity(), View.OnClickListener {

    /**
     * Holds this activity so it can serve as both the context and the click listener. It is
     * assigned first in onCreate, before any listener can fire.
     */
    lateinit var mContext: InviteFriendsActivity
    private lateinit var facebookAppErrorDialog: Dialog
    lateinit var emailVerificationDialog: Dialog
    private var callbackManager: CallbackManager? = null

    private var shareDialog: ShareDialog? = null
    lateinit var icon: Bitmap
    private var uri: Uri? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        findViewById<AvenirBoldTextView>(R.id.tv_title).text = getString(R.string.invite_friends)
        findViewById<AvenirRegularButton>(R.id.btn_invite_skip).setOnClickListener(mContext)
        findViewById<AvenirRegularButton>(R.id.btn_facebook).setOnClickListener(mContext)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(mContext)

        // Created here so that onActivityResult can forward results to it. That method
        // dereferences the field with !!, so it relies on onCreate having already run.
        callbackManager = CallbackManager.Factory.create()
        shareDialog = ShareDialog(this)
        uri = Uri.parse("android.resource://your.package.here/drawable/app_icon")

    }

    /**
     * Builds a new dialog on every call and replaces the previous field value. Neither the back
     * key nor an outside touch can cancel it, so the cancel button is its only way to close.
     */
    fun facebookAppErrorDialogMethod() {
        facebookAppErrorDialog = Dialog(mContext, R.style.Theme_Dialog)
        facebookAppErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        facebookAppErrorDialog.setContentView(R.layout.fb_app_error_alert)
        facebookAppErrorDialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        facebookAppErrorDialog.setCancelable(false)
        facebookAppErrorDialog.setCanceledOnTouchOutside(false)
        facebookAppErrorDialog.window!!.setGravity(Gravity.CENTER)
        facebookAppErrorDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btn_cancel = facebookAppErrorDialog.findViewById(R.id.btn_fb_alert_cancel) as AvenirRegularTextView
        btn_cancel.setOnClickListener {
            facebookAppErrorDialog.dismiss()
        }
        facebookAppErrorDialog.show()
    }

    /**
     * Unlike the Facebook error dialog, the back key can cancel this one, but an outside touch
     * cannot. The OK button opens LoginActivity, and finishAffinity then closes this activity and
     * those below it in the task, so pressing back does not return here.
     */
    private fun emailVerificationDialogMethod() {
        emailVerificationDialog = Dialog(mContext, R.style.Theme_Dialog)
        emailVerificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        emailVerificationDialog.setContentView(R.layout.email_verification_alert)
        emailVerificationDialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        emailVerificationDialog.setCancelable(true)
        emailVerificationDialog.setCanceledOnTouchOutside(false)
        emailVerificationDialog.window!!.setGravity(Gravity.CENTER)
        emailVerificationDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btn_ok = emailVerificationDialog.findViewById(R.id.btn_email_verify_ok) as AvenirSemiBoldButton
        btn_ok.setOnClickListener {
            emailVerificationDialog.dismiss()
            val login = Intent(mContext, LoginActivity::class.java)
            startActivity(login)
            finishAffinity()
        }
        emailVerificationDialog.show()
    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_invite_skip -> {
                // When the "social" extra is absent, getStringExtra returns null and the nullable
                // equals("1") yields false, so that user also gets the verification dialog.
                if (intent != null) {
                    // Social sign-ups go straight to the main screen; others must verify their email first
                    if (intent.getStringExtra("social").equals("1")) {
                        startActivity(Intent(mContext, MainActivity::class.java))
                        finishAffinity()
                    } else {
                        emailVerificationDialogMethod()
                    }
                } else {
                    emailVerificationDialogMethod()
                }

            }
            R.id.btn_facebook -> {

                // The content is rebuilt on every tap and carries the store link plus the hashtag
                // text.
                val shareContent = ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.pelnevex"))
                    .setShareHashtag(
                        ShareHashtag.Builder()
                            .setHashtag("Pelnevex.. social rating app.\nKnow your personal trait and receive honest feedback from your social network.")
                            .build()

                    )
                    .build()

                // If opening the share dialog throws ActivityNotFoundException, the Facebook error
                // dialog is shown in place of the share.
                try {
                    shareDialog!!.show(shareContent)

                } catch (e: ActivityNotFoundException) {
                    facebookAppErrorDialogMethod()

                }

            }
            R.id.iv_back -> {
                onLeftIconClick()
            }
        }
    }

    /**
     * Returns the layout resource that the base class asks for on this screen.
     */
    override fun getContentId(): Int {
        return R.layout.activity_invite_friends

    }

    /**
     * Passes every result on to the callback manager after the default handling has run.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        callbackManager!!.onActivityResult(requestCode, resultCode, data)

    }

}
