package com.drarerix.dish.kitchen.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.drarerix.dish.kitchen.BaseActivity
import com.drarerix.dish.kitchen.BaseFragment
import com.drarerix.dish.kitchen.MyAppication
import com.drarerix.dish.kitchen.R
import com.drarerix.dish.kitchen.activity.DetailActivity
import com.drarerix.dish.kitchen.adapter.FavAdapter
import com.drarerix.dish.kitchen.common.Define
import com.drarerix.dish.kitchen.custom.CustomAdapterListener
import com.drarerix.dish.kitchen.custom.SampleEventsBus
import com.drarerix.dish.kitchen.model.Detail

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_fav.*

class FavFragment : BaseFragment() {
    private var rootView: View? = null
    // Passed to FavAdapter in initUI and afterwards only cleared and refilled, never reassigned,
    // so the list reference handed to the adapter is the one refreshData updates.
    var lsRecipes = ArrayList<Detail>()
    private var eventDisposable: Disposable? = null

    companion object {
        fun newInstance(): FavFragment {
            return FavFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_fav, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    fun initUI(){
        // Pull-to-refresh is switched off, so after setup the list reloads only through the event
        // bus subscription below.
        mSwipeRefreshLayout.isRefreshing = false
        mSwipeRefreshLayout.isEnabled = false
        // Lays the favourites out two items per row.
        mRecyclerView.layoutManager = GridLayoutManager(activity as BaseActivity, 2)
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, false)
        lsRecipes.clear()
        // Throws NullPointerException if the application instance or its databaseHandler is null,
        // so setup fails instead of showing an empty list.
        lsRecipes.addAll(MyAppication.instance?.databaseHandler?.getAllDetails() ?: throw NullPointerException())
        if (lsRecipes.isNotEmpty()) {
            layout_error.visibility = View.GONE
        } else {
            // With no favourites, the error layout shows the bookmark-empty message, and the retry
            // button is hidden but keeps its space (INVISIBLE, not GONE).
            layout_error.visibility = View.VISIBLE
            btnRetry.visibility = View.INVISIBLE
            tvErrorMessage.text = getString(R.string.message_bookmark_empty)
        }
        mRecyclerView.adapter = FavAdapter(activity as BaseActivity, lsRecipes, object : CustomAdapterListener {
            override fun clickItem(position: Int) {
                // Open the recipe detail once the interstitial ad has been closed
                MyAppication.instance?.showInterstialAd(object : MyAppication.AdCloseListener{
                    override fun onShowAd() {

                    }

                    override fun onAdClosed() {
                        var intent = Intent(activity, DetailActivity :: class.java)
                        // position indexes lsRecipes when the ad closes, not when it was clicked;
                        // the id is sent as a String, or as null when the recipe has no id.
                        intent.putExtra(Define.RECIPE_DETAIL_ID_TAG, lsRecipes[position].id?.toString())
                        startActivity(intent)
                    }
                })
            }
        })

        // This fragment is the retry button's click listener, though the button is hidden whenever
        // the empty message is shown.
        btnRetry.setOnClickListener(this)

        // Results are delivered on the main thread because refreshData updates views; a null bus
        // or observable throws at the !! here. The view's subscription ends with the view.
        eventDisposable = SampleEventsBus.instance?.fragmentEventObservable?.subscribeOn(Schedulers.newThread())!!.observeOn(
            AndroidSchedulers.mainThread()).subscribe(object : Consumer<Int> {
            override fun accept(integer: Int?) {
                // Only EVENT_RECIPE reloads the list; any other value, including null, is ignored.
                if (integer == SampleEventsBus.EVENT_RECIPE) {
                    refreshData()
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here stops bus events from calling refreshData once the view is destroyed; the
        // safe call skips this if initUI never subscribed.
        eventDisposable?.dispose()
    }

    // Repeats initUI's database load and empty-state handling, but keeps the existing adapter and
    // notifies it instead of creating a new one.
    fun refreshData(){
        lsRecipes.clear()
        lsRecipes.addAll(MyAppication.instance?.databaseHandler?.getAllDetails() ?: throw NullPointerException())
        // The safe call does nothing if no adapter was ever set.
        mRecyclerView.adapter?.notifyDataSetChanged()
        if (lsRecipes.isNotEmpty()) {
            layout_error.visibility = View.GONE
        } else {
            layout_error.visibility = View.VISIBLE
            btnRetry.visibility = View.INVISIBLE
            tvErrorMessage.text = getString(R.string.message_bookmark_empty)
        }
    }

}
