package com.pelnevex

import android.app.Activity
import android.content.Intent
import android.os.Looper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * Runs the app against the backend stand-in, started on 127.0.0.1 for each test with a fresh data file and named by
 * the app's server-address setting. Requests run on the calling thread; idle() delivers their answers.
 */
abstract class AppTest {
    @get:Rule val folder = TemporaryFolder()
    lateinit var server: StubServer

    @Before fun startServer() {
        server = StubServer.start(0, folder.newFolder("server").resolve("data.json"))
        System.setProperty("pelnevex.server", server.baseUrl())
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After fun stopServer() {
        RxJavaPlugins.reset()
        server.stop()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts [cls] the way the app would, with [intent]'s extras. */
    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { idle() }

    /** Starts the activity [from] asked for last, and checks it is a [cls]. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity
        org.junit.Assert.assertEquals(cls.name, next?.component?.className)
        return start(cls, next)
    }
}
