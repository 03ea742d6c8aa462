/*
 * Drives MainActivity against the test server: the bottom tabs and favourites badge, the end of
 * badge updates once the screen is destroyed, the HomeFragment feed with its row clicks, and the
 * rate dialog shown on Back. Favourites are written straight into databaseHandler, and the badge
 * is recounted only when SampleEventsBus posts EVENT_RECIPE, so each badge check follows such a
 * post. The rate-dialog test launches MainActivity anew for each button, since every button
 * finishes the activity.
 */
package com.drarerix.dish.kitchen

import android.content.Intent
import android.view.View

import androidx.fragment.app.DialogFragment

import com.drarerix.dish.kitchen.TestHelper.app
import com.drarerix.dish.kitchen.TestHelper.launchMain
import com.drarerix.dish.kitchen.TestHelper.page
import com.drarerix.dish.kitchen.TestHelper.waitUntil
import com.drarerix.dish.kitchen.activity.DetailActivity
import com.drarerix.dish.kitchen.activity.MainActivity
import com.drarerix.dish.kitchen.activity.RecipesActivity
import com.drarerix.dish.kitchen.activity.SearchActivity
import com.drarerix.dish.kitchen.common.Define
import com.drarerix.dish.kitchen.common.Prefs
import com.drarerix.dish.kitchen.custom.SampleEventsBus
import com.drarerix.dish.kitchen.fragment.HomeFragment
import com.drarerix.dish.kitchen.model.Detail
import com.drarerix.dish.kitchen.model.Recipe

