/*
 * Shows recipes of one category in a paged two-column grid, with a row of tags that switch the
 * category and blank entries slipped in at fixed positions for native ads. initUI builds the grid,
 * adapter, scroll paging and tag handling, then fires the first request. makeApiRequest from
 * BaseFragment reports back through startRequest, getResponse and getError. Those callbacks share
 * lsRecipes, offset, isLoadmore, idDinner and lsTag with the listeners. offset must be set before
 * each request is built, since the request reads it.
 */
package com.drarerix.dish.kitchen.fragment

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import co.lujun.androidtagview.TagView

import com.google.gson.Gson
import com.drarerix.dish.kitchen.BaseActivity
import com.drarerix.dish.kitchen.BaseFragment
import com.drarerix.dish.kitchen.MyAppication
import com.drarerix.dish.kitchen.R
import com.drarerix.dish.kitchen.activity.DetailActivity
import com.drarerix.dish.kitchen.adapter.RecipeAdapter
import com.drarerix.dish.kitchen.common.Define
import com.drarerix.dish.kitchen.common.Utils
import com.drarerix.dish.kitchen.custom.CustomAdapterListener
import com.drarerix.dish.kitchen.custom.OnVerticalScrollListener
import com.drarerix.dish.kitchen.model.ListRecipeModel
import com.drarerix.dish.kitchen.model.Recipe
import com.drarerix.dish.kitchen.network.ApiClient

import kotlinx.android.synthetic.main.fragment_dinner.*

class DinnerFragment : BaseFragment() {

    private var rootView: View? = null
    // Holds only the most recently parsed page and is replaced on every response.
    var listRecipesModel: ListRecipeModel? = null
    // Display list handed to RecipeAdapter: real recipes plus inserted Recipe() placeholders, so
    // positions here are grid positions.
    var lsRecipes: ArrayList<Recipe> = arrayListOf()
    // Tag labels, where index 0 is the added "All" label and index i matches lsTag[i - 1].
    var lsTagString: ArrayList<String> = arrayListOf()
    private val limit: Int = 20
    // Start index of the most recently requested page; it moves by limit per page and is reset to
    // 0 on a tag change.
    private var offset: Int = 0
    // True only after a response shows the server total exceeds the real recipes held, and cleared
    // while the next page is in flight.
    private var isLoadmore: Boolean = false
    // Category sent with every request; tag 0 sets it back to this same default.
    var idDinner: String = "36"
    // Filled from the first response whose fillter list is non-empty, and never refreshed after
    // that.
    private var lsTag: ArrayList<Recipe> = arrayListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_dinner, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    // The first request is made only after the adapter and scroll listener are attached, so its
    // callbacks can update them.
    fun initUI() {

        // Resources.getColor with a theme exists from API 23; older devices use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mProgressBar.indeterminateDrawable.setColorFilter(resources.getColor(R.color.text_color2, activity?.theme), PorterDuff.Mode.SRC_IN)
        } else {
            mProgressBar.indeterminateDrawable.setColorFilter(resources.getColor(R.color.text_color2), PorterDuff.Mode.SRC_IN)
        }

        //swipe refresh layout
        mSwipeRefreshLayout.isRefreshing = false
        // Pull-to-refresh is disabled; the code only ever resets isRefreshing to false.
        mSwipeRefreshLayout.isEnabled = false

        mRecyclerView.isNestedScrollingEnabled = false
        var gridLayoutManager = GridLayoutManager(context, 2)

        // Entries of RecipeAdapter.ITEM_VIEW_TYPE take one of the two columns, and any other view
        // type, such as an ad row, spans the full width; with no adapter the lookup also returns
        // 2.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val adapter = mRecyclerView.adapter

