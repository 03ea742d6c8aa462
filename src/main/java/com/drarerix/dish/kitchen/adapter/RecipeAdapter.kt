/*
 * Shows a nullable recipe list in a RecyclerView that mixes recipe rows with native ad slots.
 * getItemViewType chooses the row kind for each position, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it. Ad rows take ads from the application's preloaded list.
 * Recipe rows show the name as HTML and load the image through Glide with shared request options.
 * Clicks on recipe rows go to the listener by position.
 */
package com.drarerix.dish.kitchen.adapter

import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.drarerix.dish.kitchen.MyAppication
import com.drarerix.dish.kitchen.R
import com.drarerix.dish.kitchen.common.Prefs
import com.drarerix.dish.kitchen.common.Utils
import com.drarerix.dish.kitchen.custom.CustomAdapterListener
import com.drarerix.dish.kitchen.custom.CustomViewHolder
import com.drarerix.dish.kitchen.custom.RecipeImageView
import com.drarerix.dish.kitchen.custom.UnifiedNativeAdViewHolder
import com.drarerix.dish.kitchen.model.Recipe

class RecipeAdapter(
        val mActivity: AppCompatActivity,
        val lsRecipes: List<Recipe>?,
        val customAdapterListener: CustomAdapterListener
) :RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    companion object {
        /**
         * These two codes are returned by getItemViewType and compared again in onCreateViewHolder
         * and onBindViewHolder, so they must stay distinct.
         */
        val ITEM_VIEW_TYPE = 0
        var UNIFIED_NATIVE_AD_VIEW_TYPE = 1
            private set
    }

    private val requestOptions: RequestOptions

    /**
     * Built once and reused for every image load, so the launcher icon shows while an image loads
     * and when it fails.
     */
    init {
        requestOptions = RequestOptions()
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == UNIFIED_NATIVE_AD_VIEW_TYPE) {
            UnifiedNativeAdViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.ad_unified, parent, false))
        } else  CustomViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_recipe_item, parent, false))
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so nothing is ever bound.
        return lsRecipes?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // An entry becomes a recipe row only when both id and name are non-blank; otherwise it is
        // an ad slot. For example, id "12" with name "" becomes an ad slot.
        return if (lsRecipes?.get(position)?.id != null && lsRecipes?.get(position)?.id!!.isNotBlank()
                && lsRecipes?.get(position)?.name != null && lsRecipes?.get(position)?.name!!.isNotBlank()
        ) {
            ITEM_VIEW_TYPE
        } else  UNIFIED_NATIVE_AD_VIEW_TYPE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder's type is the one chosen when it was created, so this branch always matches
        // the inflated layout.
        val viewType = holder.itemViewType
        if (viewType == UNIFIED_NATIVE_AD_VIEW_TYPE) {
            // Fixed ad slots get their own preloaded ad, any other slot reuses the first one
            var unifiedNativeAd : UnifiedNativeAd?
            if(position == 15) {
                unifiedNativeAd = MyAppication.instance?.mNativeAds?.get(1)
            }
            else if(position == 26) {
                unifiedNativeAd = MyAppication.instance?.mNativeAds?.get(2)
            }
            else if(position == 37) {
                unifiedNativeAd = MyAppication.instance?.mNativeAds?.get(3)
            }
            else if(position == 48) {
                unifiedNativeAd = MyAppication.instance?.mNativeAds?.get(4)
            }
            else {
                unifiedNativeAd = MyAppication.instance?.mNativeAds?.get(0)
            }
            // When no ad is available at the chosen index, the ad view is not populated.
            if(unifiedNativeAd != null){
                val adView = (holder as UnifiedNativeAdViewHolder).adView
                Utils.populateNativeAdView(unifiedNativeAd, adView)
            }
        } else {
            if (lsRecipes?.get(position) != null) {
                // From Android N onward, the flagged form of fromHtml is used; older versions use
                // the single-argument form. Markup in the name is rendered as styled text.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.itemView.findViewById<TextView>(R.id.tv_name).text = Html.fromHtml(lsRecipes?.get(position)?.name, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_name).text = Html.fromHtml(lsRecipes?.get(position)?.name)
                }
                if (lsRecipes?.get(position)?.image == null || lsRecipes?.get(position)?.image?.isEmpty()!!) {
                    Glide.with(mActivity).setDefaultRequestOptions(requestOptions).load(R.mipmap.ic_launcher).into(holder.itemView.findViewById<RecipeImageView>(R.id.imv_recipes))
                } else {
                    if (lsRecipes?.get(position)?.image?.startsWith("http")!!) {
                        Glide.with(mActivity).setDefaultRequestOptions(requestOptions).load("" + lsRecipes?.get(position)?.image).into(holder.itemView.findViewById<RecipeImageView>(R.id.imv_recipes))
                    } else {
                        if ((lsRecipes?.get(position)?.image)!!.contains("www.")) {
                            Glide.with(mActivity).setDefaultRequestOptions(requestOptions).load("https:" + lsRecipes?.get(position)?.image).into(holder.itemView.findViewById<RecipeImageView>(R.id.imv_recipes))
                        } else {
                            Glide.with(mActivity).setDefaultRequestOptions(requestOptions).load(Prefs.getValue(mActivity, Prefs.PREF_ABI_NGUON) + lsRecipes?.get(position)?.image).into(holder.itemView.findViewById<RecipeImageView>(R.id.imv_recipes))
                        }
                    }
                }
            }
            // The listener is set again on every bind, replacing the one from the row's previous
            // position. It reports the position captured at bind time.
            holder.itemView.setOnClickListener {
                customAdapterListener.clickItem(position)
            }

        }
    }


}