import io.reactivex.plugins.RxJavaPlugins

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_home.*

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * What MainActivity does: the bottom tabs with the favourites badge, the top feed, and the rate
 * dialog on Back.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() = TestHelper.useServer()

    /**
     * Saves a favourite with only id, name and listTp set; tblId stays 0.
     */
    private fun saveFavourite(id: String) {
        app.databaseHandler!!.addDetail(Detail().apply { this.id = id; name = "Saved $id"; listTp = "x" })
    }

    @Test
    fun tabsShowTheirPageAndTheBadgeFollowsTheSavedCount() {
        saveFavourite("1001")
        val main = launchMain()
        // The badge shows the count saved before launch.
        assertEquals("1", main.tvFavCount.text.toString())
        val red = main.getColor(R.color.red_color)
        val grey = main.getColor(R.color.text_color)
        val tabs = listOf(main.layoutTop, main.layoutCategory, main.layoutShoppingList, main.layoutFavorites)
        val labels = listOf(main.tvTop, main.tvCategory, main.tvShoppingList, main.tvFavorites)
        // In the order 3, 1, 2, 0 each click changes the page, and the last one returns to Top.
        for (page in listOf(3, 1, 2, 0)) {
            tabs[page].performClick()
            assertEquals(page, main.vpCategory.currentItem)
            // Only the selected tab's label is red; all others use text_color.
            assertEquals(labels.indices.map { if (it == page) red else grey }, labels.map { it.currentTextColor })
        }

        saveFavourite("1002")
        // EVENT_SHOPPING_LIST does not recount, so the badge stays at 1 although two favourites
        // are saved.
        SampleEventsBus.instance.postFragmentAction(SampleEventsBus.EVENT_SHOPPING_LIST)
        assertEquals("1", main.tvFavCount.text.toString())
        SampleEventsBus.instance.postFragmentAction(SampleEventsBus.EVENT_RECIPE)
        assertEquals("2", main.tvFavCount.text.toString())
        app.databaseHandler!!.deleteALlProduct()
        SampleEventsBus.instance.postFragmentAction(SampleEventsBus.EVENT_RECIPE)
        // At zero the badge is hidden rather than showing 0.
        assertEquals(View.GONE, main.tvFavCount.visibility)
    }

    @Test
    fun aDestroyedMainScreenNoLongerFollowsTheSavedRecipes() {
        val errors = ArrayList<Throwable>()
        // Collects errors passed to RxJava's global handler, such as one raised for a destroyed
        // screen. The finally block clears the handler so later tests are not affected.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
            val main = screen.get()
            assertEquals(View.GONE, main.tvFavCount.visibility)
            // Destroyed before the save, so the event that follows must neither change the badge
            // nor raise an error.
            screen.pause().stop().destroy()
            saveFavourite("1001")
            SampleEventsBus.instance.postFragmentAction(SampleEventsBus.EVENT_RECIPE)
            // Lets any work posted to the main looper run before the checks.
            TestHelper.idleFor(200)
            assertEquals(View.GONE, main.tvFavCount.visibility)
            assertEquals(emptyList<Throwable>(), errors)
        } finally {
            RxJavaPlugins.setErrorHandler(null)
        }
    }

    @Test
    fun topFeedListsThePopularRecipesInRateOrderAndOpensTheirScreens() {
        val main = launchMain()
        val home = page<HomeFragment>(main)
        waitUntil("the top feed") { home.tvFeatureTitle.visibility == View.VISIBLE }
        val popular = TestHelper.rowTexts(home.mRecyclerView, R.id.tv_name)
        // 35 popular rows, the first four in rate order.
        assertEquals(35, popular.size)
        assertEquals(listOf("Spaghetti Bolognese", "Chocolate Cake", "Lemon Garlic Roast Chicken", "Fluffy Pancakes"), popular.take(4))
        assertEquals("Potato Leek Soup", popular.last())
        assertEquals(listOf("Lemon Garlic Roast Chicken", "Chicken Curry", "Spaghetti Bolognese", "Tomato Basil Soup", "Chocolate Cake", "Fluffy Pancakes"),
            TestHelper.rowTexts(home.mRecyclerViewRecommend, R.id.tv_name))
        assertEquals(listOf("Dinner", "Desserts", "Breakfast"), TestHelper.rowTexts(home.mRecyclerViewTag, R.id.tv_name))
        assertEquals(View.GONE, home.layout_error.visibility)

        // A view made anew lists each recipe, recommendation and tag once.
        TestHelper.recreateView(main, home)
        // After the view is made anew, the counts show no rows were added twice.
        waitUntil("the top feed again") { home.tvFeatureTitle.visibility == View.VISIBLE }
        assertEquals(listOf(35, 6, 3), listOf(home.mRecyclerView, home.mRecyclerViewRecommend, home.mRecyclerViewTag).map { it.adapter!!.itemCount })
        // A recommendation without a name shows none.
        home.recommendAdapter!!.lsRecipes!!.add(Recipe().apply { id = "1099" })
        assertEquals("", TestHelper.boundRow(home.mRecyclerViewRecommend, 6).findViewById<android.widget.TextView>(R.id.tv_name).text.toString())

        // The second popular row opens DetailActivity for recipe 1025.
        TestHelper.clickRow(home.mRecyclerView, 1)
        val detail = shadowOf(app).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals("1025", detail.getStringExtra(Define.RECIPE_DETAIL_ID_TAG))

        TestHelper.clickRow(home.mRecyclerViewRecommend, 3)
        assertEquals("1018", shadowOf(app).nextStartedActivity.getStringExtra(Define.RECIPE_DETAIL_ID_TAG))

        // The third tag row, Breakfast, opens RecipesActivity with category 50 and its name.
        TestHelper.clickRow(home.mRecyclerViewTag, 2)
        val category = shadowOf(app).nextStartedActivity
        assertEquals(RecipesActivity::class.java.name, category.component!!.className)
        assertEquals("50", category.getStringExtra(Define.RECIPE_CATE_ID))
        assertEquals("Breakfast", category.getStringExtra(Define.RECIPE_CATE_NAME))

        home.imvSearch.performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    private fun backShowsRateDialog(): Pair<MainActivity, DialogFragment> {
        val main = launchMain()
        main.onBackPressed()
        // Back shows the dialog instead of finishing; idling lets the fragment transaction commit
        // so it can be found by its tag.
        TestHelper.idleFor(100)
        val dialog = main.supportFragmentManager.findFragmentByTag("danhgia") as DialogFragment
        assertTrue(dialog.dialog!!.isShowing)
        assertFalse(main.isFinishing)
        return Pair(main, dialog)
    }

    private fun tap(dialog: DialogFragment, id: Int) {
        dialog.requireView().findViewById<View>(id).performClick()
    }

    @Test
    fun backShowsTheRateDialogWhoseButtonsEndTheActivity() {
        // The var pair is reassigned for each later round of the same test.
        var (main, dialog) = backShowsRateDialog()
        tap(dialog, R.id.btnDanhGia)
        val market = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        // Rating opens the store page for the app's own package with ACTION_VIEW.
        assertEquals("market://details?id=com.drarerix.dish.kitchen", market.dataString)
        assertTrue(main.isFinishing)

        backShowsRateDialog().let { main = it.first; dialog = it.second }
        tap(dialog, R.id.btnChiaSe)
        // Sharing goes through a chooser that wraps a send intent carrying the app's listing text.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("http://play.google.com/fitness/apps/details?id=com.drarerix.dish.kitchen", share.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(main.isFinishing)

        backShowsRateDialog().let { main = it.first; dialog = it.second }
        tap(dialog, R.id.btnLoadMoreApp)
        assertEquals("market://developer?id=Sample+Studio", shadowOf(app).nextStartedActivity.dataString)
        assertTrue(main.isFinishing)

        backShowsRateDialog().let { main = it.first; dialog = it.second }
        // The stored count is 2 when this dialog opens; btnNoLoadMore raises it by 5, to 7.
        assertEquals(2, Prefs.getValueInt(app, Prefs.PREF_COUNT_CHECK_RATE))
        tap(dialog, R.id.btnNoLoadMore)
        assertEquals(7, Prefs.getValueInt(app, Prefs.PREF_COUNT_CHECK_RATE))
        assertTrue(main.isFinishing)

        backShowsRateDialog().let { main = it.first; dialog = it.second }
        // Closing the dialog also finishes the activity.
        tap(dialog, R.id.imvClose)
        assertTrue(main.isFinishing)
    }
}
