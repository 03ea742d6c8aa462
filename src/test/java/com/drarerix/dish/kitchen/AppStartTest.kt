/*
 * Runs SplashActivity on Robolectric's paused main looper and checks that it starts MainActivity
 * only after its delay and finishes itself. The test then checks that MainActivity shows four
 * titled pager pages with the loading view hidden.
 */
package com.drarerix.dish.kitchen

import android.view.View

import com.drarerix.dish.kitchen.TestHelper.app
import com.drarerix.dish.kitchen.activity.MainActivity
import com.drarerix.dish.kitchen.activity.SplashActivity

import kotlinx.android.synthetic.main.activity_main.*

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Before
    fun setUp() = TestHelper.useServer()

    @Test
    fun splashHandsOverToMainActivityWithItsFourPages() {
        // The application from the manifest, with its native library loaded.
        assertSame(app, MyAppication.instance)
        val splash = TestHelper.start(SplashActivity::class.java)
        // After 1000 ms nothing has been started yet; 600 ms more (1600 in all) brings
        // MainActivity, so the splash delay falls between the two.
        TestHelper.idleFor(1000)
        assertNull(shadowOf(app).peekNextStartedActivity())
        TestHelper.idleFor(600)
        val main = TestHelper.startNext(MainActivity::class.java)
        // The splash finishes itself as it hands over.
        assertEquals(true, splash.isFinishing)
        assertEquals(4, main.vpCategory.adapter!!.count)
        assertEquals(View.GONE, main.loadingDialog.visibility)
        // The titles match Define.TITLES, in order.
        assertEquals(listOf("Top", "Categories", "Dinner", "Favorites"), (0 until 4).map { main.vpCategory.adapter!!.getPageTitle(it).toString() })
    }
}
