/*
 * Shows a nullable list of recipes as rows that each have a square image and an HTML-rendered
 * name, and reports taps to the supplied listener. For each row, onBindViewHolder sets the image
 * size, then the name, then picks one of four Glide loads based on the form of the recipe's image
 * string. A null list yields zero rows.
 */
package com.drarerix.dish.kitchen.adapter

import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.drarerix.dish.kitchen.R
import com.drarerix.dish.kitchen.common.Prefs
import com.drarerix.dish.kitchen.custom.CustomAdapterListener
import com.drarerix.dish.kitchen.custom.CustomViewHolder
import com.drarerix.dish.kitchen.model.Recipe

import kotlinx.android.synthetic.main.row_recipe_recommend.view.*

class RecipeRecommendAdapter(val mActivity: AppCompatActivity, val size: Int, val lsRecipes: MutableList<Recipe>?, val customAdapterListener: CustomAdapterListener) : RecyclerView.Adapter<CustomViewHolder>() {
    
    // Shared by every Glide load below: the launcher icon shows while an image loads and again if
    // loading fails.
    private val requestOptions: RequestOptions = RequestOptions()
            .placeholder(R.mipmap.ic_launcher)
            .error(R.mipmap.ic_launcher)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_recipe_recommend, parent, false)
        return CustomViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // Holders are recycled, so the square `size` × `size` dimensions are reapplied on every
        // bind.
        holder.itemView.imv_recipes.layoutParams.width = size
        holder.itemView.imv_recipes.layoutParams.height = size

        // A null element gets no name or image, but it still gets the click listener below.
        if (lsRecipes?.get(position) != null) {
            // API 24 and up take the mode flag, and older versions use the single-argument call.
            // In both cases a null name renders as an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.itemView.tv_name.text = Html.fromHtml(lsRecipes?.get(position)?.name ?: "", Html.FROM_HTML_MODE_LEGACY)
            } else {
                holder.itemView.tv_name.text = Html.fromHtml(lsRecipes?.get(position)?.name ?: "")
            }

            // Absolute URLs load as is, "www." hosts get an https scheme, other paths get the saved source prefix
            if (lsRecipes?.get(position)?.image.isNullOrEmpty()) {
                // A null or empty image string loads the launcher icon resource directly.
                Glide.with(mActivity)
                        .setDefaultRequestOptions(requestOptions)
                        .load(R.mipmap.ic_launcher)
                        .into(holder.itemView.imv_recipes)
            } else if (lsRecipes!![position]?.image?.startsWith("http")!!) {
                Glide.with(mActivity)
                        .setDefaultRequestOptions(requestOptions)
                        .load("" + lsRecipes!![position]?.image)
                        .into(holder.itemView.imv_recipes)
            } else if (lsRecipes?.get(position)?.image?.contains("www.")!!) {
                Glide.with(mActivity)
                        .setDefaultRequestOptions(requestOptions)
                        .load("https:" + lsRecipes?.get(position)?.image)
                        .into(holder.itemView.imv_recipes)
            } else {
                // The image string is appended to the value stored under Prefs.PREF_ABI_NGUON. For
                // example, a stored prefix plus "img/a.jpg" is loaded as one string.
                Glide.with(mActivity)
                        .setDefaultRequestOptions(requestOptions)
                        .load(Prefs.getValue(mActivity, Prefs.PREF_ABI_NGUON) + lsRecipes?.get(position)?.image)
                        .into(holder.itemView.imv_recipes)
            }
        }

        // The lambda captures the position that was bound, and that value is passed to clickItem.
        holder.itemView.setOnClickListener {
            customAdapterListener.clickItem(position)
        }
    }

    override fun getItemCount(): Int {
        return lsRecipes?.size ?: 0
    }
}
