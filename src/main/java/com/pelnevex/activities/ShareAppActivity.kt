/*
 * Shows a list of share targets as tappable views and sends every tap to the single onClick
 * handler, which picks the channel by view id. SMS, Messenger, email, WhatsApp and LinkedIn each
 * get a plain-text intent whose message ends with the trimmed text of the tv_playstore_link view.
 * Where a target app is missing, the handler shows a toast. Facebook goes through the SDK
 * ShareDialog with a fixed Play Store URL and a hashtag. init must run before any click so that
 * shareDialog and callbackManager exist, and onActivityResult passes results on to the callback
 * manager.
 */
package com.pelnevex.activities

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.Toast
import com.facebook.CallbackManager
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.sdsmdg.tastytoast.TastyToast
import com.pelnevex.R
import com.pelnevex.base.BaseActivity
import com.pelnevex.utils.custom.AvenirRegularTextView

/**
 * Invite and Share app details to social media friends
 * */

class ShareAppActivity : BaseActivity(), View.OnClickListener {

    /**
     * Layout resource that must contain every view id looked up in init and onClick, including
     * tv_playstore_link, whose text is appended to most share messages.
     */
    override fun getContentId(): Int {
        return R.layout.activity_share_app
    }

    /**
     * Assigned to this in init; it is the click listener and the toast context, so reading it
     * before init throws UninitializedPropertyAccessException.
     */
    private lateinit var mContext: ShareAppActivity
    private lateinit var callbackManager: CallbackManager
    private lateinit var shareDialog: ShareDialog

    /**
     * Rebuilt on every call to facebookAppErrorDialogMethod rather than reused.
     */
    private lateinit var facebookAppErrorDialog: Dialog

    /**
     * init runs after super.onCreate because its findViewById results are used without null
     * checks, so the layout must already be attached by then.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        //initialize the variables
        init()

    }

    /**
     * All seven views share this activity as their listener, so adding a share target means
     * registering its view here and adding a matching branch in onClick.
     */
    fun init() {

        mContext = this

        //Get the views
        findViewById<ImageView>(R.id.iv_back_share_app).setOnClickListener(mContext)

        //on following textviews click
        findViewById<AvenirRegularTextView>(R.id.tv_message).setOnClickListener(mContext)
        findViewById<AvenirRegularTextView>(R.id.tv_messenger).setOnClickListener(mContext)
        findViewById<AvenirRegularTextView>(R.id.tv_email).setOnClickListener(mContext)
        findViewById<AvenirRegularTextView>(R.id.tv_fb).setOnClickListener(mContext)
        findViewById<AvenirRegularTextView>(R.id.tv_whatsApp).setOnClickListener(mContext)
        findViewById<AvenirRegularTextView>(R.id.tv_linkedin).setOnClickListener(mContext)

        //create callbackmanager
        callbackManager = CallbackManager.Factory.create()

        //Initialize the shareDialog
        shareDialog = ShareDialog(this)

    }

    //Content Sharing from Facebook
    fun contentShare() {
        // When canShow returns false, the method does nothing and the user gets no feedback.
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            val linkContent = ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("http://www.tutorials.example/view/14/login-with-facebook-android-studio-using-facebook-sdk/"))
                    .build()

