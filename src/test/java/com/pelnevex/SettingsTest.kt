/*
 * Tests the settings and share screens against the server and the package manager. The first test
 * logs Ann in and flips the notification toggle twice, checking the toast, the icon and the
 * server's stored status each time. It then opens the FAQ, terms and privacy screens, changes the
 * password and signs in with the new one. The second taps each share target while no app can take
 * its intent and expects the missing-app toast. After a matching activity is registered for each
 * target, it expects the intent to reach that package carrying the store link.
 */
package com.pelnevex

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.BitmapDrawable
import android.view.View
import com.facebook.FacebookActivity
import com.pelnevex.activities.ChangePasswordActivity
import com.pelnevex.activities.FAQActivity
import com.pelnevex.activities.LoginActivity
import com.pelnevex.activities.MainActivity
import com.pelnevex.activities.PrivacyPolicyActivity
import com.pelnevex.activities.SettingsActivity
import com.pelnevex.activities.ShareAppActivity
import com.pelnevex.activities.TermsConditionsActivity
import kotlinx.android.synthetic.main.activity_change_password.*
import kotlinx.android.synthetic.main.activity_faq.*
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_privacy_policy.*
import kotlinx.android.synthetic.main.activity_settings.*
import kotlinx.android.synthetic.main.activity_terms_conditions.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Settings, and sharing the app. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {

    @Test fun notificationsToggleChangePasswordFaqTermsAndPrivacyPolicy() {
        val ann = Person("Ann")
        ann.logInApp()
        val settings = start(SettingsActivity::class.java)
        // createdFromResId is the resource the BitmapDrawable was decoded from, so the icon can be
        // compared with mipmap ids; the cast fails if the toggle holds another drawable type.
        fun icon() = shadowOf(settings.toggle_notification.drawable as BitmapDrawable).createdFromResId
        // Reads the profile from the server on every call, so it reports what the tap stored
        // there, not what the screen shows.
        fun serverStatus() = ann.call("get_profile")["body"].asJsonObject["notificationsStatus"].asString
        // Notifications start enabled, shown by R.mipmap.toggle; each tap must flip the toast, the
        // server status and the icon together.
        assertEquals(R.mipmap.toggle, icon())
        settings.toggle_notification.performClick()
        idle()
        assertEquals(listOf("Notification disabled successfully.", "0"), listOf(toast(), serverStatus()))
        assertEquals(R.mipmap.toggle_unselected, icon())
        settings.toggle_notification.performClick()
        idle()
        assertEquals(listOf("Notification enabled successfully.", "1"), listOf(toast(), serverStatus()))
        assertEquals(R.mipmap.toggle, icon())

        settings.ll_faq.performClick()
        val faq = follow(settings, FAQActivity::class.java)
        assertEquals("How do I get a rating on a trait?", faq.rv_faq.rows()[0].textOf(R.id.tv_question))
        settings.ll_terms.performClick()
        assertTrue(follow(settings, TermsConditionsActivity::class.java).tv_terms_conditions.text.startsWith("By using this app"))
        settings.ll_privacy_policy.performClick()
        assertTrue(follow(settings, PrivacyPolicyActivity::class.java).tv_privacy_policy.text.startsWith("We keep the details"))

        settings.ll_change_password.performClick()
        val change = follow(settings, ChangePasswordActivity::class.java)
        change.et_old_password.setText(ann.password)
        change.et_new_password.setText("better2")
        change.et_confirm_password.setText("better2")
        change.btn_change_password.performClick()
        idle()
        assertEquals("Password changed", toast())
        // Success closes the change-password screen; a new login screen then shows the server
        // accepts better2, because signing in moves on to MainActivity.
        assertTrue(change.isFinishing)
        val login = start(LoginActivity::class.java)
        login.et_email_or_username.setText(ann.email)
        login.et_loginpassword.setText("better2")
        login.btn_signin.performClick()
        idle()
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test fun eachShareTargetStartsItsAppOrSaysItIsMissing() {
        val app = RuntimeEnvironment.getApplication()
        // With checkActivities on, startActivity throws ActivityNotFoundException for an intent
        // that nothing resolves, as on a device without the app; the share screen has to turn that
        // into its toast.
        shadowOf(app).checkActivities(true)
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET) // granted at install on a device
        val share = start(ShareAppActivity::class.java)
        // view, app package, what its share screen takes, the toast without it; SMS last: it closes the screen
        val targets = listOf(
            listOf(R.id.tv_messenger, "com.facebook.orca", Intent.ACTION_SEND, "text/plain", "Messenger have not been installed."),
            listOf(R.id.tv_email, "com.google.android.gm", Intent.ACTION_SEND, "message/rfc822", "GMail have not been installed."),
            listOf(R.id.tv_whatsApp, "com.whatsapp", Intent.ACTION_SEND, "text/plain", "Whatsapp have not been installed."),
            listOf(R.id.tv_linkedin, "com.linkedin.android", Intent.ACTION_SEND, "text/plain", "LinkedIn app not installed in your mobile"),
            listOf(R.id.tv_message, "com.android.mms", Intent.ACTION_VIEW, "vnd.android-dir/mms-sms", "SMS faild, please try again later."))
        for (t in targets) {
            share.findViewById<View>(t[0] as Int).performClick()
            assertEquals(t[4], toast())
            // A failed start records no intent, so null here shows the tap ended at the toast.
            assertNull(shadowOf(share).nextStartedActivity)
        }

        // Facebook sharing opens FacebookActivity even though no Facebook app is registered.
        share.findViewById<View>(R.id.tv_fb).performClick()
        assertEquals(FacebookActivity::class.java.name, shadowOf(share).nextStartedActivity.component!!.className)

        for (t in targets) {
            // Each target gets an activity such as com.whatsapp.Share inside its own package.
            val component = ComponentName(t[1] as String, "${t[1]}.Share")
            shadowOf(app.packageManager).addActivityIfNotPresent(component)
            // CATEGORY_DEFAULT is needed because startActivity treats an implicit intent as
            // carrying that category, and a filter without it does not match.
            shadowOf(app.packageManager).addIntentFilterForActivity(component,
                IntentFilter(t[2] as String, t[3] as String).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        for (t in targets) {
            share.findViewById<View>(t[0] as Int).performClick()
            val started = shadowOf(share).nextStartedActivity
            // Asks the package manager which registered activity takes the started intent; it must
            // belong to this target's package.
            assertEquals(t[1], app.packageManager.resolveActivity(started, 0)!!.activityInfo.packageName)
            // The SMS intent carries its text in sms_body and the others in EXTRA_TEXT; either
            // must hold the Play store link.
            assertTrue(started.getStringExtra(if (t[1] == "com.android.mms") "sms_body" else Intent.EXTRA_TEXT)!!.contains("play.google.com"))
        }
        assertTrue(share.isFinishing)
    }
}
