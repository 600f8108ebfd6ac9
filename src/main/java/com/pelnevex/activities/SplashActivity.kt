package com.pelnevex.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.firebase.iid.FirebaseInstanceId
import com.pelnevex.utils.others.SharedPrefUtil

/**
 * Launcher: stores a device token for Login and opens Main for a logged-in user, else the intro slider.
 */
class SplashActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(this) {
            SharedPrefUtil.getInstance().saveDeviceToken(it.token)
        }

        if (SharedPrefUtil.getInstance().isLogin()) {
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            startActivity(Intent(this, IntroSliderActivity::class.java))
        }
        finish()
    }
}
