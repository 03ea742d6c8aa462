/*
 * Loads the recipe category tree from the API and shows it as a sectioned list, with one section
 * per top-level category, plus a search box that suggests their child categories. Choosing a child
 * in either place opens RecipesActivity with that child's name and id. initUI builds the adapters
 * and sends the first request, and the retry button sends it again. The reply comes back through
 * startRequest, then getResponse or getError, which fill the adapters and switch the loading and
 * error layouts. listSearchKey is shared by the parse step and the search adapter.
 */
package com.drarerix.dish.kitchen.fragment

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.drarerix.dish.kitchen.BaseActivity
import com.drarerix.dish.kitchen.BaseFragment
import com.drarerix.dish.kitchen.R
import com.drarerix.dish.kitchen.activity.RecipesActivity
import com.drarerix.dish.kitchen.adapter.CategorySectionAdapter
import com.drarerix.dish.kitchen.adapter.CustomArrayAdapter
import com.drarerix.dish.kitchen.common.Define
import com.drarerix.dish.kitchen.model.Category
import com.drarerix.dish.kitchen.network.ApiClient

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

import kotlinx.android.synthetic.main.fragment_recipes_tab.*

import java.lang.reflect.Type

class RecipesTabFragment : BaseFragment() {
    private var rootView: View? = null
    var adapterSearch: CustomArrayAdapter? = null
    private var sectionAdapter: SectionedRecyclerViewAdapter? = null
    /**
     * Child categories from the latest response, refilled in getResponse and given to
     * adapterSearch as its suggestion data.
     */
    var listSearchKey = ArrayList<Category>()
    companion object {
        fun newInstance(): RecipesTabFragment {
            return RecipesTabFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_recipes_tab, container, false)
        return rootView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initUI runs here because the synthetic view references it uses need the inflated view.
        initUI()
    }

    fun initUI() {
        // getColor with a Theme argument exists only from API 23 (M), so older devices use the
        // single-argument form.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mProgressBar.indeterminateDrawable.setColorFilter(resources.getColor(R.color.text_color2, activity?.theme), PorterDuff.Mode.SRC_IN);
        } else{
            mProgressBar.indeterminateDrawable.setColorFilter(resources.getColor(R.color.text_color2), PorterDuff.Mode.SRC_IN);
        }
        // Swipe-to-refresh is turned off, so data reloads only through the initial request and the
        // retry button.
        mSwipeRefreshLayout.isRefreshing = false
        mSwipeRefreshLayout.isEnabled = false
        sectionAdapter = SectionedRecyclerViewAdapter()
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, false);
        mRecyclerView.adapter = sectionAdapter
        adapterSearch = CustomArrayAdapter(activity, R.layout.row_category_item, listSearchKey)
        // A threshold of 1 shows suggestions after the first typed character.
        edtSearch.threshold = 1
        edtSearch.setAdapter(adapterSearch)
        edtSearch.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // If getItem returns null, both extras are put as null.
                val item = adapterSearch?.getItem(position)
                val intent = Intent(activity, RecipesActivity::class.java)
                intent.putExtra(Define.RECIPE_CATE_NAME, item?.name)
                intent.putExtra(Define.RECIPE_CATE_ID, item?.id)
                startActivity(intent)
                // The box is cleared after launching, so it is empty when the user returns.
                edtSearch.setText("")
            }
        }

        // This runs on every initUI call, so each new view sends its own request, and the result
        // arrives in getResponse or getError.
        makeApiRequest(ApiClient.getApiService(activity as BaseActivity).getListCategory(), true)
        //Button Retry
        requireView().findViewById<Button>(R.id.btnRetry).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        // Only btnRetry is handled here, and other ids get only the super call.
        when(view.id) {
            R.id.btnRetry -> {
                makeApiRequest(ApiClient.getApiService(activity as BaseActivity).getListCategory(), true)
            }
        }
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        // The loading view shown here is hidden again in both getResponse and getError.
        loadingDialog.visibility = View.VISIBLE

    }

    override fun getResponse(url: String, data: String) {
        super.getResponse(url, data)
        try {
            // A TypeToken keeps the generic ArrayList<Category> type, which the erased class alone
            // cannot give Gson.
            val type: Type = object : TypeToken<ArrayList<Category>?>() {}.type
            var list = Gson().fromJson<ArrayList<Category>>(data, type)
            // Malformed JSON, or a body that parses to null, throws here and ends in the catch
            // below, which shows the error layout.
            // The suggestions are built anew from each response, so none is listed twice.
            listSearchKey.clear()
            for (category in list) {
                // Each listener captures its own category, so position indexes that section's
                // children. For example, position 2 in a section opens category.children[2].
                sectionAdapter?.addSection(CategorySectionAdapter(activity as BaseActivity, category, object : CategorySectionAdapter.CategorySectionAdapterListener {
                    override fun clickCheckItem(position: Int) {
                        val intent = Intent(activity, RecipesActivity::class.java)
                        intent.putExtra(Define.RECIPE_CATE_NAME, category.children?.get(position)?.name)
                        intent.putExtra(Define.RECIPE_CATE_ID, category.children?.get(position)?.id)
                        startActivity(intent)
                    }

                    // Header taps are ignored.
                    override fun clickHeader() {
                    }
                }))
                listSearchKey.addAll(category.children)
            }
            sectionAdapter?.notifyDataSetChanged()
            adapterSearch?.notifyDataSetChanged()
            // An empty array parses fine but shows the same error message as a failed parse.
            if (list.isEmpty()) {
                requireView().findViewById<RelativeLayout>(R.id.layout_error).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvErrorMessage).text = getString(R.string.message_get_category_error)
            } else {
                requireView().findViewById<RelativeLayout>(R.id.layout_error).visibility = View.GONE
            }
        } catch (e: Exception) {
            requireView().findViewById<RelativeLayout>(R.id.layout_error).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvErrorMessage).text = getString(R.string.message_get_category_error)
        }
        // These steps run after both the success path and the catch path, so the loading views
        // never stay visible after a reply.
        layoutLoading.visibility = View.GONE
        loadingDialog.visibility = View.GONE
        mRecyclerView.adapter?.notifyDataSetChanged()
        mSwipeRefreshLayout.isRefreshing = false
    }

    /**
     * A transport or server failure ends here. Unlike getResponse, it does not touch the adapters,
     * so sections loaded earlier stay on screen under the error layout.
     */
    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        layoutLoading.visibility = View.GONE
        loadingDialog.visibility = View.GONE
        mSwipeRefreshLayout.isRefreshing = false
        requireView().findViewById<RelativeLayout>(R.id.layout_error).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvErrorMessage).text = getString(R.string.message_get_category_error)
    }
}
