/*
 * Drives the search, recipe detail and category screens under Robolectric against the shared
 * server, reading their lists as their adapters bind them. Searches type into the input, fire the
 * IME search action and wait for the loading view to go. Paging is triggered by scrolling a
 * laid-out RecyclerView to its end, and is checked through the server's request log with
 * requestsSince. The detail tests take a recipe from the server into the database, as a shopping
 * list row and as a bookmark, and back out again. They also check that a saved recipe opens
 * without a request, and what the error view and Retry do.
 */
package com.drarerix.dish.kitchen

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.RecyclerView

import com.drarerix.dish.kitchen.TestHelper.app
import com.drarerix.dish.kitchen.TestHelper.reachBottomAgain
import com.drarerix.dish.kitchen.TestHelper.rowTexts
import com.drarerix.dish.kitchen.TestHelper.server
import com.drarerix.dish.kitchen.TestHelper.start
import com.drarerix.dish.kitchen.TestHelper.waitUntil
import com.drarerix.dish.kitchen.activity.DetailActivity
import com.drarerix.dish.kitchen.activity.RecipesActivity
import com.drarerix.dish.kitchen.activity.SearchActivity
import com.drarerix.dish.kitchen.common.Define
import com.drarerix.dish.kitchen.custom.MFDialogFragment

