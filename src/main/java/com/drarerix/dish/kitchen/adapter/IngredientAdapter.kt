/*
 * Shows each Ingredient's title, parsed as HTML, in the tvIngredient view of a row_ingredient row
 * inside a RecyclerView. The list may be null, in which case getItemCount returns zero and nothing
 * is bound. No click listener is attached to the rows.
 */
package com.drarerix.dish.kitchen.adapter

import android.annotation.SuppressLint
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.drarerix.dish.kitchen.R
import com.drarerix.dish.kitchen.custom.CustomAdapterListener
import com.drarerix.dish.kitchen.custom.CustomViewHolder
import com.drarerix.dish.kitchen.model.Ingredient
import kotlinx.android.synthetic.main.row_ingredient.view.*

import java.util.ArrayList

class IngredientAdapter(
    val mActivity: AppCompatActivity,
    val lsIngredients: ArrayList<Ingredient>?,
    val customAdapterListener: CustomAdapterListener
) :
    RecyclerView.Adapter<CustomViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        return CustomViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_ingredient, parent, false)
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {

        // When the entry is null nothing is written, so a recycled row keeps whatever text it
        // showed before.
        if (lsIngredients?.get(position) != null) {
            // The two-argument fromHtml needs API 24 (N); below that the deprecated one-argument
            // call gives the same legacy parsing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.itemView.tvIngredient.text =
                    Html.fromHtml(lsIngredients?.get(position)?.title, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                holder.itemView.tvIngredient.text = Html.fromHtml(lsIngredients?.get(position)?.title)
            }

        }
    }

    /**
     * A null list counts as zero rows, so RecyclerView never calls onBindViewHolder for it.
     */
    override fun getItemCount(): Int {
        return lsIngredients?.size ?: 0
    }
}
