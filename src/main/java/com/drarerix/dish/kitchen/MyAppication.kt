/*
 * Publishes itself as a process-wide singleton, builds the two API base URLs from native-library
 * strings and manages one shared interstitial ad. onCreate stores the instance, opens the database
 * handler and stores a first API source if none exists. It then runs checkClickAd, so initAds is
 * settled before the ad SDK is initialized. initAds, the stored click count and the show counter
 * in Prefs gate everything. initFullAds creates and loads the ad, showInterstialAd decides whether
 * to show it, and the ad listener writes clicks and closes back into the same preference state.
 */
package com.drarerix.dish.kitchen

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.drarerix.dish.kitchen.common.Define
import com.drarerix.dish.kitchen.common.Prefs
import com.drarerix.dish.kitchen.common.Utils
import com.drarerix.dish.kitchen.database.DatabaseHandler
import com.drarerix.dish.kitchen.model.AdsModel
import com.drarerix.dish.kitchen.network.ApiClient

import java.util.Calendar

class MyAppication : Application() {
    private var interstitialAd: InterstitialAd? = null
    /**
     * Allows one automatic reload after a failed load; it is cleared again only when
     * showInterstialAd actually shows an ad.
     */
    private var isReloaded: Boolean = false
    var adsModel: AdsModel? = null
    /**
     * Read by MainActivity, which exits the app after timeTuDong minutes when this is true.
     */
    var tuDong: Boolean = false
    /**
     * Held only while an ad is being shown and cleared in onAdClosed, so each caller's callback
     * fires at most once.
     */
    private var adCloseListener: AdCloseListener? = null
    var databaseHandler: DatabaseHandler? = null

    /**
     * Starts true and is recomputed by checkClickAd from the stored click count and last click
     * time.
     */
    var initAds = true

    val mNativeAds = ArrayList<UnifiedNativeAd>()

    /**
     * A number of minutes; MainActivity converts it to milliseconds.
     */
    var timeTuDong = 5

    /**
     * The external functions are bound to the library loaded in the companion's init, which runs
     * before any instance exists, so onCreate can call them.
     */
    external fun start(): String

    external fun ghhdfgd(): String

    external fun sdfsdfsdg(): String

    external fun apdung(): String

    external fun nativeID(): String

    external fun duoi(): String

    external fun endlin(): String

    external fun fullID(): String

    external fun footerID(): String

    external fun quangcao(): String

    external fun ungdung(): String

    external fun iphone(): String

    interface AdCloseListener {
        fun onAdClosed()
        fun onShowAd()
    }

