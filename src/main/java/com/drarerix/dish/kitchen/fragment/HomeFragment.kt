/*
 * Builds the home screen from one API response into three lists: a two-column recipe grid with
 * native-ad placeholders, a horizontal recommended row and a horizontal tag row. initUI runs from
 * onViewCreated, wraps the fragment's own ArrayLists in adapters, then starts the home request;
 * the overridden startRequest, getResponse and getError hooks then change those same lists and
 * switch the loading and error views. Recipe clicks wait for an interstitial ad to close before
 * opening the detail screen, while tag clicks open the recipe list straight away. addNativeAds
 * runs from both getResponse and setUserVisibleHint, and each path checks for existing
 * placeholders before inserting.
 */
package com.drarerix.dish.kitchen.fragment

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.drarerix.dish.kitchen.BaseActivity
import com.drarerix.dish.kitchen.BaseFragment
import com.drarerix.dish.kitchen.MyAppication
import com.drarerix.dish.kitchen.R
import com.drarerix.dish.kitchen.activity.DetailActivity
import com.drarerix.dish.kitchen.activity.RecipesActivity
import com.drarerix.dish.kitchen.activity.SearchActivity
import com.drarerix.dish.kitchen.adapter.RecipeAdapter
import com.drarerix.dish.kitchen.adapter.RecipeRecommendAdapter
import com.drarerix.dish.kitchen.adapter.TagAdapter
import com.drarerix.dish.kitchen.common.Define
import com.drarerix.dish.kitchen.custom.CustomAdapterListener
import com.drarerix.dish.kitchen.model.HomeResultModel
import com.drarerix.dish.kitchen.model.Recipe
import com.drarerix.dish.kitchen.network.ApiClient

