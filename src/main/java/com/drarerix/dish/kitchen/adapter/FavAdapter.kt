/*
 * Binds a nullable list of Detail entries to row_recipe_item rows in a RecyclerView. Each row
 * shows the entry's name, parsed as HTML, and loads its image with Glide. A click on a row reports
 * its position to the CustomAdapterListener. The item count follows the list size and is zero when
 * the list is null.
 */
package com.drarerix.dish.kitchen.adapter

import android.annotation.SuppressLint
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
import com.drarerix.dish.kitchen.model.Detail
import kotlinx.android.synthetic.main.row_recipe_item.view.*

class FavAdapter(
    val mActivity: AppCompatActivity,
    val lsRecipes: List<Detail>?,
    val customAdapterListener: CustomAdapterListener
) :
    RecyclerView.Adapter<CustomViewHolder>() {
    // Shared by every Glide load in this adapter, so the launcher icon shows while an image loads
    // and also when loading fails.
    private val requestOptions: RequestOptions =
        RequestOptions().placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        return CustomViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_recipe_item, parent, false)
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        if (lsRecipes?.get(position) != null) {
            // FROM_HTML_MODE_LEGACY exists only from API 24 (N), so older devices use the
            // one-argument form, which Android marks deprecated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.itemView.tv_name.text =
                    Html.fromHtml(lsRecipes?.get(position)?.name, Html.FROM_HTML_MODE_LEGACY)
                        ?: ""
            } else {
                @Suppress("DEPRECATION")
                holder.itemView.tv_name.text = Html.fromHtml(lsRecipes?.get(position)?.name) ?: ""
            }

            val imageUrl = lsRecipes?.get(position)?.image
            if (imageUrl.isNullOrEmpty()) {
                Glide.with(mActivity).setDefaultRequestOptions(requestOptions)
                    .load(R.mipmap.ic_launcher).into(holder.itemView.imv_recipes)
            } else if (imageUrl.startsWith("http")) {
                Glide.with(mActivity).setDefaultRequestOptions(requestOptions)
                    .load("${lsRecipes?.get(position)?.image}")
                    .into(holder.itemView.imv_recipes)
            } else if (imageUrl.contains("www.")) {
                // scheme-less address: prefix the protocol
                Glide.with(mActivity).setDefaultRequestOptions(requestOptions)
                    .load("https:${lsRecipes?.get(position)?.image}")
                    .into(holder.itemView.imv_recipes)
            } else {
                // relative path: resolve against the stored source base
                Glide.with(mActivity).setDefaultRequestOptions(requestOptions)
                    .load("${Prefs.getValue(mActivity, Prefs.PREF_ABI_NGUON)}${lsRecipes?.get(position)?.image}")
                    .into(holder.itemView.imv_recipes)
            }
        }
        // The listener is set on every bind, even when the entry is null. It reports the position
        // captured when the row was bound.
        holder.itemView.setOnClickListener {
            customAdapterListener.clickItem(position)
        }
    }

    override fun getItemCount(): Int {
        return lsRecipes?.size ?: 0
    }
}