            shareDialog.show(linkContent)
        }
    }

    //OPEN FACEBOOK MODAL
    fun facebookAppErrorDialogMethod() {
        // The dialog cannot be dismissed by the back key or by an outside touch, so the cancel
        // button in fb_app_error_alert is the only way to close it.
        facebookAppErrorDialog = Dialog(mContext, R.style.Theme_Dialog)
        facebookAppErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        facebookAppErrorDialog.setContentView(R.layout.fb_app_error_alert)
        // Width fills the screen and height wraps the layout's content.
        facebookAppErrorDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        facebookAppErrorDialog.setCancelable(false)
        facebookAppErrorDialog.setCanceledOnTouchOutside(false)
        facebookAppErrorDialog.window!!.setGravity(Gravity.CENTER)
        // A transparent window background lets the layout's own background and shape show, without
        // the default dialog frame.
        facebookAppErrorDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //Cancel the dialog box when clicking on 'CANCEL' button
        facebookAppErrorDialog.findViewById<AvenirRegularTextView>(R.id.btn_fb_alert_cancel).setOnClickListener {
            facebookAppErrorDialog.dismiss()
        }

        //Show dialog
        facebookAppErrorDialog.show()
    }

    //Get the result of content sharing. Facebook has called
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this call, callbacks registered on callbackManager never receive the Facebook
        // SDK's activity results.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {

        // The non-null assertion throws if onClick is called with null; when Android dispatches a
        // click, it passes the clicked view.
        when (v!!.id) {

            //Action while clicking ON 'MESSAGE'
            R.id.tv_message ->{

                //Create intent for putting the message into your native SMS client
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("smsto:")  // This ensures only SMS apps respond
                intent.type = "vnd.android-dir/mms-sms"
                // The message is a fixed promo sentence followed by the trimmed Play Store link
                // text.
                intent.putExtra("sms_body", "Pelnevex.. social rating app. \nKnow your personal trait and receive honest feedback from your social network. "+findViewById<AvenirRegularTextView>(R.id.tv_playstore_link).text.toString().trim())
                try {

                    startActivity(intent)
                    // After a successful start, the share screen closes, so returning from the SMS
                    // app does not land back here.
                    finish()
                    Log.i("Finished sending SMS...", "")
                }
                catch (ex: android.content.ActivityNotFoundException) {
                    // Reached only when no activity resolves the intent.
                    Toast.makeText(mContext, "SMS faild, please try again later.", Toast.LENGTH_SHORT).show()
                }
            }
            //Action while clicking ON 'MESSENGER'
            R.id.tv_messenger ->{
                var intent_messenger = Intent()
                intent_messenger.action = Intent.ACTION_SEND
                intent_messenger.putExtra(Intent.EXTRA_TEXT, "Pelnevex.. social rating app.\nKnow your personal trait and receive honest feedback from your social network. "+findViewById<AvenirRegularTextView>(R.id.tv_playstore_link).text.toString().trim())
                intent_messenger.type = "text/plain"
                // Pinning the package sends the intent only to Messenger, so if Messenger is
                // absent, startActivity throws and the broad catch below shows the error toast.
                intent_messenger.setPackage("com.facebook.orca")
                try {
                    startActivity(intent_messenger)
                }
                catch (e: Exception) {
                    e.printStackTrace()
                    TastyToast.makeText(mContext, "Messenger have not been installed.", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                }
            }
            //Action while clicking ON 'EMAIL'
            R.id.tv_email ->{
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_SUBJECT, "Tru Traits App")
                intent.putExtra(Intent.EXTRA_TEXT, "Pelnevex.. social rating app. \nKnow your personal trait and receive honest feedback from your social network. "+findViewById<AvenirRegularTextView>(R.id.tv_playstore_link).text.toString().trim())
                // The intent is limited to the Gmail package, so other mail clients are never
                // offered, and a missing Gmail app ends in the catch.
                intent.setPackage("com.google.android.gm")
                intent.type = "message/rfc822"
                try {
                    startActivity(intent)
                } catch (ex: android.content.ActivityNotFoundException) {
                    TastyToast.makeText(mContext, "GMail have not been installed.", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                }
            }
            //Action while clicking ON 'FACEBOOK'
            R.id.tv_fb ->{

                // The shared URL is fixed to the store listing here, not read from
                // tv_playstore_link as in the other branches.
                val content = ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.pelnevex"))
                    .setShareHashtag(ShareHashtag.Builder().setHashtag("Pelnevex.. social rating app. \nKnow your personal trait and receive honest feedback from your social network ").build())
                    .build()

                // When the share cannot start and ActivityNotFoundException surfaces from show,
                // the custom error dialog replaces a toast.
                try {
                    shareDialog.show(content)
                }
                catch (e: ActivityNotFoundException) {
                    facebookAppErrorDialogMethod()
                }
            }
            //Action while clicking ON 'WHATS APP'
            R.id.tv_whatsApp ->{
                var intent_whatsapp = Intent(Intent.ACTION_SEND);
                intent_whatsapp.setType("text/plain");
                // Restricted to WhatsApp; when WhatsApp is not installed, startActivity throws
                // ActivityNotFoundException and the toast below reports it.
                intent_whatsapp.setPackage("com.whatsapp");
                intent_whatsapp.putExtra(Intent.EXTRA_TEXT, "Pelnevex.. social rating app.\nKnow your personal trait and receive honest feedback from your social network. "+findViewById<AvenirRegularTextView>(R.id.tv_playstore_link).text.toString().trim());
                try {
                    mContext.startActivity(intent_whatsapp);
                }
                catch (ex: ActivityNotFoundException) {
                    TastyToast.makeText(mContext, "Whatsapp have not been installed.", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                }
            }
            //Action while clicking ON 'LINKED IN'
            R.id.tv_linkedin ->{

                //Create an intent to share your content
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_TEXT, "Pelnevex.. social rating app.\nKnow your personal trait and receive honest feedback from your social network. "+findViewById<AvenirRegularTextView>(R.id.tv_playstore_link).text.toString().trim())

                // Search for linkedin app whether from my android handset
                var linkedInSearch = false
                val pm = packageManager
                // Lists every activity that can handle this text/plain ACTION_SEND intent, so
                // LinkedIn is found only if it registers for that intent.
                val resInfo = pm.queryIntentActivities(intent, 0)
                for (info in resInfo) {
                    // The match lowercases the package name, but setPackage below uses the
                    // original case. For example, with resolvers com.whatsapp and
                    // com.linkedin.android, the loop stops at the second and pins the intent to
                    // it.
                    val currentPackage = info.activityInfo.packageName.toLowerCase()

                    if (currentPackage.startsWith("com.linkedin")) {
                        // Linkedin app found
                        intent.setPackage(info.activityInfo.packageName)

                        linkedInSearch = true
                        break
                    }
                }
                // No try block is needed around startActivity here, because the package was taken
                // from a resolved activity.
                if (linkedInSearch) {

                    startActivity(intent)
                }
                else {
                    TastyToast.makeText(mContext, "LinkedIn app not installed in your mobile", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                }
            }
            //Action while clicking ON 'BACK ARROW'
            R.id.iv_back_share_app ->{
                // The back arrow delegates to the base class handler.
                onLeftIconClick()
            }
        }
    }
}