import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseFragment() {
    private var rootView: View? = null
    // Each adapter keeps a reference to its list, so the lists are cleared and refilled in place,
    // never reassigned, for the adapters to see new data.
    private var lsRecipes = ArrayList<Recipe>()
    private var lsRecipesRecommend = ArrayList<Recipe>()
    // Tags are held as Recipe objects, and only their name and id are read here.
    private var lsTag = ArrayList<Recipe>()
    var tagAdapter: TagAdapter? = null
    var recommendAdapter: RecipeRecommendAdapter? = null
    var homeAdapter: RecipeAdapter? = null

    companion object {
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_home, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    fun initUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val drawable = mProgressBar.getIndeterminateDrawable()
            drawable.setColorFilter(resources.getColor(R.color.text_color2, activity?.theme), PorterDuff.Mode.SRC_IN)
        } else {
            mProgressBar.indeterminateDrawable.setColorFilter(resources.getColor(R.color.text_color2), PorterDuff.Mode.SRC_IN)
        }
        homeAdapter = RecipeAdapter(activity as BaseActivity, lsRecipes, object : CustomAdapterListener {
            override fun clickItem(position: Int) {
                MyAppication.instance?.showInterstialAd(object : MyAppication.AdCloseListener {
                    override fun onAdClosed() {
                        val intent = Intent(activity, DetailActivity::class.java)
                        // The position indexes lsRecipes including ad placeholders. Navigation
                        // waits for the interstitial to close, and if instance is null
                        // the click does nothing.
                        intent.putExtra(Define.RECIPE_DETAIL_ID_TAG, lsRecipes[position]?.id)
                        startActivity(intent)
                    }

                    override fun onShowAd() {

                    }
                })

            }
        })
        // The recommended cards are two thirds of the screen width, for example 1080 px gives 720f
        // and then 720. This throws if the fragment has no activity.
        val width = (activity?.resources?.displayMetrics?.widthPixels ?: throw NullPointerException()) * 2f / 3f
        recommendAdapter = RecipeRecommendAdapter(activity as BaseActivity, width.toInt(), lsRecipesRecommend, object : CustomAdapterListener {
            override fun clickItem(position: Int) {
                MyAppication.instance?.showInterstialAd(object : MyAppication.AdCloseListener {
                    override fun onAdClosed() {
                        val intent = Intent(activity, DetailActivity::class.java)
                        intent.putExtra(Define.RECIPE_DETAIL_ID_TAG, lsRecipesRecommend[position]?.id)
                        startActivity(intent)
                    }

                    override fun onShowAd() {

                    }
                })

            }
        })
        tagAdapter = TagAdapter(activity as BaseActivity, lsTag, object : CustomAdapterListener {
            override fun clickItem(position: Int) {
                // Tag clicks skip the interstitial, unlike the two recipe adapters above.
                val intent = Intent(activity, RecipesActivity::class.java)
                intent.putExtra(Define.RECIPE_CATE_NAME, lsTag[position]?.name)
                intent.putExtra(Define.RECIPE_CATE_ID, lsTag[position]?.id)
                startActivity(intent)
            }
        })
        // Nested scrolling is turned off on all three lists, presumably because they sit inside
        // one outer scrolling layout.
        mRecyclerViewRecommend.layoutManager = LinearLayoutManager(activity as BaseActivity, LinearLayoutManager.HORIZONTAL, false)
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewRecommend, false)
        mRecyclerViewRecommend.adapter = recommendAdapter

        mRecyclerViewTag.layoutManager = LinearLayoutManager(activity as BaseActivity, LinearLayoutManager.HORIZONTAL, false)
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewTag, false)
        mRecyclerViewTag.adapter = tagAdapter

        val mLayoutManager = GridLayoutManager(context, 2)
        // Items of RecipeAdapter.ITEM_VIEW_TYPE take one of the two columns, and any other view
        // type spans both. The lookup asks the adapter attached at measure time, so it is read
        // lazily instead of through homeAdapter.
        mLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {

                if (mRecyclerView.adapter != null && mRecyclerView.adapter?.getItemViewType(position) == RecipeAdapter.ITEM_VIEW_TYPE) {
                    return 1
                }
                return 2
            }
        }
        mRecyclerView.layoutManager = mLayoutManager
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, false)
        mRecyclerView.adapter = homeAdapter

        // The request is sent only after all adapters are attached, so the response can refresh
        // them safely.
        makeApiRequest(ApiClient.getApiService(activity as BaseActivity).getHomePage(), true)
        btnRetry.setOnClickListener(this)
        imvSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(activity, SearchActivity::class.java))
            }

        })
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        // The overlay stays visible until getResponse or getError hides it.
        loadingDialog.visibility = View.VISIBLE
    }

    override fun getResponse(url: String, data: String) {
        super.getResponse(url, data)
        try {
            // Any exception in this block is swallowed, including a parse failure or a missing
            // application instance. The code then still falls through to the visibility updates
            // below, which decide the screen from whatever the lists hold.
            val result = Gson().fromJson<HomeResultModel>(data, HomeResultModel::class.java)
            result.mostPopular?.let {
                // Each successful request replaces what is listed.
                lsRecipes.clear()
                lsRecipes.addAll(it)
                addNativeAds()
            }
            // The recommended row is filled from recipeTags, and the tag row from tags.
            result.recipeTags?.let {
                lsRecipesRecommend.clear()
                lsRecipesRecommend.addAll(it)
            }

            result.tags?.let {
                lsTag.clear()
                lsTag.addAll(it)
            }
            mRecyclerView.adapter?.notifyDataSetChanged()
            mRecyclerViewRecommend.adapter?.notifyDataSetChanged()
            mRecyclerViewTag.adapter?.notifyDataSetChanged()
            // When the app-level tuDong flag is true, every successful load with at least one tag
            // opens RecipesActivity for the first tag at once. If instance is null the throw is
            // caught below, after the lists have already been refreshed.
            val tuDong = MyAppication.instance?.tuDong ?: throw NullPointerException()
            if (tuDong && lsTag.isNotEmpty()) {
                val intent = Intent(activity, RecipesActivity::class.java)
                intent.putExtra(Define.RECIPE_CATE_NAME, lsTag[0].name)
                intent.putExtra(Define.RECIPE_CATE_ID, lsTag[0]?.id)
                startActivity(intent)
            }
        } catch (e: Exception) {

        }

        // The error panel depends only on the grid, so it shows even when the recommended and tag
        // rows loaded.
        if (lsRecipes.isEmpty()) {
            layout_error.visibility = View.VISIBLE
            tvErrorMessage.text = getString(R.string.message_no_recipe_found)
        } else {
            layout_error.visibility = View.GONE
        }
        layoutLoading.visibility = View.GONE
        loadingDialog.visibility = View.GONE
        tvFeatureTitle.visibility = View.VISIBLE
    }

    // Inserts empty Recipe placeholders for native ads at fixed positions, one per loaded ad
    private fun addNativeAds() {
        val initAds = MyAppication.instance?.initAds ?: throw NullPointerException()
        val mNativeAds = MyAppication.instance?.mNativeAds
        val nativeAdIndex = 4
        if (initAds && mNativeAds != null && (MyAppication.instance?.mNativeAds?.size
                        ?: throw NullPointerException()) >= 1 && lsRecipes.size > nativeAdIndex) {
            if (!lsRecipes[nativeAdIndex].id.isNullOrBlank() && !lsRecipes[nativeAdIndex].name.isNullOrBlank()) {
                lsRecipes.add(nativeAdIndex, Recipe())
            }
        }
        val initAds2 = MyAppication.instance?.initAds ?: throw NullPointerException()
        val mNativeAds2 = MyAppication.instance?.mNativeAds
        val nativeAdIndex2 = 15
        if (initAds2 && mNativeAds2 != null && (MyAppication.instance?.mNativeAds?.size
                        ?: throw NullPointerException()) >= 2 && lsRecipes.size > nativeAdIndex2) {
            if (!lsRecipes[nativeAdIndex2].id.isNullOrBlank() && !lsRecipes[nativeAdIndex2].name.isNullOrBlank()) {
                lsRecipes.add(nativeAdIndex2, Recipe())
            }
        }
        val initAds3 = MyAppication.instance?.initAds ?: throw NullPointerException()
        val mNativeAds3 = MyAppication.instance?.mNativeAds
        val nativeAdIndex3 = 26
        if (initAds3 && mNativeAds3 != null && (MyAppication.instance?.mNativeAds?.size
                        ?: throw NullPointerException()) >= 3 && lsRecipes.size > nativeAdIndex3) {
            if (!lsRecipes[nativeAdIndex3].id.isNullOrBlank() && !lsRecipes[nativeAdIndex3].name.isNullOrBlank()) {
                lsRecipes.add(nativeAdIndex3, Recipe())
            }
        }
        val initAds4 = MyAppication.instance?.initAds ?: throw NullPointerException()
        val mNativeAds4 = MyAppication.instance?.mNativeAds
        val nativeAdIndex4 = 37
        if (initAds4 && mNativeAds4 != null && (MyAppication.instance?.mNativeAds?.size
                        ?: throw NullPointerException()) >= 4 && lsRecipes.size > nativeAdIndex4) {
            if (!lsRecipes[nativeAdIndex4].id.isNullOrBlank() && !lsRecipes[nativeAdIndex4].name.isNullOrBlank()) {
                lsRecipes.add(nativeAdIndex4, Recipe())
            }
        }
        val initAds5 = MyAppication.instance?.initAds ?: throw NullPointerException()
        val mNativeAds5 = MyAppication.instance?.mNativeAds
        val nativeAdIndex5 = 48
        if (initAds5 && mNativeAds5 != null && (MyAppication.instance?.mNativeAds?.size
                        ?: throw NullPointerException()) >= 5 && lsRecipes.size > nativeAdIndex5) {
            if (!lsRecipes[nativeAdIndex5].id.isNullOrBlank() && !lsRecipes[nativeAdIndex5].name.isNullOrBlank()) {
                lsRecipes.add(nativeAdIndex5, Recipe())
            }
        }
    }

    // Loading views are hidden on every error, but the error panel appears only when the grid has
    // nothing to show, so a failed retry keeps earlier results on screen.
    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        layoutLoading.visibility = View.GONE
        loadingDialog.visibility = View.GONE
        if (lsRecipes.isEmpty()) {
            layout_error.visibility = View.VISIBLE
            // Only a 404 shows the server's message, and every other code shows the generic
            // no-recipe text.
            if (code == 404) {
                tvErrorMessage.text = errorMessage
            } else {
                tvErrorMessage.text = getString(R.string.message_no_recipe_found)
            }

        } else {
            layout_error.visibility = View.GONE
        }
        // The feature title is hidden on any error, even when old recipes remain visible.
        tvFeatureTitle.visibility = View.GONE
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.btnRetry -> {
                // Retry repeats the same request as initUI, and the lists are replaced only if it
                // succeeds.
                makeApiRequest(ApiClient.getApiService(activity as BaseActivity).getHomePage(), true)
            }
        }
    }

    // The check runs whether the page is becoming visible or hidden, so native ads that finished
    // loading after the first response can be placed here. Before any data arrives the list is
    // empty and addNativeAds inserts nothing, because every slot needs a longer list. A missing
    // application instance throws here uncaught.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // No ad placeholder in the list yet
        if (lsRecipes.firstOrNull { it.id.isNullOrEmpty() && it.name.isNullOrEmpty() } == null) {
            addNativeAds()
            homeAdapter?.notifyDataSetChanged()
        }
    }
}
