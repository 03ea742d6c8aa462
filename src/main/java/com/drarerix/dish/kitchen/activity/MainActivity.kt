/*
 * Shows a four-page ViewPager with a bottom bar of four text-and-icon tabs kept in step with the
 * selected page. Tab clicks set the page, and page changes recolor the bar through
 * changeBackgroundBottomMenu, so both paths share one highlight routine. The favorites badge reads
 * its count from the application's database handler at start and on recipe events from the event
 * bus. With the application's auto-exit flag on, a delayed task ends the process after the
 * configured minutes, and Back routes through a rating dialog.
 */
package com.drarerix.dish.kitchen.activity

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.drarerix.dish.kitchen.BaseActivity
import com.drarerix.dish.kitchen.MyAppication
import com.drarerix.dish.kitchen.R
import com.drarerix.dish.kitchen.adapter.SectionsPagerAdapter
import com.drarerix.dish.kitchen.common.Define
import com.drarerix.dish.kitchen.custom.DanhGiaDialog
import com.drarerix.dish.kitchen.custom.SampleEventsBus

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    // The index order matches the page indexes used in onClick (0 top, 1 category, 2 shopping
    // list, 3 favorites), and changeBackgroundBottomMenu depends on this.
    var arrayTextBottom: ArrayList<TextView>? = null
    var arrayImageBottom: ArrayList<ImageView>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initUI()
    }

    private fun initUI() {
        refreshCount()
        arrayTextBottom = arrayListOf(tvTop, tvCategory, tvShoppingList, tvFavorites)

        arrayImageBottom = arrayListOf(imvTop, imvCategory, imvShoppingList, imvFavorites)

        // Only onPageSelected acts, and it fires both for swipes and for currentItem changes made
        // in onClick.
        vpCategory.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                changeBackgroundBottomMenu(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // The activity's onClick override below receives these clicks.
        layoutCategory.setOnClickListener(this)
        layoutTop.setOnClickListener(this)
        layoutFavorites.setOnClickListener(this)
        layoutShoppingList.setOnClickListener(this)

        // When the bus has no instance this is null, and the safe calls then skip the
        // subscription.
        val e = SampleEventsBus.instance?.fragmentEventObservable

        // The favorites badge is refreshed only for recipe events, until onDestroy disposes the
        // subscription.
        e?.subscribe(Consumer { integer ->
            if (integer == SampleEventsBus.EVENT_RECIPE) {
                refreshCount()
            }
        })?.let { mCompositeDisposable?.add(it) }

        initAdapter()

        // Automatically close the app after the configured number of minutes
        if (MyAppication.instance!!.tuDong) {
            // Example: a timeTuDong of 5 gives 5 * 60 * 1000 = 300000 ms.
            Handler().postDelayed({
                exitApp()
            }, MyAppication.instance!!.timeTuDong * 60 * 1000L)
        }

    }

    override fun onClick(view: View) {
        // BaseActivity's handling runs first for the same click.
        super.onClick(view)
        when(view.id) {
            R.id.layoutCategory -> {
                vpCategory.currentItem = 1
            }
            R.id.layoutShoppingList -> {
                vpCategory.currentItem = 2
            }
            R.id.layoutFavorites -> {
                vpCategory.currentItem = 3
            }
            R.id.layoutTop -> {
                vpCategory.currentItem = 0
            }
        }
    }

    // Colors tab pos red and every other tab in the text color. From API 23 the theme is passed to
    // getColor, while older versions use the one-argument form. A pos outside 0..3 leaves every
    // tab unhighlighted.
    fun changeBackgroundBottomMenu(pos: Int) {
        if (arrayTextBottom != null) {
            for (i in arrayTextBottom!!.indices) {
                if (i == pos) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        arrayTextBottom!![i].setTextColor(resources.getColor(R.color.red_color, theme))
                    else
                        arrayTextBottom!![i].setTextColor(resources.getColor(R.color.red_color))
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        arrayTextBottom!![i].setTextColor(resources.getColor(R.color.text_color, theme))
                    else
                        arrayTextBottom!![i].setTextColor(resources.getColor(R.color.text_color))
                }
            }
        }

        if (arrayImageBottom != null) {
            for (i in arrayImageBottom!!.indices) {
                if (i == pos) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        arrayImageBottom!![i].setColorFilter(resources.getColor(R.color.red_color, theme))
                    else
                        arrayImageBottom!![i].setColorFilter(resources.getColor(R.color.red_color))
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        arrayImageBottom!![i].setColorFilter(resources.getColor(R.color.text_color, theme))
                    else
                        arrayImageBottom!![i].setColorFilter(resources.getColor(R.color.text_color))
                }
            }
        }
    }

    fun refreshCount() {
        // A null or empty favorites list hides the badge; otherwise it shows the list size, which
        // is queried a second time for the text.
        if (MyAppication.instance?.databaseHandler?.getAllDetails().isNullOrEmpty()) {
            tvFavCount.visibility = View.GONE
        } else {
            tvFavCount?.visibility = View.VISIBLE
            tvFavCount?.text = "" + MyAppication.instance?.databaseHandler?.getAllDetails()?.size
        }
    }

    fun initAdapter() {
        vpCategory.adapter = SectionsPagerAdapter(supportFragmentManager)
        // A limit of one per page keeps every page alive when switching tabs.
        vpCategory.offscreenPageLimit = Define.TITLES.size
        // Page 0 is the starting item, so the bar is colored before any page-change event arrives.
        changeBackgroundBottomMenu(0)
        // Hidden once the adapter is attached.
        loadingDialog.visibility = View.GONE
    }

    /**
     * Back asks for a rating first; the dialog's buttons end the activity.
     */
    override fun onBackPressed() {
        // A new dialog is made on each press, and finish runs only from its dismiss callback.
        val danhGiaDialog = DanhGiaDialog()
        danhGiaDialog.onDimissDanhGia = object : DanhGiaDialog.OnDimissDanhGia {
            override fun onDimiss() {
                finish()
            }
        }
        danhGiaDialog.show(supportFragmentManager, "danhgia")
    }

    fun exitApp() {
        // From API 16, finishAffinity closes every activity in this task, and System.exit(0) then
        // ends the process on either branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity()
        } else {
            finish()
        }
        System.exit(0)
    }
}
