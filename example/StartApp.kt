/*
 * The start (README): runs the app as its host would, against the stand-in recipe server. Not a
 * test: it starts the server, stores its address under PREF_ABI_NGUON before the app's first
 * request, launches SplashActivity, lets the splash hand over to MainActivity, waits until the
 * top feed has loaded, prints what the screen shows and saves a PNG of it.
 */
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.drarerix.dish.kitchen.MyAppication
import com.drarerix.dish.kitchen.R
import com.drarerix.dish.kitchen.activity.MainActivity
import com.drarerix.dish.kitchen.activity.SplashActivity
import com.drarerix.dish.kitchen.common.Prefs

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

import recipeserver.RecipeServer

import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
class StartApp {
    @Test
    fun start() {
        val server = RecipeServer()
        val base = server.start()
        val app = RuntimeEnvironment.getApplication() as MyAppication
        Prefs.setValue(app, Prefs.PREF_ABI_NGUON, base)
        println("stand-in recipe server at $base")

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(1500))
        val next: Intent = shadowOf(app).nextStartedActivity
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()

        val feed = main.findViewById<ViewGroup>(R.id.vpCategory).getChildAt(0)
        val end = System.currentTimeMillis() + 15_000
        while (feed.findViewById<View>(R.id.tvFeatureTitle).visibility != View.VISIBLE && System.currentTimeMillis() < end) {
            looper.idle()
            Thread.sleep(20)
        }

        println("The screen shows:")
        printTexts(main.window.decorView, "  ")

        val screen = main.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${png.absolutePath}")
        server.stop()
    }

    private fun printTexts(view: View, indent: String) {
        // Only what is on the screen: offscreen pager pages and rows below the fold are left out.
        if (view.visibility != View.VISIBLE || !view.getGlobalVisibleRect(Rect())) return
        if (view is TextView && view.text.isNotBlank()) println(indent + view.text)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) printTexts(view.getChildAt(i), indent)
        }
    }
}
