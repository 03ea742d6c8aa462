/*
 * Searches recipes by name, 20 at a time, and shows them in a two-column grid that grows as the
 * user scrolls. A search from the keyboard clears the list and asks for the first page. Later
 * pages come from scrolling to the bottom while isLoadmore is set. getResponse adds each page to
 * lsRecipes, fills fixed slots with empty Recipe entries when native ads are loaded, and works out
 * whether more pages remain. getError moves the offset back so the failed page can be asked for
 * again.
 */
package com.drarerix.dish.kitchen.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.google.gson.Gson
import com.drarerix.dish.kitchen.BaseActivity
import com.drarerix.dish.kitchen.MyAppication
import com.drarerix.dish.kitchen.R
import com.drarerix.dish.kitchen.adapter.RecipeAdapter
import com.drarerix.dish.kitchen.common.Define
import com.drarerix.dish.kitchen.common.Utils
import com.drarerix.dish.kitchen.custom.CustomAdapterListener
import com.drarerix.dish.kitchen.custom.OnVerticalScrollListener
import com.drarerix.dish.kitchen.model.ListRecipeModel
import com.drarerix.dish.kitchen.model.Recipe
import com.drarerix.dish.kitchen.network.ApiClient

import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity() {

    // True only after a page shows that the server total is larger than the number of real recipes
    // held.
    private var isLoadmore:Boolean = false
    private var offset:Int = 0
    // The adapter is given this same list instance, and every change is made in place and followed
    // by notifyDataSetChanged, so the list must not be reassigned.
    var lsRecipes = arrayListOf<Recipe>()
    private val limit: Int = 20
    // Holds the trimmed text of the last submitted search; later pages and retry use it rather
    // than whatever is in the field now.
    private var keySearch: String = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        initUI()
    }

    private fun initUI() {
        tvBack.setOnClickListener {
            onBackPressed()
        }

        // Empties keySearch as well, so a later scroll load or retry searches with an empty key
        // until a new search is submitted.
        imvClearText.setOnClickListener {
            keySearch = ""
            edtInputSearch.setText("")
        }

        ViewCompat.setNestedScrollingEnabled(mRecyclerView, false)

        val gridLayoutManager = androidx.recyclerview.widget.GridLayoutManager(this, 2)
        // In a two-span grid, rows of the adapter's item type take one span each, so two recipes
        // share a row; any other view type, or any row while no adapter is set, takes the full
        // width.
        gridLayoutManager.spanSizeLookup = object : androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val adapter = mRecyclerView.adapter
                if (adapter != null && adapter.getItemViewType(position) == RecipeAdapter.ITEM_VIEW_TYPE) {
                    return 1
                }
                return 2
            }
        }

        mRecyclerView.layoutManager = gridLayoutManager
        mRecyclerView.adapter = RecipeAdapter(this@SearchActivity, lsRecipes, object : CustomAdapterListener {
            override fun clickItem(position: Int) {
                // The detail screen opens only from onAdClosed, so a click does nothing visible
                // until the interstitial flow reports that it has closed.
                MyAppication.instance?.showInterstialAd(object: MyAppication.AdCloseListener{
                    override fun onAdClosed() {
                        val intent = Intent(this@SearchActivity, DetailActivity::class.java)
                        intent.putExtra(Define.RECIPE_DETAIL_ID_TAG, lsRecipes[position]?.id)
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

                Utils.Log("addOnScrollListener : $isLoadmore")

                if(isLoadmore) {
                    // The offset counts server items only, so the second page requests offset 20
                    // and the third requests 40. Placeholders in lsRecipes never move it. Load-more
                    // stays off until the page arrives, so each page is asked for once.
                    isLoadmore = false
                    offset += limit
                    makeApiRequest(ApiClient.getApiService(this@SearchActivity).searchRecipesByName(keySearch, limit, offset), false)
                    layoutLoading.visibility = View.VISIBLE
                }
            }
        })

        // Only shows or hides the clear button; typing never starts a search.
        edtInputSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                if(s.isEmpty()) {
                    imvClearText.visibility = View.INVISIBLE
                } else {
                    imvClearText.visibility = View.VISIBLE
                }
            }
        })

        edtInputSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Returning false for other actions leaves them to the default editor handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    offset = 0
                    // The list is emptied before the request so that a new search starts from the
                    // first page, with no items left from the previous key.
                    lsRecipes.clear()
                    mRecyclerView?.adapter?.notifyDataSetChanged()
                    this@SearchActivity.keySearch = this@SearchActivity.edtInputSearch.text.toString().trim()
                    makeApiRequest(ApiClient.getApiService(this@SearchActivity).searchRecipesByName(keySearch, limit, offset), true)
                    hideVK()
                    return true
                }

                return false
            }
        })

        // The retry button is sent through onClick below, which repeats the request with the
        // current keySearch and offset.
        btnRetry.setOnClickListener(this)
    }

    // The full-screen loading view stays up until getResponse or getError hides it.
    override fun startRequest(url: String) {
        super.startRequest(url)
        loadingDialog.visibility = View.VISIBLE
    }

    override fun getResponse(url: String, data: String) {
        super.getResponse(url, data)

        try {
            // Bad JSON, a null list or a null total throws into the empty catch, and the finally
            // block still updates the views.
            val model = Gson().fromJson(data, ListRecipeModel::class.java)
            lsRecipes.addAll(model?.list!!)

            // ADMOB
            if (MyAppication.instance?.initAds!!) {
                // The five slots 4, 15, 26, 37 and 48 are eleven apart, so ten real recipes sit
                // between placeholders, and slot n needs at least n native ads loaded. The checks
                // run after every page. For example, a first page of 20 with two ads gets a
                // placeholder at 4, then one at 15, giving 22 items. A second page brings this to
                // 42, then placeholders at 26 and 37 give 44. Slot 48 is then skipped. A slot is
                // only filled when its item has both an id and a name.
                if(MyAppication.instance?.mNativeAds != null && MyAppication.instance?.mNativeAds?.size!! >= 1 && lsRecipes.size > 4) {
                    if (!(lsRecipes[4].id.isNullOrBlank() || lsRecipes[4].name.isNullOrBlank())) {
                        lsRecipes.add(4, Recipe())
                    }
                }
            }

            // ADMOB
            if (MyAppication.instance?.initAds!!) {
                if(MyAppication.instance?.mNativeAds != null && MyAppication.instance?.mNativeAds?.size!! >= 2 && lsRecipes.size > 15) {
                    if (!(lsRecipes[15].id.isNullOrBlank() || lsRecipes[15].name.isNullOrBlank())) {
                        lsRecipes.add(15, Recipe())
                    }
                }
            }

            // ADMOB
            if (MyAppication.instance?.initAds!!) {
                if(MyAppication.instance?.mNativeAds != null && MyAppication.instance?.mNativeAds?.size!! >= 3 && lsRecipes.size > 26) {
                    if (!(lsRecipes[26].id.isNullOrBlank() || lsRecipes[26].name.isNullOrBlank())) {
                        lsRecipes.add(26, Recipe())
                    }
                }
            }

            // ADMOB
            if (MyAppication.instance?.initAds!!) {
                if(MyAppication.instance?.mNativeAds != null && MyAppication.instance?.mNativeAds?.size!! >= 4 && lsRecipes.size > 37) {
                    if (!(lsRecipes[37].id.isNullOrBlank() || lsRecipes[37].name.isNullOrBlank())) {
                        lsRecipes.add(37, Recipe())
                    }
                }
            }

            // ADMOB
            if (MyAppication.instance?.initAds!!) {
                if(MyAppication.instance?.mNativeAds != null && MyAppication.instance?.mNativeAds?.size!! >= 5 && lsRecipes.size > 48) {
                    if (!(lsRecipes[48].id.isNullOrBlank() || lsRecipes[48].name.isNullOrBlank())) {
                        lsRecipes.add(48, Recipe())
                    }
                }
            }

            // A null total throws into the catch, which leaves isLoadmore as the scroll or the
            // previous page left it.
            val total = model.toTal!!

            // Only real recipes count towards the total; ad placeholders are excluded
            isLoadmore = total > lsRecipes.filter { !it.id.isNullOrBlank() && !it.name.isNullOrBlank() }.size

            mRecyclerView.adapter?.notifyDataSetChanged()
        } catch (ex: Exception) {
        } finally {
            // Runs even after a parse failure, so an empty list always shows the no-recipe
            // message.
            if(lsRecipes.isEmpty()) {
                layout_error.visibility = View.VISIBLE
                tvErrorMessage.text = getString(R.string.message_no_recipe_found)
            } else {
                layout_error.visibility = View.GONE
            }

            // Both loading views are hidden because the first page shows loadingDialog and later
            // pages show layoutLoading.
            layoutLoading.visibility = View.GONE
            loadingDialog.visibility = View.GONE
            mRecyclerView.adapter?.notifyDataSetChanged()
        }
    }

    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        layoutLoading.visibility = View.GONE
        loadingDialog.visibility = View.GONE
        // A failed later page is asked for again at the next scroll to the bottom.
        if(!isLoadmore && offset > 0) {
            offset -= limit
            isLoadmore = true
        }

        // The error layout appears only when nothing is listed; a failed later page keeps the
        // recipes already shown.
        if(lsRecipes.isEmpty()) {
            layout_error.visibility = View.VISIBLE
            // A 404 shows the server's own message; any other code shows the generic no-recipe
            // text.
            if(code == 404) {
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
        when(view.id) {
            R.id.tvBack -> {
                onBackPressed()
            }

            R.id.btnRetry -> {
                // Repeats the last request at the current offset, so after getError has rolled it
                // back, the failed page is asked for again.
                makeApiRequest(ApiClient.getApiService(this).searchRecipesByName(keySearch, limit, offset), true)
            }
        }
    }
}
