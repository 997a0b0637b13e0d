/*
 * Runs the app's launcher activity under Robolectric against a local PanelServer, prints the
 * visible texts of its window and saves a PNG of it to target/screen.png. NATIVE graphics mode is
 * what lets root.draw produce real pixels for the picture.
 */
package com.elvefen.client

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.core.ApiClient
import app.panel.PanelServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (not a test: `mvn -B -q test -Dtest=StartApp`): runs the app in Robolectric
 * against the panel stand-in, launches the manifest's launcher activity and prints its screen
 * (and writes it to target/screen.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val panel = PanelServer.start()
        val app = RuntimeEnvironment.getApplication()
        ApiClient.LOCK.getInstance(app).baseUrl = panel.url()
        // The launcher activity is taken from the manifest and loaded by class name, so this
        // follows whatever the manifest declares.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        // Idling runs the posted work first, so the printout reflects the settled screen.
        shadowOf(Looper.getMainLooper()).idle()
        println("panel stand-in: " + panel.url())
        println("screen: " + activity.javaClass.simpleName)
        val root = activity.window.decorView
        show(root)
        // Both sizes are clamped to at least 1, because createBitmap rejects a zero width or
        // height.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture: target/screen.png")
        panel.stop()
    }

    private fun show(view: View) {
        // A view that is not visible hides its whole subtree from the printout. EditTexts print
        // their hint next to their text.
        if (view.visibility != View.VISIBLE) return
        if (view is EditText) println("  [" + view.hint + ": " + view.text + "]")
        else if (view is TextView && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