    companion object {
        @get:Synchronized
        var instance: MyAppication? = null
            private set

        init {
            System.loadLibrary("adadss")
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        val context = applicationContext

        databaseHandler = DatabaseHandler(context)

        // Base URLs are assembled from fragments provided by the native library
        ApiClient.BASE_NGUONGOC1 = start() + Define.TITLE_XUOC + Define.TITLE_XUOC + apdung() + "." + ApiClient.swate1(Utils.adfg(ghhdfgd())) + "." + duoi() + Define.TITLE_XUOC
        ApiClient.BASE_NGUONGOC2 = start() + Define.TITLE_XUOC + Define.TITLE_XUOC + apdung() + "." + ApiClient.saswate2(Utils.adfg(sdfsdfsdg())) + "." + endlin() + Define.TITLE_XUOC

        // A missing or empty stored source is replaced, so a value saved earlier survives
        // restarts.
        var abiNguon = Prefs.getValue(this, Prefs.PREF_ABI_NGUON)

        if (abiNguon == null || abiNguon.isEmpty()) {
            Prefs.setValue(this, Prefs.PREF_ABI_NGUON, ApiClient.BASE_NGUONGOC1)
        }

        // This call must come before the initAds check below, because it decides whether the ad
        // SDK is initialized at all.
        checkClickAd()

        if (initAds) {
            MobileAds.initialize(this, getString(R.string.app_unit_id))
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)

        // attachBaseContext runs before onCreate, so secondary dex classes are available by the
        // time onCreate runs.
        MultiDex.install(this)
    }

    /**
     * If more than Define.TIME_OPEN_AD ms have passed since the last recorded click, the count
     * resets to 0 and ads are enabled. Otherwise ads stay enabled only while fewer than 3 clicks
     * are stored. Example: count 3 with the last click inside the window gives initAds false.
     */
    fun checkClickAd() {
        val countClick = Prefs.getValueInt(this, Prefs.PREF_COUNT_CLICK)
        val lastTimeClick = Prefs.getValueLong(this, Prefs.PREF_TIME_ClICK)
        val calendar = Calendar.getInstance()

        if (calendar.timeInMillis - lastTimeClick > Define.TIME_OPEN_AD) {
            Prefs.setValueInt(this, Prefs.PREF_COUNT_CLICK, 0)
            initAds = true
        } else {
            if (countClick >= 3) {
                initAds = false
            } else {
                initAds = true
            }
        }
    }

    /**
     * Returns at once when ads are disabled. Otherwise it creates the interstitial only on the
     * first call and starts loading it, and later calls reuse it.
     */
    fun initFullAds(context: Context) {
        if (!initAds) return
        val time = Prefs.getValueLong(this, Prefs.PREF_SAVE_TIME_SHOW_FULL)

        // Seeds the last-show time on first setup, so the 150000 ms gap in canShowInterstialAd is
        // measured from that moment rather than from zero.
        if (time == 0L) {
            Prefs.setValueLong(this, Prefs.PREF_SAVE_TIME_SHOW_FULL, System.currentTimeMillis())
        }

        if (interstitialAd == null) {
            interstitialAd = InterstitialAd(context)
            interstitialAd!!.adUnitId = fullID()
            interstitialAd!!.adListener = object : AdListener() {
                override fun onAdClicked() {
                    super.onAdClicked()

                    // Each click increments the stored count and timestamp and then rechecks, so
                    // the third click inside the window turns ads off immediately.
                    val countClick = Prefs.getValueInt(this@MyAppication, Prefs.PREF_COUNT_CLICK)
                    Prefs.setValueInt(this@MyAppication, Prefs.PREF_COUNT_CLICK, countClick + 1)

                    Prefs.setValueLong(this@MyAppication, Prefs.PREF_TIME_ClICK, Calendar.getInstance().timeInMillis)

                    checkClickAd()
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    adCloseListener?.onAdClosed()
                    adCloseListener = null
                    // Preloads the next ad as soon as the current one closes.
                    loadInterstialAd()
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    // Only one retry happens; any later failure waits for a close or a skipped
                    // show to trigger loading again.
                    if (!isReloaded) {
                        isReloaded = true
                        loadInterstialAd()
                    }
                }
            }
            loadInterstialAd()
        }
    }

    private fun loadInterstialAd() {
        // No request is made while an ad is loading or already loaded, so repeated calls never
        // stack requests.
        if (interstitialAd != null && !interstitialAd!!.isLoading && !interstitialAd!!.isLoaded) {
            val adRequest = AdRequest.Builder().build()
            interstitialAd!!.loadAd(adRequest)
        }
    }

    /**
     * Every call counts one attempt, and the listener always gets onShowAd or onAdClosed, so
     * callers can continue from the callback. Example: starting from 0, calls one and two reach
     * counts 1 and 2 and are skipped; call three reaches 3 and may show, which resets the count to
     * 0.
     */
    fun showInterstialAd(adCloseListener: AdCloseListener) {
        val countClose = Prefs.getValueInt(this, Prefs.PREF_ADS_COUNT_TAG)
        Prefs.setValueInt(this, Prefs.PREF_ADS_COUNT_TAG, countClose + 1)
        checkClickAd()
        if (canShowInterstialAd()) {
            isReloaded = false
            this.adCloseListener = adCloseListener
            interstitialAd?.show()
            // Fires right after show() returns, not on the ad's own open event.
            adCloseListener.onShowAd()
            Prefs.setValueInt(this, Prefs.PREF_ADS_COUNT_TAG, 0)
            Prefs.setValueLong(this, Prefs.PREF_SAVE_TIME_SHOW_FULL, System.currentTimeMillis())
        } else {
            loadInterstialAd()
            adCloseListener.onAdClosed()
        }
    }

    /**
     * Showing needs a network connection, a loaded ad, at least 3 counted attempts, at least
     * 150000 ms since the last show, and initAds set to true.
     */
    private fun canShowInterstialAd(): Boolean {
        val curTime = System.currentTimeMillis()
        val time = Prefs.getValueLong(this, Prefs.PREF_SAVE_TIME_SHOW_FULL)

        val diffTime = curTime - time

        return if (Utils.checkNetworkConnection(this)) {
            interstitialAd != null && interstitialAd!!.isLoaded && Prefs.getValueInt(this, Prefs.PREF_ADS_COUNT_TAG) >= 3 && diffTime >= 150000L && initAds
        } else false
    }
}
