/*
 * Stateless helpers for logging, the network check, splitting text and filling native ad rows;
 * nothing is kept between calls. populateNativeAdView casts the asset views it finds on the ad
 * view, so they must be registered first, as UnifiedNativeAdViewHolder does.
 */
package com.drarerix.dish.kitchen.common

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

object Utils {
    private const val TAG = "kitchen"

    fun Log(message: String) {
        android.util.Log.d(TAG, message)
    }

    fun checkNetworkConnection(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // With no active network, activeNetworkInfo is null and the result is false.
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * Splits the text into its characters, one string each.
     */
    fun adfg(text: String): List<String> {
        // "abc" gives ["a", "b", "c"] and an empty text gives an empty list; a character outside
        // the BMP becomes two strings.
        return text.map { it.toString() }
    }

    /**
     * Fills the views that UnifiedNativeAdViewHolder registered on adView with the ad's assets.
     */
    fun populateNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        (adView.headlineView as TextView).text = nativeAd.headline
        (adView.bodyView as TextView).text = nativeAd.body
        (adView.callToActionView as Button).text = nativeAd.callToAction
        (adView.iconView as ImageView).setImageDrawable(nativeAd.icon?.drawable)
        // Called last, once the asset views hold the ad's content.
        adView.setNativeAd(nativeAd)
    }
}
