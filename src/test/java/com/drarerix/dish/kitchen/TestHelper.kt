package com.drarerix.dish.kitchen

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.drarerix.dish.kitchen.activity.MainActivity
import com.drarerix.dish.kitchen.activity.SplashActivity

import com.drarerix.dish.kitchen.common.Prefs
import com.drarerix.dish.kitchen.network.ApiClient

import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import recipeserver.RecipeServer

import java.time.Duration

/**
 * What the tests share: one stand-in server for the whole run, pointing the app at it, starting a
 * screen and waiting for its response.
 */
object TestHelper {
    val server = RecipeServer()
    val base: String by lazy { server.start() }

    val app: MyAppication
        get() = RuntimeEnvironment.getApplication() as MyAppication

    /** Points the app at the stand-in server before its first request, as the start does. */
    fun useServer() {
        Prefs.setValue(app, Prefs.PREF_ABI_NGUON, base)
        ApiClient.setRetrofit(null)
    }

    /** Runs the main looper, frames included, until the condition holds, or fails after ten seconds. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idleFor(20)
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    fun idleFor(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T {
        return Robolectric.buildActivity(type, intent ?: Intent(app, type)).setup().get()
    }

    /** The app from its start: the splash, and MainActivity after it, with its pages. */
    fun launchMain(): MainActivity {
        start(SplashActivity::class.java)
        idleFor(1500)
        return startNext(MainActivity::class.java)
    }

    inline fun <reified T : Fragment> page(main: MainActivity): T {
        return main.supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /** The activity that the last startActivity asked for, started as Android would start it. */
    fun <T : Activity> startNext(type: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("no activity was started")
        if (intent.component?.className != type.name) throw AssertionError("started ${intent.component?.className}")
        return start(type, intent)
    }

    /** The list's row at position, as its adapter binds it. */
    fun boundRow(list: RecyclerView, position: Int): View {
        val adapter = list.adapter!!
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        @Suppress("UNCHECKED_CAST")
        (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, position)
        return holder.itemView
    }

    /** The texts of the list's rows, as they are bound. */
    fun rowTexts(list: RecyclerView, id: Int): List<String> {
        return (0 until list.adapter!!.itemCount).map { boundRow(list, it).findViewById<TextView>(id)?.text?.toString() ?: "" }
    }

    /** The calls of one route that the server was sent after the first `sent` requests, without their path. */
    fun requestsSince(sent: Int, route: String): List<String> {
        return server.requests.drop(sent).map { it.substringAfterLast("/") }.filter { it.startsWith(route) }
    }

    /** Scrolls up a little and down to the bottom again, as a user does while a page loads. */
    fun reachBottomAgain(list: RecyclerView) {
        list.scrollBy(0, -10)
        list.scrollBy(0, 10)
    }

    /** Destroys the page's view and makes it anew, as a fragment manager does on detach and attach. */
    fun recreateView(main: MainActivity, page: Fragment) {
        main.supportFragmentManager.beginTransaction().detach(page).commitNow()
        main.supportFragmentManager.beginTransaction().attach(page).commitNow()
    }

    /** Taps the list's row at position, as bound by its adapter. */
    fun clickRow(list: RecyclerView, position: Int) {
        boundRow(list, position).performClick()
    }
}
