/*
 * Starts SplashActivity with the launcher's own intent and checks where it leads. On a first run
 * it opens the intro slider, whose finish button opens login. Once the login flag is set, it opens
 * MainActivity instead.
 */
package com.pelnevex

import android.content.Intent
import android.view.View
import com.pelnevex.activities.IntroSliderActivity
import com.pelnevex.activities.LoginActivity
import com.pelnevex.activities.MainActivity
import com.pelnevex.activities.SplashActivity
import com.pelnevex.utils.others.SharedPrefUtil
import kotlinx.android.synthetic.main.activity_intro_slider.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The launcher. */
@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    private fun launch(): SplashActivity {
        val ctx = RuntimeEnvironment.getApplication()
        // The intent is taken from the package manager, so the test also fails when the manifest
        // declares no launcher entry.
        val launch: Intent = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!
        return start(SplashActivity::class.java, launch)
    }

    @Test fun firstRunShowsTheIntroWhoseFinishOpensLogin() {
        val intro = follow(launch(), IntroSliderActivity::class.java)
        assertNotEquals("", SharedPrefUtil.getInstance().deviceToken)
        // The slider has three pages, numbered 0 to 2. Two Next taps from page 0 reach page 2, the
        // last one, where the finish button shows.
        assertEquals(3, intro.viewPagerIntro.adapter!!.count)
        intro.btn_next.performClick()
        intro.btn_next.performClick()
        assertEquals(2, intro.viewPagerIntro.currentItem)
        assertEquals(View.VISIBLE, intro.btn_finish.visibility)
        intro.btn_finish.performClick()
        follow(intro, LoginActivity::class.java)
    }

    @Test fun aLoggedInUserGoesToMain() {
        // The flag is set before launch because the splash screen's choice depends on it.
        SharedPrefUtil.getInstance().setLogin(true)
        follow(launch(), MainActivity::class.java)
    }
}
