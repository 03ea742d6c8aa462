/*
 * Checks two rules the screens rest on, under Robolectric against the shared RecipeServer. The
 * first is how a response or a failure reaches a screen's getResponse or getError hooks. The
 * second is how the database keeps recipes and shopping list rows. Each envelope case goes through
 * send, which fires the same call from a probe activity and a probe fragment and waits for both to
 * record an Outcome, so every rule is asserted for both bases at once. The database cases write
 * through app.databaseHandler, read the rows back and compare them field by field, mostly through
 * toString.
 */
package com.drarerix.dish.kitchen

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.widget.FrameLayout

import com.drarerix.dish.kitchen.TestHelper.app
import com.drarerix.dish.kitchen.TestHelper.base
import com.drarerix.dish.kitchen.TestHelper.server
import com.drarerix.dish.kitchen.TestHelper.waitUntil
import com.drarerix.dish.kitchen.model.Detail
import com.drarerix.dish.kitchen.model.ShoppingList
import com.drarerix.dish.kitchen.network.ApiClient
import com.drarerix.dish.kitchen.network.ApiInterface

import io.reactivex.Observable

import okhttp3.MediaType
import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import retrofit2.Response

import java.io.IOException

/**
 * The rules that the screens rest on: the response envelope and the database.
 */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Before
    fun setUp() = TestHelper.useServer()

    /** What a screen's hooks were handed: the data, or the error's message and code. */
    class Outcome(val data: String?, val message: String?, val code: Int?)

    /** A screen that records its hooks, as BaseActivity hands them on. */
    class ProbeActivity : BaseActivity() {
        // Stays null until a hook fires; send waits for it to be set, so a hook that is never
        // called fails that wait after ten seconds.
        var outcome: Outcome? = null
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The id 1 names the container that send adds ProbeFragment to; a fragment transaction
            // needs a view with that id in the activity's layout.
            setContentView(FrameLayout(this).apply { id = 1 })
        }

        // Each hook replaces outcome, so only the last call is kept; a response leaves message and
        // code null, which the list comparisons below rely on.
        override fun getResponse(url: String, data: String) {
            outcome = Outcome(data, null, null)
        }

        // An error leaves data null, so a case that expects an error also proves that no data was
        // handed on.
        override fun getError(url: String, errorMessage: String, code: Int) {
            outcome = Outcome(null, errorMessage, code)
        }
    }

    /** The same, as BaseFragment hands them on. */
    class ProbeFragment : BaseFragment() {
        var outcome: Outcome? = null
        override fun getResponse(url: String, data: String) {
            outcome = Outcome(data, null, null)
        }

        override fun getError(url: String, errorMessage: String, code: Int) {
            outcome = Outcome(null, errorMessage, code)
        }
    }

    /** Sends the call through BaseActivity and through BaseFragment and returns both outcomes. */
    private fun send(call: (ApiInterface) -> Observable<Response<ResponseBody>>): List<Outcome> {
        // setup() takes the activity through create, start and resume, so its content view exists
        // before the fragment is added to it.
        val activity = Robolectric.buildActivity(ProbeActivity::class.java).setup().get()
        val fragment = ProbeFragment()
        // commitNow attaches the fragment at once, so it is attached to the activity before its
        // own makeApiRequest runs.
        activity.supportFragmentManager.beginTransaction().add(1, fragment).commitNow()
        // Both bases share one service, but call is invoked once for each, so each gets its own
        // Observable to subscribe to.
        val service = ApiClient.getApiService(activity)
        activity.makeApiRequest(call(service), false)
        fragment.makeApiRequest(call(service), false)
        // The outcomes come back in a fixed order, activity then fragment, whichever of them
        // arrived first.
        waitUntil("both outcomes") { activity.outcome != null && fragment.outcome != null }
        return listOf(activity.outcome!!, fragment.outcome!!)
    }

    @Test
    fun theEnvelopeDecidesBetweenResponseAndError() {
        // msgCode 1: the result alone goes on.
        for (outcome in send { it.getListCategory() }) {
            // Only the start is checked: the data begins with the result array itself, not the
            // msgCode envelope around it.
            assertTrue(outcome.data!!.startsWith("[{\"id\":\"36\",\"name\":\"Dinner\""))
        }
        // Another msgCode: its msgContent and code.
        for (outcome in send { it.getRecipeDetail("9999", 1) }) {
            // Comparing one list makes a failure show the data, the message and the code together.
            assertEquals(listOf(null, "Recipe 9999 not found", 0), listOf(outcome.data, outcome.message, outcome.code))
        }
        // An HTTP error: its code.
        for (outcome in send { it.getAdsType(base + "images/none.png") }) {
            // The server has no such image, and the HTTP status goes on as the code.
            assertEquals(404, outcome.code)
        }
        // A body that is not JSON passes only for a .txt address.
        for (outcome in send { it.getAdsType(base + "images/recipe.png") }) {
            // A PNG body is neither JSON nor a .txt address, so it gets the app's load error with
            // code -1.
            assertEquals(listOf(app.getString(R.string.title_load_data_error), -1), listOf(outcome.message, outcome.code))
        }
        for (outcome in send { it.getAdsType(ApiClient.QC_NGUON_ABI) }) {
            // Compared with the file's text as the server keeps it, so the body must reach
            // getResponse exactly as it was sent.
            assertEquals(server.dir.resolve("ads.json").readText(), outcome.data)
        }
        // A body that fails to read, with no message: the load error and the HTTP code.
        val unreadable = object : ResponseBody() {
            // No content type and a length of -1 (unknown), so nothing about the body is known
            // before it is read.
            override fun contentType(): MediaType? = null
            override fun contentLength(): Long = -1
            override fun source(): BufferedSource = Okio.buffer(object : ForwardingSource(Buffer()) {
                // Every read throws, so consuming the body fails before any byte of the empty
                // Buffer is reached.
                override fun read(sink: Buffer, byteCount: Long): Long = throw IOException()
            })
        }
        // Observable.just sends nothing to the server: Response.success gives HTTP 200, and only
        // reading the body fails.
        for (outcome in send { Observable.just(Response.success(unreadable)) }) {
            assertEquals(listOf(app.getString(R.string.title_load_data_error), 200), listOf(outcome.message, outcome.code))
        }
    }

    @Test
    fun withoutANetworkNothingIsSentAndTheErrorIs404() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network info, the app sees no connection at all.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // Counted before sending, so the equality at the end shows that no request reached the
        // server.
        val sent = server.requests.size
        for (outcome in send { it.getHomePage() }) {
            // The code 404 is handed on even though no HTTP exchange took place.
            assertEquals(listOf(app.getString(R.string.message_connection_fail), 404), listOf(outcome.message, outcome.code))
        }
        assertEquals(sent, server.requests.size)
    }

    @Test
    fun aDetailSurvivesTheDatabaseFieldForField() {
        val db = app.databaseHandler!!
        val detail = Detail().apply {
            // Every field is set to a distinct value, so a column that was lost or swapped on the
            // way shows up in the toString comparison.
            id = "7"; name = "Stew"; image = "images/stew.png"; description = "Slow"; prepTime = "5 mins"; cookTime = "2 hrs"
            totalTime = "2 hrs 5 mins"; recipeYield = "6"; recipeInstructions = "[\"Cook.\"]"; nutrition = "300 kcal"; rate = 42
            count_exit_comment = 3; listTp = "beef__carrots"
        }
        // Checked first, so the later true result can come only from addDetail.
        assertFalse(db.checkProductExist("7"))
        db.addDetail(detail)
        assertTrue(db.checkProductExist("7"))
        val stored = db.getDetailbyId("7")
        // tblId is assigned by the database; copying it onto the original makes the two toString
        // results comparable on every other field.
        assertTrue(stored.tblId > 0)
        detail.tblId = stored.tblId
        assertEquals(detail.toString(), stored.toString())
        // single() also fails if there are two rows, so addDetail stored exactly one.
        assertEquals(detail.toString(), db.getAllDetails().single().toString())
        db.deleteDetail("7")
        assertFalse(db.checkProductExist("7"))
        // A missing id still yields a Detail object, with a null id, rather than null.
        assertEquals(null, db.getDetailbyId("7").id)
    }

    @Test
    fun shoppingListRowsKeepTheirRecipeAndCanBeUpdatedAndDeleted() {
        val db = app.databaseHandler!!
        db.addShoppingList(ShoppingList().apply { recipe_id = 1010; name = "Spaghetti"; ingredient = "pasta__beef" })
        db.addShoppingList(ShoppingList().apply { recipe_id = 1020; name = "Soup"; ingredient = "lentils" })
        val rows = db.getAllShoppingList()
        // Rows come back in the order they were added.
        assertEquals(listOf(1010, 1020), rows.map { it.recipe_id })
        rows[0].ingredient = "pasta"
        rows[0].recipe_id = 1011
        // The update is matched by the row's id, so even the changed recipe_id is written to the
        // same row.
        db.updateShoppingList(rows[0])
        db.deleteShoppingList(rows[1].id)
        val left = db.getAllShoppingList().single()
        // The name was not changed and must survive the update; the id shows that the same row was
        // kept.
        assertEquals(listOf(rows[0].id, 1011, "Spaghetti", "pasta"), listOf(left.id, left.recipe_id, left.name, left.ingredient))
    }
}
