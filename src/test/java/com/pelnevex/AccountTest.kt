/*
 * Drives the account screens with Robolectric against the StubServer that AppTest starts. Each
 * test starts a real activity, types into its synthetic views and clicks. It then idles the main
 * looper so queued answers arrive, and follows the Intent the screen started next. Results are
 * checked on screen and in the server's data: through api with the key the app saved in the
 * app_data preferences, or through the mails the server writes to its outbox. The helpers here
 * cover the login form, the list-dialog pickers and the bio step that both sign-up tests share.
 */
package com.pelnevex

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.pelnevex.activities.CreateBioActivity
import com.pelnevex.activities.ForgotPasswordActivity
import com.pelnevex.activities.InviteFriendsActivity
import com.pelnevex.activities.LoginActivity
import com.pelnevex.activities.MainActivity
import com.pelnevex.activities.OTPEmailVerificationActivity
import com.pelnevex.activities.SignupActivity
import com.pelnevex.utils.others.Constants
import com.pelnevex.utils.others.SharedPrefUtil
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import kotlinx.android.synthetic.main.activity_create_bio.*
import kotlinx.android.synthetic.main.activity_forgot_password.*
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_otp_email_verification.*
import kotlinx.android.synthetic.main.activity_signup.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** E-mail sign-up, login, social sign-in, forgotten password, the OTP screen. */
@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {
    /**
     * A getter, so the singleton is looked up again on each use.
     */
    private val prefs get() = SharedPrefUtil.getInstance()

    /**
     * The dialog shown last must hold a view with this id, or the click fails on a null view.
     */
    private fun clickInDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    /**
     * Answers the LoginActivity so the caller can ask which screen it opened; idle delivers the
     * login answer before that question.
     */
    private fun logIn(email: String, password: String) = start(LoginActivity::class.java).apply {
        et_email_or_username.setText(email)
        et_loginpassword.setText(password)
        btn_signin.performClick()
        idle()
    }

    /**
     * Robolectric takes the intent off the activity's queue, so this is null when nothing was
     * started, which the unconfirmed-login test relies on.
     */
    private fun nextScreen(from: Activity) = shadowOf(from).nextStartedActivity?.component?.className

    /** Taps [view] and picks [item] in the list it opens. */
    private fun pick(view: View, item: String) {
        view.performClick()
        idle()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // first throws when no entry equals item, so the label must match exactly, as in "United
        // Kingdom (+44)".
        list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it) == item }, 0)
    }

    /** Fills what the sign-up form asks beyond name, e-mail and password; code and country through their pickers. */
    private fun fillSignup(signup: SignupActivity) {
        // The profile later reads this back as "28 years", as the e-mail sign-up test checks.
        signup.et_age.setText("28")
        // The picker's label carries the dialling code, and the profile stores only "44".
        pick(signup.ccp, "United Kingdom (+44)")
        signup.et_phone.setText("7700900123")
        pick(signup.et_country, "United Kingdom")
        signup.cb_terms.isChecked = true
    }

    /** Create bio: the bio, then the photo the album picker (a host screen) answers with, then sign-up. */
    private fun createBio(bio: CreateBioActivity) {
        bio.et_bio.setText("Hiking and chess")
        assertEquals("124 words", bio.tv_words.text.toString())
        bio.iv_bio_camera.performClick()
        assertEquals(AlbumActivity::class.java.name, nextScreen(bio))
        // A real 4 by 4 PNG, so the sign-up has an image file to send and the stored image ends in
        // .png.
        val photo = folder.newFile("me.png")
        photo.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // No album screen runs here, so the picker's static result callback is answered directly
        // with the file's path.
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = photo.path }))
        bio.btn_signup_bio.performClick()
        idle()
        // Dismisses the account-created dialog, which lets the bio screen go on to
        // InviteFriendsActivity.
        clickInDialog(R.id.btn_account_create_ok)
    }

    @Test fun emailSignUpEndsAtTheVerifyNoticeAndAfterTheMailedLinkLogsIn() {
        prefs.saveDeviceToken("device-token-1")
        val login = start(LoginActivity::class.java)
        login.tv_signup.performClick()
        val signup = follow(login, SignupActivity::class.java)
        signup.et_name.setText("Bea")
        signup.et_email.setText("bea@example.com")
        signup.et_password.setText("secret1")
        signup.et_cpassword.setText("secret1")
        fillSignup(signup)
        signup.btn_signup.performClick()
        val bio = follow(signup, CreateBioActivity::class.java)
        createBio(bio)
        val invite = follow(bio, InviteFriendsActivity::class.java)
        invite.findViewById<View>(R.id.btn_invite_skip).performClick()
        // E-mail sign-up ends at the verify notice and back at login, still logged out.
        clickInDialog(R.id.btn_email_verify_ok)
        follow(invite, LoginActivity::class.java)
        assertFalse(prefs.isLogin)

        // Opening the mailed link confirms the account, which the next login needs.
        URL(mailedLink()).readText()
        assertEquals(MainActivity::class.java.name, nextScreen(logIn("bea@example.com", "secret1")))
        assertTrue(prefs.image.endsWith(".png"))
        // The key the app saved at login, the same one Person.logInApp reads, lets api ask for
        // this profile.
        val key = RuntimeEnvironment.getApplication().getSharedPreferences("app_data", 0).getString(Constants.authKey, null)
        val me = api("get_profile", key)["body"].asJsonObject
        // Each value the form sent comes back under its own field, in this order.
        assertEquals(listOf("Bea", "28 years", "44", "7700900123", "United Kingdom", "Hiking and chess"),
            listOf("name", "age", "countryCode", "phone", "country", "bio").map { me[it].asString })
    }

    @Test fun emailLoginOpensMainAndAnUnconfirmedAccountGetsTheNotice() {
        assertEquals(MainActivity::class.java.name, Person("Ann").logInApp().component!!.className)
        assertTrue(prefs.isLogin)
        assertEquals("ann@example.com", prefs.email)

        // Signed up through the server but the mailed link is never opened, so the account stays
        // unconfirmed.
        api("signup", null, "name" to "Bo", "email" to "bo@example.com", "password" to "secret1", "age" to "30 years")
        val unconfirmed = logIn("bo@example.com", "secret1")
        // No next screen is started; only the verify notice appears.
        assertNull(nextScreen(unconfirmed))
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_email_verify_ok).isShown)
    }

    @Test fun socialSignInSignsANewAccountUpAndLogsAKnownOneIn() {
        prefs.saveDeviceToken("device-token-1")
        val login = start(LoginActivity::class.java)
        // Called directly with the Bundle the Facebook callback would give; the profile_pic URL is
        // never fetched.
        login.onSuccessFacebook(Bundle().apply {
            putString("idFacebook", "fb-77")
            putString("first_name", "Cy")
            putString("last_name", "Dee")
            putString("email", "cy@example.com")
            putString("profile_pic", "https://graph.facebook.com/fb-77/picture?type=large")
        })
        idle()
        val signup = follow(login, SignupActivity::class.java)
        assertEquals("Cy Dee", signup.et_name.text.toString())
        assertEquals("cy@example.com", signup.et_email.text.toString())
        // A social sign-up asks for no password.
        assertEquals(View.GONE, signup.et_password.visibility)
        fillSignup(signup)
        signup.btn_signup.performClick()
        val bio = follow(signup, CreateBioActivity::class.java)
        createBio(bio)
        // Unlike the e-mail flow, finishing the bio already leaves the app logged in, and skipping
        // invites goes straight to MainActivity.
        assertTrue(prefs.isLogin)
        val invite = follow(bio, InviteFriendsActivity::class.java)
        invite.findViewById<View>(R.id.btn_invite_skip).performClick()
        assertEquals(MainActivity::class.java.name, nextScreen(invite))

        // A known social account, so the Google answer below logs it in without a sign-up form.
        api("signup", null, "name" to "Gia", "email" to "gia@example.com", "social_id" to "g-1", "social_type" to "0")
        val again = start(LoginActivity::class.java)
        again.iv_google.performClick()
        // Keeps the request so the result is delivered back to the activity that asked for it.
        val signIn = shadowOf(again).nextStartedActivityForResult
        // Google's sign-in screen (the host's part) answers with the account, in the SDK's own form
        val account = GoogleSignInAccount.zab("""{"id":"g-1","email":"gia@example.com","displayName":"Gia",
            "expirationTime":4102444800,"obfuscatedIdentifier":"g-1","grantedScopes":[]}""")
        shadowOf(again).receiveResult(signIn.intent, Activity.RESULT_OK, Intent()
            .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS))
        idle()
        assertEquals(MainActivity::class.java.name, nextScreen(again))
        // The name comes from the server's account, not from the Google answer.
        assertEquals("Gia", prefs.name)
    }

    @Test fun forgotPasswordMailsANewOneAndReturnsToLogin() {
        Person("Ann")
        val login = start(LoginActivity::class.java)
        login.tv_forgot_password.performClick()
        val forgot = follow(login, ForgotPasswordActivity::class.java)
        forgot.etEmail.setText("ann@example.com")
        forgot.btn_submit_forgot.performClick()
        idle()
        assertEquals("A new password has been sent to your e-mail", toast())
        follow(forgot, LoginActivity::class.java)

        // single fails unless exactly one outbox mail mentions a new password.
        val mail = dataDir.resolve("outbox").listFiles()!!.map { it.readText() }.single { "new password" in it }
        prefs.saveDeviceToken("device-token-1")
        // Takes the run of non-space characters after "password is: " as the new password.
        val password = Regex("password is: (\\S+)").find(mail)!!.groupValues[1]
        assertEquals(MainActivity::class.java.name, nextScreen(logIn("ann@example.com", password)))
    }

    @Test fun theOtpScreenAcceptsOnlySixDigits() {
        val otp = start(OTPEmailVerificationActivity::class.java)
        otp.et_otp.setText("12345")
        otp.btn_submit_otp.performClick()
        // Five digits are refused with the error text.
        assertEquals(otp.getString(R.string.error_validotp), toast())
        otp.et_otp.setText("123456")
        otp.btn_submit_otp.performClick()
        // Six digits pass validation; the toast is the only effect checked.
        assertEquals("otp clicked", toast())
    }
}