                return if (adapter != null && adapter.getItemViewType(position) == RecipeAdapter.ITEM_VIEW_TYPE) {
                    1 // Item occupies one column span.
                } else {
                    2 // Occupy entire width row (two columns span).
                }
            }
        }
        mRecyclerView.layoutManager = gridLayoutManager
        val listener = object : CustomAdapterListener {

            // The detail screen opens only from onAdClosed, so it waits for the interstitial to
            // finish; with no app instance the safe call does nothing.
            override fun clickItem(position: Int) {
                MyAppication.instance?.showInterstialAd(object : MyAppication.AdCloseListener {
                    override fun onAdClosed() {
                        val intent = Intent(activity, DetailActivity::class.java)
                        // position indexes lsRecipes including placeholders, so it is read against
                        // the list as it stands when the ad closes.
                        intent.putExtra(Define.RECIPE_DETAIL_ID_TAG, lsRecipes[position]?.id)
                        startActivity(intent)
                    }

                    override fun onShowAd() {

                    }
                })

            }
        }
        mRecyclerView.adapter = RecipeAdapter(activity as BaseActivity, lsRecipes, listener)
        mRecyclerView.addOnScrollListener(object : OnVerticalScrollListener() {
            override fun onScrolledToBottom() {
                super.onScrolledToBottom()

                Utils.Log("addOnScrollListener : " + isLoadmore)
                // offset is advanced before the request, and isLoadmore stays off until its page
                // arrives, so each page is asked for once; getError undoes both for a failed page.
                if (isLoadmore) {
                    isLoadmore = false
                    offset += limit
                    makeApiRequest(ApiClient
                            .getApiService(activity as BaseActivity)
                            .getRecipesOfCategory(idDinner, limit, offset), false)
                    // The bottom loader is hidden again by getResponse or getError.
                    layoutLoading.visibility = View.VISIBLE
                }
            }
        })

        //make api request
        makeApiRequest(ApiClient
                .getApiService(activity as BaseActivity)
                .getRecipesOfCategory(idDinner, limit, offset), true)

        // Retry repeats the request with the current idDinner and offset, so after a rollback in
        // getError it asks for the same page.
        btnRetry.setOnClickListener(this)

        tagcontainerLayout.setOnTagClickListener(object : TagView.OnTagClickListener {
            override fun onSelectedTagDrag(position: Int, text: String) {

            }

            // Exactly one tag stays selected. Tapping position 3 selects it, deselects the others
            // and loads lsTag[2].id.
            override fun onTagClick(position: Int, text: String) {

                for (index in lsTagString.indices) {
                    if (index == position) {
                        tagcontainerLayout.selectTagView(position)
                    } else {
                        tagcontainerLayout.deselectTagView(index)
                    }
                }

                if (position == 0) {
                    idDinner = "36"
                } else {
                    idDinner = lsTag[position - 1].id!!
                }
                // The list is emptied and offset reset before the new request, so the first page
                // of the new category is not appended after old results.
                lsRecipes.clear()
                mRecyclerView.adapter?.notifyDataSetChanged()

                offset = 0
                makeApiRequest(ApiClient
                        .getApiService(activity as BaseActivity)
                        .getRecipesOfCategory(idDinner, limit, offset), true)
            }

            override fun onTagCrossClick(position: Int) {

            }

            override fun onTagLongClick(position: Int, text: String) {

            }
        })
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        // This is the full-screen loader, not the bottom one that paging shows.
        loadingDialog.visibility = View.VISIBLE
    }

    override fun getResponse(url: String, data: String) {
        super.getResponse(url, data)

        // Any failure in here, such as bad JSON or a null list, is swallowed, and the visibility
        // updates after the block still run.
        try {

            listRecipesModel = Gson().fromJson(data, ListRecipeModel::class.java)
            lsRecipes.addAll(listRecipesModel?.list!!)

            // Each of the five blocks puts a placeholder at 4, 15, 26, 37 or 48, but only if
            // enough native ads exist, the list reaches past that index and the entry already
            // there has both an id and a name. Example: a first page of 20 fills 4 (size 21), then
            // 15 (size 22). A second page brings it to 42; slots 4 and 15 are skipped if their
            // placeholders lack an id or name, then 26 and 37 are filled.
            if (MyAppication.instance?.initAds!!) {
                if (MyAppication.instance?.mNativeAds != null) {
                    val indexAd = 0
                    val indexCurrentAd = indexAd + 4
                    if (MyAppication.instance?.mNativeAds?.size!! >= 1 && lsRecipes.size > indexCurrentAd) {
                        if (!lsRecipes[indexCurrentAd].id.isNullOrBlank() && !lsRecipes[indexCurrentAd].name.isNullOrBlank()) {
                            lsRecipes.add(indexCurrentAd, Recipe())
                        }
                    }
                }
            }

            if (MyAppication.instance?.initAds!!) {
                if (MyAppication.instance?.mNativeAds != null) {
                    val indexAd = 1
                    val indexCurrentAd = indexAd + 14
                    if (MyAppication.instance?.mNativeAds?.size!! >= 2 && lsRecipes.size > indexCurrentAd) {
                        if (!lsRecipes[indexCurrentAd].id.isNullOrBlank() && !lsRecipes[indexCurrentAd].name.isNullOrBlank()) {
                            lsRecipes.add(indexCurrentAd, Recipe())
                        }
                    }
                }
            }

            if (MyAppication.instance?.initAds!!) {
                if (MyAppication.instance?.mNativeAds != null) {
                    val indexAd = 2
                    val indexCurrentAd = indexAd + 24
                    if (MyAppication.instance?.mNativeAds?.size!! >= 3 && lsRecipes.size > indexCurrentAd) {
                        if (!lsRecipes[indexCurrentAd].id.isNullOrBlank() && !lsRecipes[indexCurrentAd].name.isNullOrBlank()) {
                            lsRecipes.add(indexCurrentAd, Recipe())
                        }
                    }
                }
            }

            if (MyAppication.instance?.initAds!!) {
                if (MyAppication.instance?.mNativeAds != null) {
                    val indexAd = 3
                    val indexCurrentAd = indexAd + 34
                    if (MyAppication.instance?.mNativeAds?.size!! >= 4 && lsRecipes.size > indexCurrentAd) {
                        if (!lsRecipes[indexCurrentAd].id.isNullOrBlank() && !lsRecipes[indexCurrentAd].name.isNullOrBlank()) {
                            lsRecipes.add(indexCurrentAd, Recipe())
                        }
                    }
                }
            }

            if (MyAppication.instance?.initAds!!) {
                if (MyAppication.instance?.mNativeAds != null) {
                    val indexAd = 4
                    val indexCurrentAd = indexAd + 44
                    if (MyAppication.instance?.mNativeAds?.size!! >= 5 && lsRecipes.size > indexCurrentAd) {
                        if (!lsRecipes[indexCurrentAd].id.isNullOrBlank() && !lsRecipes[indexCurrentAd].name.isNullOrBlank()) {
                            lsRecipes.add(indexCurrentAd, Recipe())
                        }
                    }
                }
            }


            // Only entries with both id and name are counted, so placeholders do not hide
            // remaining pages. With toTal 45 and 40 real recipes, paging stays on; at 45 it stops.
            isLoadmore = listRecipesModel?.toTal!! > lsRecipes.filter { !it.id.isNullOrBlank() && !it.name.isNullOrBlank() }.size
            Utils.Log("isLoadmore : " + listRecipesModel?.toTal + " - " + lsRecipes.size)
            //update view
            mRecyclerView.adapter?.notifyDataSetChanged()

            // Tags are built once, so later pages and other categories never rebuild the tag row.
            if (lsTag.isEmpty()) {
                lsTag.clear()
                listRecipesModel?.fillter?.let { lsTag.addAll(it) }

                if (lsTag.isNotEmpty()) {
                    lsTagString.add("  All  ")
                    lsTagString.addAll(lsTag.map {
                        // Category words are stripped and HTML entities decoded;
                        // FROM_HTML_MODE_LEGACY needs API 24, and older devices use the deprecated
                        // overload.
                        var name = it.name?.replace("Recipes", "")?.replace("Dinners", "")?.replace("Dinner", "")?.trim()
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Html.fromHtml(name, Html.FROM_HTML_MODE_LEGACY).toString()
                        } else {
                            Html.fromHtml(name).toString()
                        }
                    })
                    // "All" is selected after setting tags to match the default idDinner loaded
                    // first.
                    tagcontainerLayout.setTags(lsTagString)

                    //selectTagView
                    tagcontainerLayout.selectTagView(0)
                }

            }

        } catch (e: Exception) {
        }

        // Reached even after an exception, so an empty result always shows the no-recipe message
        // instead of a blank grid.
        if (lsRecipes.isEmpty()) {
            layout_error.visibility = View.VISIBLE
            tvErrorMessage.text = getString(R.string.message_no_recipe_found)
        } else {
            layout_error.visibility = View.GONE
        }
        layoutLoading.visibility = View.GONE
        loadingDialog.visibility = View.GONE
        mRecyclerView.adapter?.notifyDataSetChanged()
        mSwipeRefreshLayout.isRefreshing = false
    }

    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)

        layoutLoading.visibility = View.GONE
        // Both loaders are hidden because the failed request may be a first page or a later page.
        loadingDialog.visibility = View.GONE
        // A failed later page is asked for again at the next scroll to the bottom.
        if (!isLoadmore && offset > 0) {
            offset -= limit
            isLoadmore = true
        }

        // The error layout appears only when nothing is shown; a 404 shows the server's message
        // and any other code the generic one.
        if (lsRecipes.isEmpty()) {
            layout_error.visibility = View.VISIBLE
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

        // Only the retry button is handled here; other clicks go to BaseFragment.
        if (view.id == R.id.btnRetry) {
            makeApiRequest(ApiClient
                    .getApiService(activity as BaseActivity)
                    .getRecipesOfCategory(idDinner, limit, offset), true)
        }
    }


    companion object {
        /**
         * Takes no arguments; the category comes from idDinner's default and tag clicks.
         */
        fun newInstance(): DinnerFragment {
            return DinnerFragment()
        }
    }
}
