/*
 * Starts the app from its splash screen into MainActivity and checks the page behind each tab, all
 * against the shared server. The categories page lists sections with their children, opens a
 * tapped category, and suggests categories from the search field whatever the case of the query.
 * The dinner page pages on scroll, and its tags switch which category it loads. The favourites
 * page reads saved recipes from the database and follows new ones through SampleEventsBus. Both
 * the categories and the favourites pages are checked again after recreateView, to show that a
 * view made anew adds nothing twice.
 */
package com.drarerix.dish.kitchen

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.drarerix.dish.kitchen.TestHelper.app
import com.drarerix.dish.kitchen.TestHelper.launchMain
import com.drarerix.dish.kitchen.TestHelper.page
import com.drarerix.dish.kitchen.TestHelper.recreateView
import com.drarerix.dish.kitchen.TestHelper.rowTexts
import com.drarerix.dish.kitchen.TestHelper.server
import com.drarerix.dish.kitchen.TestHelper.waitUntil
import com.drarerix.dish.kitchen.activity.DetailActivity
import com.drarerix.dish.kitchen.activity.RecipesActivity
import com.drarerix.dish.kitchen.common.Define
import com.drarerix.dish.kitchen.custom.SampleEventsBus
import com.drarerix.dish.kitchen.fragment.DinnerFragment
import com.drarerix.dish.kitchen.fragment.FavFragment
import com.drarerix.dish.kitchen.fragment.RecipesTabFragment
import com.drarerix.dish.kitchen.model.Detail

import co.lujun.androidtagview.TagContainerLayout
import co.lujun.androidtagview.TagView

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The pages behind the tabs: categories, dinner and favourites.
 */
@RunWith(RobolectricTestRunner::class)
class TabPagesTest {
    @Before
    fun setUp() = TestHelper.useServer()

    @Test
    fun categoriesListTheSectionsAndSuggestAChildWhateverItsCase() {
        val main = launchMain()
        val tab = page<RecipesTabFragment>(main)
        val list = tab.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        waitUntil("the categories") { list.adapter!!.itemCount > 0 }
        assertEquals(listOf("Dinner", "Chicken Dinners", "Pasta Dinners", "Soup Recipes", "Desserts", "Cakes", "Cookies", "Breakfast", "Pancakes", "Egg Dishes"),
            (0 until list.adapter!!.itemCount).map { position ->
                TestHelper.boundRow(list, position).findViewById<android.widget.TextView>(if (position in listOf(0, 4, 7)) R.id.tvHeader else R.id.tvName).text.toString()
            })

        // A tapped child row opens its category.
        TestHelper.clickRow(list, 6)
        // nextStartedActivity takes the intent off the queue, so the next check sees only the
        // activity started later.
        val cookies = shadowOf(app).nextStartedActivity
        assertEquals(RecipesActivity::class.java.name, cookies.component!!.className)
        assertEquals("402", cookies.getStringExtra(Define.RECIPE_CATE_ID))

        val search = tab.requireView().findViewById<android.widget.AutoCompleteTextView>(R.id.edtSearch)
        // The query is upper case and partial, yet it suggests exactly one category.
        search.setText("PASTA D")
        waitUntil("a suggestion") { tab.adapterSearch!!.count > 0 }
        assertEquals(listOf("Pasta Dinners"), (0 until tab.adapterSearch!!.count).map { tab.adapterSearch!!.getItem(it)!!.name })
        // Called with a null parent and view, so picking a suggestion goes by position alone.
        search.onItemClickListener.onItemClick(null, null, 0, 0)
        val pasta = shadowOf(app).nextStartedActivity
        assertEquals("362", pasta.getStringExtra(Define.RECIPE_CATE_ID))
        assertEquals("Pasta Dinners", pasta.getStringExtra(Define.RECIPE_CATE_NAME))
        // The search field is cleared after a pick.
        assertEquals("", search.text.toString())

        // A view made anew suggests each child once.
        recreateView(main, tab)
        // The new view loads its categories again before a search can be made.
        waitUntil("the categories again") { tab.requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter!!.itemCount > 0 }
        tab.requireView().findViewById<android.widget.AutoCompleteTextView>(R.id.edtSearch).setText("PASTA D")
        waitUntil("a suggestion") { tab.adapterSearch!!.count > 0 }
        // Still one suggestion: reloading did not add the children a second time.
        assertEquals(listOf("Pasta Dinners"), (0 until tab.adapterSearch!!.count).map { tab.adapterSearch!!.getItem(it)!!.name })
    }

