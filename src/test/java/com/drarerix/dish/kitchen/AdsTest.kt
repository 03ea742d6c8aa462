/*
 * Checks MyAppication's ad rules against the test server that TestHelper.useServer sets up before
 * each test. The interstitial is called directly with a stored request count. The click limit is
 * driven through the banner listener of a DetailActivity and the stored click time, the native
 * rows through fake ads queued in mNativeAds before the home feed loads, and the ads config
 * through the server's request log and the stored copy. Within a test, each step reads Prefs
 * values that earlier steps wrote, so the steps must keep their order.
 */
package com.drarerix.dish.kitchen

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.MuteThisAdListener
import com.google.android.gms.ads.MuteThisAdReason
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd

import com.drarerix.dish.kitchen.TestHelper.app
import com.drarerix.dish.kitchen.TestHelper.launchMain
import com.drarerix.dish.kitchen.TestHelper.page
import com.drarerix.dish.kitchen.TestHelper.server
import com.drarerix.dish.kitchen.TestHelper.waitUntil
import com.drarerix.dish.kitchen.activity.DetailActivity
import com.drarerix.dish.kitchen.adapter.RecipeAdapter
import com.drarerix.dish.kitchen.common.Define
import com.drarerix.dish.kitchen.common.Prefs
import com.drarerix.dish.kitchen.fragment.HomeFragment

