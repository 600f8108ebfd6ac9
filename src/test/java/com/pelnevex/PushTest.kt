/*
 * Drives the app's Firebase messaging service directly and reads its effects from Robolectric's
 * notification manager and the shared preferences. Each data message must leave exactly one shown
 * notification, whose content intent opens the screen for its code and is marked as coming from
 * push. onNewToken must store the new token as the device token.
 */
package com.pelnevex

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.pelnevex.activities.ConnectionRequestsActivity
import com.pelnevex.activities.ConnectionsActivity
import com.pelnevex.activities.MainActivity
import com.pelnevex.activities.TraitsActivity
import com.pelnevex.utils.fcm.MyFirebaseMessagingService
import com.pelnevex.utils.others.SharedPrefUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push messages and the device token. */
@RunWith(RobolectricTestRunner::class)
class PushTest : AppTest() {

    @Test fun eachDataMessageReplacesTheShownOneWithANotificationThatOpensTheScreenForItsCode() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Codes 1 to 4 each open their own screen, and code 7 opens Main.
        val screens = listOf("1" to MainActivity::class.java, "2" to TraitsActivity::class.java,
            "3" to ConnectionRequestsActivity::class.java, "4" to ConnectionsActivity::class.java, "7" to MainActivity::class.java)
        for ((code, screen) in screens) {
            service.onMessageReceived(RemoteMessage(Bundle().apply {
                putString("title", "Pelnevex")
                putString("message", "Push $code")
                putString("notification_code", code)
            }))
            // single() fails if an earlier message's notification were still shown, so each
            // message must replace the one before.
            val shown = shadowOf(manager).allNotifications.single()
            assertEquals("Push $code", shown.extras.getString(Notification.EXTRA_TEXT))
            // The notification title comes from app_name, not from the message's title field.
            assertEquals(service.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE))
            // savedIntent is the Intent wrapped by the PendingIntent, which a tap on the
            // notification would start.
            val opens = shadowOf(shown.contentIntent).savedIntent
            assertEquals(screen.name, opens.component!!.className)
            assertEquals("push", opens.getStringExtra("from"))
        }
    }

    @Test fun aNewTokenIsStoredAsTheDeviceToken() {
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("token-2")
        assertEquals("token-2", SharedPrefUtil.getInstance().deviceToken)
    }
}