    @Test
    fun dinnerPagesOnScrollAndItsTagsSwitchTheCategory() {
        val dinner = page<DinnerFragment>(launchMain())
        val list = dinner.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        waitUntil("the first dinner page") { dinner.lsRecipes.size == 20 }
        assertEquals("Lemon Garlic Roast Chicken", dinner.lsRecipes.first().name)
        // The first tag is "All", padded with spaces, followed by one tag per child category.
        assertEquals(listOf("  All  ", "Chicken", "Pasta", "Soup"), dinner.lsTagString)

        waitUntil("the list's layout") { list.childCount > 0 }
        val sent = server.requests.size
        list.scrollBy(0, 100_000)
        TestHelper.reachBottomAgain(list)
        // 24 = 20 + 4: the first page plus a partial second page.
        waitUntil("the next dinner page") { dinner.lsRecipes.size == 24 }
        assertEquals("Potato Leek Soup", dinner.lsRecipes.last().name)
        assertEquals(listOf("get_recipe_category?id=36&limit=20&offset=20"), TestHelper.requestsSince(sent, "get_recipe_category"))

        val tags = dinner.requireView().findViewById<TagContainerLayout>(R.id.tagcontainerLayout)
        // The fourth tag, Soup, reloads the list for its category.
        tags.getChildAt(3).performClick()
        waitUntil("the soup recipes") { dinner.lsRecipes.size == 7 }
        assertEquals("363", dinner.idDinner)
        // Only the tapped tag is selected; the others are deselected.
        assertEquals(listOf(false, false, false, true), (0 until 4).map { (tags.getChildAt(it) as TagView).isViewSelected })

        tags.getChildAt(0).performClick()
        // "All" brings back category 36 from its first page, so the 24 rows loaded before are not
        // kept.
        waitUntil("all dinners again") { dinner.lsRecipes.size == 20 }
        assertEquals("36", dinner.idDinner)
        assertEquals(View.GONE, dinner.requireView().findViewById<View>(R.id.layout_error).visibility)
    }

    @Test
    fun favouritesListTheSavedRecipesAndSayWhenThereAreNone() {
        val empty = page<FavFragment>(launchMain())
        // With nothing saved, the page shows its error layout with the empty-bookmarks message.
        assertEquals(View.VISIBLE, empty.requireView().findViewById<View>(R.id.layout_error).visibility)
        assertEquals(app.getString(R.string.message_bookmark_empty),
            empty.requireView().findViewById<android.widget.TextView>(R.id.tvErrorMessage).text.toString())

        // Saved straight into the database before the next launch, so the new page reads it when
        // it is made.
        app.databaseHandler!!.addDetail(Detail().apply { id = "1014"; name = "Lasagna"; listTp = "sheets" })
        val main = launchMain()
        val fav = page<FavFragment>(main)
        var list = fav.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        assertEquals(listOf("Lasagna"), rowTexts(list, R.id.tv_name))
        assertEquals(View.GONE, fav.requireView().findViewById<View>(R.id.layout_error).visibility)
        // A tap opens DetailActivity with the saved recipe's id.
        TestHelper.clickRow(list, 0)
        val detail = shadowOf(app).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals("1014", detail.getStringExtra(Define.RECIPE_DETAIL_ID_TAG))

        // A view made anew lists each recipe once, and follows a newly saved one.
        recreateView(main, fav)
        // The list must be found again, since the old view was destroyed.
        list = fav.requireView().findViewById(R.id.mRecyclerView)
        assertEquals(listOf("Lasagna"), rowTexts(list, R.id.tv_name))
        // Adding to the database alone does not refresh the page; the event posted below does.
        app.databaseHandler!!.addDetail(Detail().apply { id = "1015"; name = "Carbonara"; listTp = "eggs" })
        // The new view subscribes on a new thread, so the event is posted until it is heard.
        waitUntil("the new favourite") {
            SampleEventsBus.instance.postFragmentAction(SampleEventsBus.EVENT_RECIPE)
            // Compared as a whole list, so the order is checked and a second "Lasagna" would fail.
            rowTexts(list, R.id.tv_name) == listOf("Lasagna", "Carbonara")
        }
    }
}
