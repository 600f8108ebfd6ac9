/*
 * Walks the app from its launch intent through each activity that the screens start, then prints
 * the texts of the last screen and saves it as a PNG. Each pass builds the activity and runs the
 * main-looper work that is due, so startup code can start the next screen. It then takes the
 * started intent, and the loop ends when there is none.
 */
package com.pelnevex

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app at its launcher under Robolectric (README: "Run the app"), follows the screens it opens, prints the
 * texts on the last one and writes target/screenshots/<screen>.png. The server address comes from -Dpelnevex.server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RunApp {
    @Test fun launcher() {
        val ctx = RuntimeEnvironment.getApplication()
        var intent = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
        var activity: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
            // setup() takes the activity through create, start, resume and visible, so its views
            // are attached and laid out before they are read.
            activity = Robolectric.buildActivity(cls, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity removes the intent it returns, so each pass sees only what the
            // newest screen started.
            intent = shadowOf(activity).nextStartedActivity
        }
        val root = activity!!.window.decorView
        val screen = StringBuilder()
        dump(root, screen)
        println("== ${activity.javaClass.simpleName} on screen:\n$screen")
        // At w360dp-h640dp-xhdpi (2x) the decor view is about 720 by 1280 pixels; createBitmap
        // throws if either side is 0.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screenshots/${activity.javaClass.simpleName}.png").apply { parentFile!!.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${png.absolutePath}")
    }

    private fun dump(v: View, out: StringBuilder) {
        // A hidden or gone view is skipped along with its whole subtree; EditText and Button are
        // TextViews too, so their texts are listed.
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotEmpty()) out.append("  ").append(v.javaClass.simpleName).append(": ").append(v.text).append('\n')
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), out)
    }
}
