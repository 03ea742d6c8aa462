/*
 * Shows one category's recipes in a two-column grid, asking the server for 20 at a time through
 * makeApiRequest and reacting in the overridden startRequest, getResponse and getError hooks.
 * offset, limit and isLoadmore carry the paging state between them: the scroll listener asks for a
 * page only while isLoadmore is true, getResponse sets it from the reported total, and getError
 * steps offset back so a failed page is asked for again. lsRecipes is the same list the adapter
 * shows, so each change to it ends in notifyDataSetChanged. A tap on a recipe passes through the
 * interstitial ad before DetailActivity opens with that recipe's id.
 */
package com.drarerix.dish.kitchen.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.google.gson.Gson
import com.drarerix.dish.kitchen.BaseActivity
import com.drarerix.dish.kitchen.MyAppication
import com.drarerix.dish.kitchen.R
import com.drarerix.dish.kitchen.adapter.RecipeAdapter
import com.drarerix.dish.kitchen.common.Define
import com.drarerix.dish.kitchen.custom.CustomAdapterListener
import com.drarerix.dish.kitchen.custom.OnVerticalScrollListener
import com.drarerix.dish.kitchen.model.ListRecipeModel
import com.drarerix.dish.kitchen.model.Recipe
import com.drarerix.dish.kitchen.network.ApiClient

import kotlinx.android.synthetic.main.activity_recipes.*

/**
 * The recipes of one category, paged like DinnerFragment. The category comes in the extras
 * RECIPE_CATE_NAME and RECIPE_CATE_ID.
 */
class RecipesActivity : BaseActivity() {

    // True only while the last response reported more real recipes than lsRecipes holds. It starts
    // false, so no scroll asks for a page before the first response, and it is cleared as soon as
    // the next page is requested.
    private var isLoadmore: Boolean = false
    // Index of the first recipe in the page last asked for; it grows by limit per page (0, 20,
    // 40).
    private var offset: Int = 0
    private val limit: Int = 20
    private var cateId: String = ""
    // Only appended to and never replaced, so the adapter built from it below keeps seeing the
    // current rows.
    var lsRecipes = arrayListOf<Recipe>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recipes)
        initUI()
    }

    private fun initUI() {
        // Missing extras give an empty id and title, and the first request is still made with that
        // id.
        cateId = intent?.extras?.getString(Define.RECIPE_CATE_ID) ?: ""
        val name = intent?.extras?.getString(Define.RECIPE_CATE_NAME) ?: ""
        // The name may carry HTML markup or entities, so it is parsed rather than set as plain
        // text; older platforms have only the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvTitle.text = Html.fromHtml(name, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvTitle.text = Html.fromHtml(name)
        }
        tvBack.setOnClickListener(this)
        btnRetry.setOnClickListener(this)

        val gridLayoutManager = GridLayoutManager(this, 2)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Recipe cells take one of the two columns; an ad row takes both.
                val adapter = mRecyclerView.adapter
                // The adapter is null until it is set a few lines below; any span asked for before
                // then gets both columns.
                if (adapter != null && adapter.getItemViewType(position) == RecipeAdapter.ITEM_VIEW_TYPE) {
                    return 1
                }
                return 2
            }
        }
        mRecyclerView.layoutManager = gridLayoutManager
        mRecyclerView.adapter = RecipeAdapter(this, lsRecipes, object : CustomAdapterListener {
            override fun clickItem(position: Int) {
                // The detail screen opens only from onAdClosed, and lsRecipes[position] is read at
                // that moment, not at the tap.
                MyAppication.instance?.showInterstialAd(object : MyAppication.AdCloseListener {
                    override fun onAdClosed() {
                        val intent = Intent(this@RecipesActivity, DetailActivity::class.java)
                        intent.putExtra(Define.RECIPE_DETAIL_ID_TAG, lsRecipes[position].id)
                        startActivity(intent)
                    }

                    override fun onShowAd() {

                    }
                })
            }
        })
        mRecyclerView.addOnScrollListener(object : OnVerticalScrollListener() {
            override fun onScrolledToBottom() {
                super.onScrolledToBottom()
                // Load-more stays off until the page arrives, so each page is asked for once.
                if (isLoadmore) {
                    isLoadmore = false
                    // For example, after the first page offset goes from 0 to 20, asking for
                    // recipes 20 to 39.
                    offset += limit
                    makeApiRequest(ApiClient.getApiService(this@RecipesActivity).getRecipesOfCategory(cateId, limit, offset), false)
                    // This is the small loading view at the bottom; the full loading view is shown
                    // separately by startRequest.
                    layoutLoading.visibility = View.VISIBLE
                }
            }
        })

        // The first page, at offset 0. Retry passes true as well, while load-more passes false.
        makeApiRequest(ApiClient.getApiService(this).getRecipesOfCategory(cateId, limit, offset), true)
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        // Shown for every request, later pages included; getResponse and getError both hide it.
        loadingDialog.visibility = View.VISIBLE
    }

    override fun getResponse(url: String, data: String) {
        super.getResponse(url, data)
        try {
            // Example: with toTal 45, 40 real recipes after two pages leave isLoadmore true, and
            // 45 after the third set it to false.
            val model = Gson().fromJson(data, ListRecipeModel::class.java)
            // A null model or list throws into the empty catch, so nothing is added and isLoadmore
            // keeps the false set by the scroll listener; no further page is then asked for.
            lsRecipes.addAll(model?.list!!)
            // Only real recipes count towards the total; ad placeholders are excluded.
            isLoadmore = model.toTal > lsRecipes.filter { !it.id.isNullOrBlank() && !it.name.isNullOrBlank() }.size
        } catch (e: Exception) {
        }

        // An empty list after a response, including one that failed to parse, shows the no-recipe
        // message.
        if (lsRecipes.isEmpty()) {
            layout_error.visibility = View.VISIBLE
            tvErrorMessage.text = getString(R.string.message_no_recipe_found)
        } else {
            layout_error.visibility = View.GONE
        }
        layoutLoading.visibility = View.GONE
        loadingDialog.visibility = View.GONE
        mRecyclerView.adapter?.notifyDataSetChanged()
    }

    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        layoutLoading.visibility = View.GONE
        loadingDialog.visibility = View.GONE
        // A failed later page keeps the list visible, and is asked for again at the next scroll
        // to the bottom.
        if (!isLoadmore && offset > 0) {
            // Only a later page that failed after being asked for is rolled back. Example: page at
            // offset 20 fails, offset returns to 0 and isLoadmore is true, so the next scroll adds
            // 20 and asks for it again. A failed first page leaves offset at 0.
            offset -= limit
            isLoadmore = true
        }
        // The error view only ever replaces an empty list; once rows are shown, a failure just
        // hides the loading views.
        if (lsRecipes.isEmpty()) {
            layout_error.visibility = View.VISIBLE
            // Only a 404 (no connection) shows its own message.
            if (code == 404) {
                tvErrorMessage.text = errorMessage
            } else {
                tvErrorMessage.text = getString(R.string.message_no_recipe_found)
            }
        } else {
            layout_error.visibility = View.GONE
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.tvBack -> {
                onBackPressed()
            }

            R.id.btnRetry -> {
                // Asks again at the current offset, which is 0 whenever the list is still empty.
                makeApiRequest(ApiClient.getApiService(this).getRecipesOfCategory(cateId, limit, offset), true)
            }
        }
    }
}