import kotlinx.android.synthetic.main.activity_detail.*
import kotlinx.android.synthetic.main.fragment_home.*

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The ads: the interstitial's rules, the click limit, the native ad rows and the ads config.
 */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @Before
    fun setUp() = TestHelper.useServer()

    @Test
    fun interstitialCallsBackAtOnceWhenNoAdMayShowAndCountsTheRequest() {
        // Counts onAdClosed calls. 1 right after the call shows the callback came once, before
        // showInterstialAd returned.
        var closed = 0
        // The stored request count is set to 5 before the call, and 6 is expected after it.
        Prefs.setValueInt(app, Prefs.PREF_ADS_COUNT_TAG, 5)
        app.showInterstialAd(object : MyAppication.AdCloseListener {
            override fun onAdClosed() {
                closed++
            }

            override fun onShowAd() {
                // No ad was loaded, so reaching onShowAd would fail the test.
                throw AssertionError("no ad is loaded")
            }
        })
        assertEquals(1, closed)
        assertEquals(6, Prefs.getValueInt(app, Prefs.PREF_ADS_COUNT_TAG))
    }

    @Test
    fun threeBannerClicksInsideTheWindowTurnAdsOffUntilItPasses() {
        // Opens DetailActivity for recipe 1001, which sets up its banner and interstitial.
        val detail = start()
        // The banner and the interstitial are set up with the screen.
        assertEquals(View.VISIBLE, detail.adsContainer.visibility)
        val banner = detail.adsContainer.getChildAt(0) as AdView
        // An unset value reads 0, so a positive one shows that a time was stored while the screen
        // set up.
        assertTrue(Prefs.getValueLong(app, Prefs.PREF_SAVE_TIME_SHOW_FULL) > 0)

        // Two clicks stay under the limit of three, so ads stay on.
        repeat(2) { banner.adListener.onAdLeftApplication() }
        assertTrue(app.initAds)
        assertEquals(View.VISIBLE, detail.adsContainer.visibility)
        // The third click inside TIME_OPEN_AD turns ads off: the open screen hides its banner, and
        // a new DetailActivity also starts with it hidden.
        banner.adListener.onAdLeftApplication()
        assertFalse(app.initAds)
        assertEquals(View.GONE, detail.adsContainer.visibility)
        assertEquals(View.GONE, start().adsContainer.visibility)

        // Once the window has passed, the count starts again and ads come back.
        Prefs.setValueLong(app, Prefs.PREF_TIME_ClICK, System.currentTimeMillis() - Define.TIME_OPEN_AD - 1)
        // The click time now lies 1 ms past the window, so checking resets the count to 0 and
        // turns ads back on.
        app.checkClickAd()
        assertTrue(app.initAds)
        assertEquals(0, Prefs.getValueInt(app, Prefs.PREF_COUNT_CLICK))
        assertEquals(View.VISIBLE, start().adsContainer.visibility)
    }

    private fun start(): DetailActivity {
        return TestHelper.start(DetailActivity::class.java, Intent(app, DetailActivity::class.java).putExtra(Define.RECIPE_DETAIL_ID_TAG, "1001"))
    }

    @Test
    fun nativeAdsTakeTheirPlacesInTheListsAsAdRows() {
        // Three fake ads are queued before the feed loads, so the adapter can place them among the
        // recipes.
        app.mNativeAds.addAll((1..3).map { FakeNativeAd("Ad $it") })
        val home = page<HomeFragment>(launchMain())
        waitUntil("the top feed") { home.tvFeatureTitle.visibility == View.VISIBLE }
        val adapter = home.mRecyclerView.adapter!!
        // 38 rows: the 35 popular recipes plus 3 ad rows.
        assertEquals(38, adapter.itemCount)
        // The ad rows sit at 4, 15 and 26: the first after four recipes, then every eleventh row
        // (15 - 4 = 26 - 15 = 11).
        assertEquals(listOf(4, 15, 26), (0 until adapter.itemCount).filter { adapter.getItemViewType(it) != RecipeAdapter.ITEM_VIEW_TYPE })
        // Ads are used in queue order, so the second ad row shows the second fake ad.
        assertEquals("Ad 2", TestHelper.rowTexts(home.mRecyclerView, R.id.ad_headline)[15])
        // Row 5 holds the fifth popular recipe, pushed down one place by the ad row at 4.
        assertEquals("Lasagna", TestHelper.rowTexts(home.mRecyclerView, R.id.tv_name)[5])
    }

    @Test
    fun theAdsConfigIsFetchedOnceAtStartAndKept() {
        launchMain()
        // The config arrives in the background, so the test waits for it.
        waitUntil("the ads config") { app.adsModel != null }
        assertEquals("placeholder-full", app.adsModel!!.google!!.idFull)
        val saved = Prefs.getValue(app, Prefs.PREF_SAVE_ADS)!!
        // The stored copy is the server's file text as received.
        assertEquals(server.dir.resolve("ads.json").readText(), saved)

        // A later start restores it from the stored copy, without a request.
        app.adsModel = null
        // Requests ending in .txt are counted before the second launch; an unchanged count
        // afterwards shows that none was made.
        val requests = server.requests.count { it.endsWith(".txt") }
        launchMain()
        assertEquals("placeholder-full", app.adsModel!!.google!!.idFull)
        assertEquals(requests, server.requests.count { it.endsWith(".txt") })
    }

    /** A loaded native ad with a headline, a body and a call to action. */
    private class FakeNativeAd(private val headline: String) : UnifiedNativeAd() {
        /**
         * populateNativeAdView reads only the headline, body, call to action and icon; everything
         * else returns empty or null values.
         */
        override fun getHeadline() = headline
        override fun getBody() = "$headline body"
        override fun getCallToAction() = "Open"
        override fun getIcon(): NativeAd.Image? = null
        override fun getImages(): List<NativeAd.Image> = emptyList()
        override fun getAdvertiser(): String? = null
        override fun getStarRating(): Double? = null
        override fun getStore(): String? = null
        override fun getPrice(): String? = null
        override fun getVideoController(): VideoController? = null
        override fun getAdChoicesInfo(): NativeAd.AdChoicesInfo? = null
        override fun getMediationAdapterClassName(): String? = null
        override fun isCustomMuteThisAdEnabled() = false
        override fun getMuteThisAdReasons(): List<MuteThisAdReason> = emptyList()
        override fun muteThisAd(reason: MuteThisAdReason?) {}
        override fun setMuteThisAdListener(listener: MuteThisAdListener?) {}
        override fun getExtras() = Bundle()
        override fun destroy() {}
        override fun setUnconfirmedClickListener(listener: UnconfirmedClickListener?) {}
        override fun cancelUnconfirmedClick() {}
        override fun enableCustomClickGesture() {}
        override fun isCustomClickGestureEnabled() = false
        override fun recordCustomClickGesture() {}
        override fun performClick(bundle: Bundle?) {}
        override fun recordImpression(bundle: Bundle?) = false
        override fun reportTouchEvent(bundle: Bundle?) {}
        override fun getMediaContent(): MediaContent? = null
        override fun zzjo(): Any = com.google.android.gms.dynamic.ObjectWrapper.wrap(this)
        override fun zzjt(): Any? = null
        override fun getResponseInfo(): ResponseInfo? = null
        override fun setOnPaidEventListener(listener: OnPaidEventListener?) {}
    }
}
