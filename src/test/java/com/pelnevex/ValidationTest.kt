/*
 * Drives the sign-up, login, edit-profile, bio and forgot-password screens through their forms and
 * checks the toast each tap shows and whether a screen opens. Most tests pass a chain of steps to
 * messages(). Each step fixes one field so the next rule fails, which pins down both the rules and
 * the order they are checked in. The last test makes real server calls and checks that an error
 * answer leaves the user in place with the stored login flag unchanged.
 */
package com.pelnevex

import android.app.Activity
import android.content.Intent
import android.view.View
import com.pelnevex.activities.CreateBioActivity
import com.pelnevex.activities.EditProfileActivity
import com.pelnevex.activities.ForgotPasswordActivity
import com.pelnevex.activities.LoginActivity
import com.pelnevex.activities.MainActivity
import com.pelnevex.activities.SignupActivity
import com.pelnevex.utils.others.SharedPrefUtil
import kotlinx.android.synthetic.main.activity_create_bio.*
import kotlinx.android.synthetic.main.activity_edit_profile.*
import kotlinx.android.synthetic.main.activity_forgot_password.*
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_signup.*
import kotlinx.android.synthetic.main.activity_create_bio.et_bio
import kotlinx.android.synthetic.main.activity_signup.et_age
import kotlinx.android.synthetic.main.activity_signup.et_country
import kotlinx.android.synthetic.main.activity_signup.et_email
import kotlinx.android.synthetic.main.activity_signup.et_name
import kotlinx.android.synthetic.main.activity_signup.et_phone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The form rules of sign-up, login and edit profile, the age filter, the bio counter, and server error codes. */
@RunWith(RobolectricTestRunner::class)
class ValidationTest : AppTest() {

    /** Applies each step, taps [button] and collects the message shown; the screen must stay. */
    private fun messages(screen: Activity, button: View, vararg steps: () -> Unit) = steps.map {
        // The steps act on the same form in turn, so each one builds on all the earlier ones.
        it()
        button.performClick()
        // nextStartedActivity removes what it returns, so each tap is checked on its own.
        assertNull(shadowOf(screen).nextStartedActivity)
        toast()
    }

    private fun text(screen: Activity, vararg ids: Int) = ids.map { screen.getString(it) }

    @Test fun signupShowsTheFirstFailingRuleFromAnEmptyFormOn() {
        val s = start(SignupActivity::class.java)
        // Thirteen steps give thirteen messages. 98765 has too few digits for a phone, 12345 is
        // too short for a password, and Secret1 differs only in case, so the match is
        // case-sensitive. With every field valid, the unchecked terms box is the last rule left.
        val shown = messages(s, s.btn_signup, {}, { s.et_name.setText("Bea") }, { s.et_age.setText("28") },
            { s.et_phone.setText("98765") }, { s.et_phone.setText("9876543210") }, { s.et_country.text = "India" },
            { s.et_email.setText("bea@") }, { s.et_email.setText("bea@example.com") }, { s.et_password.setText("12345") },
            { s.et_password.setText("secret1") }, { s.et_cpassword.setText("12345") }, { s.et_cpassword.setText("Secret1") },
            { s.et_cpassword.setText("secret1") })
        assertEquals(text(s, R.string.error_name, R.string.error_age, R.string.error_phone_number,
            R.string.error_invalid_phone_number, R.string.error_country, R.string.error_email, R.string.error_validemail,
            R.string.error_password, R.string.error_password_length, R.string.error_cpassword,
            R.string.error_cpassword_length, R.string.error_password_not_matched, R.string.error_terms_conditions), shown)
        s.cb_terms.isChecked = true
        s.btn_signup.performClick()
        // Ticking the box with the form complete moves on to CreateBioActivity.
        assertEquals(CreateBioActivity::class.java.name, shadowOf(s).nextStartedActivity.component!!.className)

        // The test fills no name, email or password on this form, yet after age, phone and country
        // the only message is the terms rule, so none of those three fields blocks a social
        // sign-up.
        val social = start(SignupActivity::class.java, Intent().putExtra("socialType", "1").putExtra("socialId", "fb-1")
            .putExtra("socialName", "Cy").putExtra("socialEmail", "cy@example.com"))
        assertEquals(text(s, R.string.error_terms_conditions), messages(social, social.btn_signup, {
            social.et_age.setText("28"); social.et_phone.setText("9876543210"); social.et_country.text = "India"
        }))
    }

