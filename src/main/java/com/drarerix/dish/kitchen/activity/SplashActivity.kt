/*
 * Shows the splash screen, resets ad preferences and copies an optional "tudong" flag and time
 * from the launching intent into the application instance. It then preloads five native ads into
 * the shared list there before opening MainActivity. When the flag is false, the main screen opens
 * after the delay whatever happens to the ads. When it is true, opening waits until the batch
 * arrives or fails.
 */
package com.drarerix.dish.kitchen.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.drarerix.dish.kitchen.BaseActivity
import com.drarerix.dish.kitchen.MyAppication
import com.drarerix.dish.kitchen.R
import com.drarerix.dish.kitchen.common.Prefs

class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // A stored count of zero is taken as unset and seeded with 2; any other stored value is
        // kept.
        if (Prefs.getValueInt(this, Prefs.PREF_COUNT_CHECK_RATE) == 0) {
            Prefs.setValueInt(this, Prefs.PREF_COUNT_CHECK_RATE, 2)
        }
        // The ads counter restarts from zero on every launch.
        Prefs.setValueInt(this, Prefs.PREF_ADS_COUNT_TAG, 0)

        if (intent?.extras?.get("tudong") != null){
            MyAppication.instance?.tuDong = intent?.extras?.getBoolean("tudong") !!
            MyAppication.instance?.timeTuDong = intent?.extras?.getInt("timeTuDong") !!
        }
        tryToGetQC()
        loadNativeAds(MyAppication.instance?.tuDong!!)
    }

    fun goToMainActivity() {
        // MainActivity starts 1500 ms later and this activity finishes, so Back does not return to
        // the splash.
        Handler().postDelayed({
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }, 1500)
    }


    private fun loadNativeAds(tuDong: Boolean) {
        // No return follows, so ads still load while navigation is pending, and loadAdFinished
        // then does nothing for this flag.
        if (!tuDong) goToMainActivity()
        if (MyAppication.instance?.mNativeAds != null) {
            // Exactly five cached ads skip the request; any other count asks for five more, which
            // are appended to the same list.
            if (MyAppication.instance?.mNativeAds?.size == 5) {
                loadAdFinished(tuDong)
                return
            }
        }
        var adLoader: AdLoader? = null
        adLoader = AdLoader.Builder(this, MyAppication.instance?.nativeID())
                .forUnifiedNativeAd { ad: UnifiedNativeAd ->
                    MyAppication.instance?.mNativeAds?.add(ad)
                    // Finish once the whole batch has been delivered.
                    if (!adLoader?.isLoading!!) {
                        loadAdFinished(tuDong)
                        return@forUnifiedNativeAd
                    }
                }
                .withAdListener(object : AdListener() {
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                    }

                    override fun onAdFailedToLoad(errorCode: Int) {
                        loadAdFinished(tuDong)
                    }
                })
                .build()
        adLoader?.loadAds(AdRequest.Builder().build(), 5)
    }

    private fun loadAdFinished(tuDong: Boolean) {
        if (tuDong) goToMainActivity()
    }

}