import kotlinx.android.synthetic.main.activity_detail.*

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The screens that the pages open: search, a recipe and a category.
 */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @Before
    fun setUp() = TestHelper.useServer()

    private fun search(screen: SearchActivity, keyword: String): List<String> {
        val input = screen.findViewById<android.widget.EditText>(R.id.edtInputSearch)
        // Setting the text alone does not search; the editor action below starts it.
        input.setText(keyword)
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The loading view going GONE is taken as the end of the search request.
        waitUntil("the results for '$keyword'") { screen.findViewById<View>(R.id.loadingDialog).visibility == View.GONE }
        // Rows are bound straight from the adapter, so rows that are off screen are counted too.
        return rowTexts(screen.findViewById(R.id.mRecyclerView), R.id.tv_name)
    }

    @Test
    fun searchListsTheMatchesOfAKeyword() {
        val screen = start(SearchActivity::class.java)
        val error = screen.findViewById<View>(R.id.layout_error)
        // The keyword is padded with spaces and still yields these ten matches.
        assertEquals(listOf("Lemon Garlic Roast Chicken", "Chicken Stir Fry", "Honey Mustard Chicken Thighs", "Chicken Fajitas", "Chicken Curry",
            "Crispy Chicken Schnitzel", "Chicken and Rice Bake", "Teriyaki Chicken", "Chicken Pot Pie", "Chicken Noodle Soup"), search(screen, " Chicken "))
        assertEquals(View.GONE, error.visibility)

        // No match gives an empty list and shows the error layout, with the no-recipe message in
        // it.
        assertEquals(emptyList<String>(), search(screen, "zzz"))
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(app.getString(R.string.message_no_recipe_found), screen.findViewById<android.widget.TextView>(R.id.tvErrorMessage).text.toString())

        // An empty keyword matches every name: the first page of them.
        assertEquals(20, search(screen, "").size)
        assertEquals(View.GONE, error.visibility)

        // A page that failed is asked for again at the next reach of the bottom, and a page is
        // asked for once, even when the bottom is reached again while it loads.
        val list = screen.findViewById<RecyclerView>(R.id.mRecyclerView)
        // scrollBy moves only a list that has children laid out.
        waitUntil("the list's layout") { list.childCount > 0 }
        // Only the requests sent after this count are checked below.
        val sent = server.requests.size
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // The bottom is reached with no network, so this page request fails without reaching the
        // server.
        list.scrollBy(0, 100_000)
        // The network is back, but no request is made until the bottom is reached again.
        shadowOf(connectivity).setActiveNetworkInfo(network)
        reachBottomAgain(list)
        // The second reach comes while the retried page may still be loading; it must not ask for
        // the page a second time.
        reachBottomAgain(list)
        // 35 = the first page of 20 plus the 15 rows of the second page.
        waitUntil("the second page") { screen.lsRecipes.size == 35 }
        // One request, at offset 20: the failed attempt did not move the offset, and the repeated
        // reach added no second request.
        assertEquals(listOf("search_name?key=&limit=20&offset=20"), TestHelper.requestsSince(sent, "search_name"))
    }


    private fun openDetail(id: String): DetailActivity {
        // The screen finds the recipe through the id in the intent extra.
        val intent = Intent(app, DetailActivity::class.java).putExtra(Define.RECIPE_DETAIL_ID_TAG, id)
        return start(DetailActivity::class.java, intent)
    }

    /**
     * Counts every detail request in the server log so far; tests compare it before and after an
     * action.
     */
    private fun detailRequests() = server.requests.count { it.contains("recipe_detail") }

    @Test
    fun detailShowsARecipeSavesItAndAddsItsIngredientsToTheShoppingList() {
        val detail = openDetail("1010")
        // layoutFilter becomes visible once the recipe is shown.
        waitUntil("the recipe") { detail.layoutFilter.visibility == View.VISIBLE }
        assertEquals("Spaghetti Bolognese", detail.tvRecipeName.text.toString())
        val ingredients = listOf("500 g minced beef", "1 can tomatoes", "400 g spaghetti")
        // Ingredient rows and instruction rows both use the tvIngredient view.
        assertEquals(ingredients, rowTexts(detail.mRecyclerViewIngredient, R.id.tvIngredient))
        assertEquals(listOf("Brown the beef.", "Simmer with tomatoes for an hour.", "Serve over spaghetti."), rowTexts(detail.mRecyclerViewInstruction, R.id.tvIngredient))

        // The instructions filter hides the ingredients and the add-to-shopping-list button.
        detail.tvFilterÍntruction1.performClick()
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE),
            listOf(detail.mRecyclerViewIngredient, detail.mRecyclerViewInstruction, detail.layoutAddToShoppingList).map { it.visibility })
        // The ingredients filter brings both back.
        detail.tvFilterIngredient1.performClick()
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE),
            listOf(detail.mRecyclerViewIngredient, detail.mRecyclerViewInstruction, detail.layoutAddToShoppingList).map { it.visibility })

        // Adding stores one row, keyed by the recipe id as a number, with the ingredients joined
        // by "__".
        detail.btnAddToShoppingList.performClick()
        val row = app.databaseHandler!!.getAllShoppingList().single()
        assertEquals(1010, row.recipe_id)
        assertEquals("Spaghetti Bolognese", row.name)
        assertEquals(ingredients.joinToString("__"), row.ingredient)

        detail.imvFavourite.performClick()
        // The bookmark is saved with its ingredients in listTp, joined the same way.
        assertEquals(app.getString(R.string.message_add_bookmark_success), ShadowToast.getTextOfLatestToast())
        assertEquals(ingredients.joinToString("__"), app.databaseHandler!!.getDetailbyId("1010").listTp)

        // Saved: the next opening reads the stored copy and asks the server nothing.
        val before = detailRequests()
        // The recipe is saved in the database now, so opening it again sends no detail request.
        val saved = openDetail("1010")
        assertEquals(before, detailRequests())
        assertEquals("Spaghetti Bolognese", saved.tvRecipeName.text.toString())
        assertEquals(ingredients, rowTexts(saved.mRecyclerViewIngredient, R.id.tvIngredient))

        // Removing asks first.
        saved.imvFavourite.performClick()
        // Lets the dialog fragment's transaction run on the main looper so it can be found by its
        // tag.
        TestHelper.idleFor(100)
        val ask = saved.supportFragmentManager.findFragmentByTag("dialog") as MFDialogFragment
        assertEquals(app.getString(R.string.message_delete_recipe), ask.requireArguments().getString("message"))
        // Still saved: the tap alone deletes nothing.
        assertTrue(app.databaseHandler!!.checkProductExist("1010"))
        // Calls the dialog's positive answer directly; the recipe is deleted only after it.
        ask.mFDialogFragmentListener!!.positiveClick()
        assertFalse(app.databaseHandler!!.checkProductExist("1010"))
    }

    @Test
    fun aRecipeWithoutIngredientsIsShownAndStillGoesOnTheShoppingList() {
        val detail = openDetail("9999")
        waitUntil("the error") { detail.layout_error.visibility == View.VISIBLE }
        // First the error for 9999 appears; then a response with empty ingredient and instruction
        // arrays is handed to the screen directly, without the network.
        detail.getResponse("", "{\"id\":\"1040\",\"name\":\"Toast\",\"image\":\"\",\"description\":\"\",\"prepTime\":\"\",\"cookTime\":\"\"," +
            "\"totalTime\":\"\",\"recipeYield\":\"1\",\"rate\":1,\"count_exit_comment\":0,\"recipeIngredient\":[],\"recipeInstructions\":[]}")
        // A later response hides the error and shows the recipe.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(detail.layout_error.visibility, detail.layoutFilter.visibility))
        assertEquals("Toast", detail.tvRecipeName.text.toString())
        assertEquals(0, detail.mRecyclerViewIngredient.adapter!!.itemCount)

        detail.btnAddToShoppingList.performClick()
        val row = app.databaseHandler!!.getAllShoppingList().single()
        // Joining no ingredients gives "", yet the row is still stored.
        assertEquals(listOf(1040, "Toast", ""), listOf(row.recipe_id, row.name, row.ingredient))
    }

    @Test
    fun detailOfAnUnknownRecipeShowsTheServersMessageWithRetry() {
        val detail = openDetail("9999")
        waitUntil("the error") { detail.layout_error.visibility == View.VISIBLE }
        // The message comes from the server's envelope, not from the app's strings.
        assertEquals("Recipe 9999 not found", detail.tvErrorMessage.text.toString())
        assertEquals(View.GONE, detail.layoutFilter.visibility)
        val before = detailRequests()
        detail.btnRetry.performClick()
        // Retry sends exactly one more detail request; the wait ends once the loading view is gone
        // again.
        waitUntil("the retry") { detailRequests() == before + 1 && detail.loadingDialog.visibility == View.GONE }
        // The server answers the same way, so the error stays.
        assertEquals(View.VISIBLE, detail.layout_error.visibility)
    }

    @Test
    fun categoryScreenShowsItsNameAndPagesItsRecipes() {
        val intent = Intent(app, RecipesActivity::class.java)
            .putExtra(Define.RECIPE_CATE_ID, "36").putExtra(Define.RECIPE_CATE_NAME, "Dinner")
        val screen = start(RecipesActivity::class.java, intent)
        // The title is the category name passed in the intent, not one fetched from the server.
        assertEquals("Dinner", screen.findViewById<android.widget.TextView>(R.id.tvTitle).text.toString())
        waitUntil("the first page") { screen.lsRecipes.size == 20 }
        val list = screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mRecyclerView)
        waitUntil("the list's layout") { list.childCount > 0 }
        val sent = server.requests.size
        list.scrollBy(0, 100_000)
        reachBottomAgain(list)
        // 24 = 20 + 4: this category has one partial second page.
        waitUntil("the next page") { screen.lsRecipes.size == 24 }
        // The next page keeps the category id and moves the offset by the page size of 20.
        assertEquals(listOf("get_recipe_category?id=36&limit=20&offset=20"), TestHelper.requestsSince(sent, "get_recipe_category"))
        assertEquals("Potato Leek Soup", rowTexts(list, R.id.tv_name).last())
        // Row 23 is the last one, which came from the second page.
        TestHelper.clickRow(list, 23)
        // The tapped row starts DetailActivity with that recipe's id.
        assertEquals("1024", TestHelper.startNext(DetailActivity::class.java).recipeID)
    }
}