    @Test fun loginNeedsADeviceTokenThenAValidEmailAndAPassword() {
        val login = start(LoginActivity::class.java)
        // Without a stored device token, the empty form reports the missing token, so the token is
        // checked before any field.
        assertEquals(listOf("Device Token Not Found"), messages(login, login.btn_signin, {}))
        SharedPrefUtil.getInstance().saveDeviceToken("device-token-1")
        // After the token is saved, the empty form, "ann" as a non-email, and a valid email with
        // no password give one message each.
        assertEquals(text(login, R.string.error_email, R.string.error_validemail, R.string.error_password),
            messages(login, login.btn_signin, {}, { login.et_email_or_username.setText("ann") },
                { login.et_email_or_username.setText("ann@example.com") }))
    }

    @Test fun editProfileStartsFilledAndChecksEachField() {
        val e = start(EditProfileActivity::class.java, Intent().putExtra("name", "Ann").putExtra("age", "30 years")
            .putExtra("email", "ann@example.com").putExtra("bio", "Hello").putExtra("country", "India")
            .putExtra("phone", "9876543210").putExtra("countryCode", "91").putExtra("userId", "1")
            .putExtra("image", "http://127.0.0.1/tru_traits/uploads/ann.png"))
        // The age extra "30 years" is shown as just 30.
        assertEquals("30", e.et_age.text.toString())
        // Each step restores the field broken before it and breaks the next: 98-76 is not a valid
        // phone, ann@example is refused, and a bio of one space counts as missing.
        assertEquals(text(e, R.string.error_name, R.string.error_age, R.string.error_invalid_phone_number,
            R.string.error_country, R.string.error_validemail, R.string.error_bio), messages(e, e.btn_update_profile,
            { e.et_name.setText("") }, { e.et_name.setText("Ann"); e.et_age.setText("") },
            { e.et_age.setText("31"); e.et_phone.setText("98-76") }, { e.et_phone.setText("9876543210"); e.et_country.text = "" },
            { e.et_country.text = "India"; e.et_email.setText("ann@example") },
            { e.et_email.setText("ann@example.com"); e.et_bio.setText(" ") }))
    }

    @Test fun ageTakesOnlyWholeNumbersFrom1To100() {
        val age = start(SignupActivity::class.java).et_age
        // 0, 1001, -5 and abc are all refused and leave the field empty, while 1, 10 and 100 are
        // kept.
        val typed = listOf("0", "1", "10", "100", "1001", "-5", "abc").map { age.setText(it); age.text.toString() }
        assertEquals(listOf("", "1", "10", "100", "", "", ""), typed)
        age.setText("10")
        // Appending 1 to 10 would make 101, which is over 100, so the edit is refused and 10
        // stays.
        age.text!!.append("1")
        assertEquals("10", age.text.toString())
    }

    @Test fun theBioCounterCountsCharactersLeftOutOf140() {
        val bio = start(CreateBioActivity::class.java, Intent().putExtra("socialType", "").putExtra("socialId", ""))
        // The counter shows 140 minus the length and never goes below 0. One character leaves 139,
        // 139 leave 1 with the singular "word", and both 140 and 150 show "0 word".
        val shown = listOf(1, 138, 139, 140, 150).map { bio.et_bio.setText("a".repeat(it)); bio.tv_words.text.toString() }
        assertEquals(listOf("139 words", "2 words", "1 word", "0 word", "0 word"), shown)
    }

    @Test fun anErrorCodeFromTheServerKeepsTheUserWhereHeIs() {
        val ann = Person("Ann")
        SharedPrefUtil.getInstance().saveDeviceToken("device-token-1")
        val login = start(LoginActivity::class.java)
        login.et_email_or_username.setText(ann.email)
        login.et_loginpassword.setText("wrong-1")
        login.btn_signin.performClick()
        idle()
        // A wrong password opens nothing and leaves the stored login flag false.
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(SharedPrefUtil.getInstance().isLogin)

        val forgot = start(ForgotPasswordActivity::class.java)
        forgot.etEmail.setText("nobody@example.com")
        forgot.btn_submit_forgot.performClick()
        idle()
        assertEquals("No account is registered with this e-mail", toast())
        assertNull(shadowOf(forgot).nextStartedActivity)

        val main = start(MainActivity::class.java, ann.logInApp())
        api("login", null, "email" to ann.email, "password" to ann.password) // a new session elsewhere ends the app's
        main.findViewById<View>(R.id.ll_logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_yes).performClick()
        idle()
        assertEquals("Invalid auth key", toast())
        assertNull(shadowOf(main).nextStartedActivity)
        // After "Invalid auth key" the app neither opens another screen nor clears its login flag.
        assertTrue(SharedPrefUtil.getInstance().isLogin)
    }
}
