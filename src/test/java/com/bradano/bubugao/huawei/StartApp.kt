/*
 * Walks the app's launch chain under Robolectric. It starts WellcomeActivity, then keeps building
 * whatever activity the current screen last started, prints that screen's visible texts and saves
 * a 720×1280 PNG of it. The walk stops when a screen has started nothing with an explicit
 * component. TestHelper supplies the StubServer, the looper settling and the queue of started
 * intents. Each step has to settle before next() is read, or queued work has not yet started the
 * following screen.
 */
package com.bradano.bubugao.huawei

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View.MeasureSpec
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The host's part of a start: `mvn -B test -Dtest=StartApp` (the test command does not run it). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @get:Rule val app = TestHelper()

    @Test fun start() {
        var screen: android.app.Activity = Robolectric.buildActivity(WellcomeActivity::class.java).setup().get()
        // The first screen gets 3500 ms of looper time, so its queued work can run before the
        // intent it started is read.
        app.settle(3500)
        while (true) {
            // A missing intent ends the walk, and so does one without a component, which cannot be
            // built as an activity class.
            val next = app.next(screen)?.takeIf { it.component != null } ?: break
            screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup().get()
            app.settle(1500)
            println("== ${screen.javaClass.simpleName} shows: ${app.texts(screen.window.decorView)}")
            shot(screen, "target/start-${screen.javaClass.simpleName}.png")
            // A GuiderPageActivity is clicked through via tv_jump_page, so the next pass can find
            // an intent that this click started.
            if (screen is GuiderPageActivity) screen.findViewById<android.view.View>(R.id.tv_jump_page).performClick()
        }
    }

    private fun shot(activity: android.app.Activity, path: String) {
        val root = activity.window.decorView
        // 720×1280 px is the configured 360×640 dp screen at xhdpi (2×), so the bitmap covers the
        // whole decor view.
        root.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1280, MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: $path")
    }
}
