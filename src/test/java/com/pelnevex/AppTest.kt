package com.pelnevex

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pelnevex.activities.LoginActivity
import com.pelnevex.utils.others.Constants
import com.pelnevex.utils.others.SharedPrefUtil
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Runs the app against the backend stand-in, started on 127.0.0.1 for each test with a fresh data file and named by
 * the app's server-address setting. Requests run on the calling thread; idle() delivers their answers.
 */
abstract class AppTest {
    @get:Rule val folder = TemporaryFolder()
    lateinit var server: StubServer
    lateinit var dataDir: File

    @Before fun startServer() {
        dataDir = folder.newFolder("server")
        server = StubServer.start(0, File(dataDir, "data.json"))
        System.setProperty("pelnevex.server", server.baseUrl())
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After fun stopServer() {
        idle() // answers still on their way end here, not in the next test
        RxJavaPlugins.reset()
        server.stop()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Starts [cls] the way the app would, with [intent]'s extras. */
    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { idle() }

    /** Starts the activity [from] asked for last, and checks it is a [cls]. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next?.component?.className)
        return start(cls, next)
    }

    /** Sends one request to the stand-in as [key]'s user would from another device; answers the JSON envelope. */
    fun api(endpoint: String, key: String?, vararg params: Pair<String, String>): JsonObject {
        val c = URL(server.baseUrl() + endpoint).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        if (key != null) c.setRequestProperty("authkey", key)
        c.outputStream.use { out ->
            out.write(params.joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }.toByteArray())
        }
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }

    /** The link of the last mail the stand-in wrote to its outbox. */
    fun mailedLink(): String = dataDir.resolve("outbox").listFiles()!!.maxByOrNull { it.name.substringAfter('-').removeSuffix(".txt").toInt() }!!
        .readText().let { Regex("http://\\S+").find(it)!!.value }

    /** Someone with a confirmed e-mail account: signed up, confirmed through the mailed link, logged in. */
    inner class Person(val name: String, val email: String = "${name.lowercase()}@example.com", val password: String = "secret1") {
        val id: String
        var key: String

        init {
            api("signup", null, "name" to name, "email" to email, "password" to password, "age" to "30 years",
                "country" to "India", "country_code" to "91", "phone" to "9876543210", "bio" to "Hello")
            URL(mailedLink()).readText()
            val body = api("login", null, "email" to email, "password" to password)["body"].asJsonObject
            id = body["id"].asString
            key = body["authorizationKey"].asString
        }

        fun call(endpoint: String, vararg params: Pair<String, String>) = api(endpoint, key, *params)

        /** Logs the app in as this person through the login screen; answers the screen the app opens next. */
        fun logInApp(): Intent {
            SharedPrefUtil.getInstance().saveDeviceToken("device-token-1")
            val login = start(LoginActivity::class.java)
            login.et_email_or_username.setText(email)
            login.et_loginpassword.setText(password)
            login.btn_signin.performClick()
            idle()
            // the app's login started a new session: this person now acts with the app's key
            key = RuntimeEnvironment.getApplication().getSharedPreferences("app_data", 0).getString(Constants.authKey, key)!!
            return shadowOf(login).nextStartedActivity
        }
    }
}

/** The rows a list shows, laid out on a tall screen so that every row is there. */
fun RecyclerView.rows(): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 480, 9000)
    return (0 until childCount).map { getChildAt(it) }
}

/** The text of the view [id] in this row or screen. */
fun View.textOf(id: Int): String = findViewById<TextView>(id).text.toString()

/** The content of the popup window the app showed last. */
fun latestPopup(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

/** [from] asks [to] to connect through the stand-in, and [to] accepts. */
fun connect(from: AppTest.Person, to: AppTest.Person) {
    from.call("send_connection_request", "user_id" to to.id)
    val request = to.call("get_connection_requests")["body"].asJsonArray.first { it.asJsonObject["userId"].asString == from.id }
    to.call("accept_connection_request", "request_id" to request.asJsonObject["id"].asString)
}
