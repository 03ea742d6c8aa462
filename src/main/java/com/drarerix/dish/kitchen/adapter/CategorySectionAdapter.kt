/*
 * Presents one Category as a section of a sectioned RecyclerView, with the category name as the
 * header and each child's name as an item row. Names are rendered from HTML, using the legacy mode
 * flag on API 24 and later. Taps are reported through the listener: item taps carry the position
 * within this section, and header taps carry no argument.
 */
package com.drarerix.dish.kitchen.adapter

import android.os.Build
import android.text.Html
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.drarerix.dish.kitchen.R
import com.drarerix.dish.kitchen.custom.CustomViewHolder
import com.drarerix.dish.kitchen.model.Category

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

 /**
  * Header and item layouts are fixed by the SectionParameters handed to the base section.
  */
 class CategorySectionAdapter(val mActivity: AppCompatActivity, val category: Category, var categorySectionAdapterListener: CategorySectionAdapterListener) : StatelessSection(
SectionParameters.Builder(R.layout.row_category_item).headerResourceId(R.layout.row_category_header).build()
) {
    /**
     * The section keeps no selection state; it only forwards taps to the host.
     */
    interface CategorySectionAdapterListener{
        fun clickCheckItem(position: Int)
        fun clickHeader()
    }
    /**
     * A null children list throws here.
     */
    override fun getContentItemsTotal(): Int {
        return category.children?.size!!
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return CustomViewHolder(view)
    }

    /**
     * position is relative to this section, so clickCheckItem receives the child index, not the
     * adapter position.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.itemView.findViewById<TextView>(R.id.tvName).text = Html.fromHtml(category?.children?.get(position)?.name, Html.FROM_HTML_MODE_LEGACY)
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvName).text = Html.fromHtml(category?.children?.get(position)?.name)
        }
        holder.itemView.setOnClickListener {
            categorySectionAdapterListener.clickCheckItem(position)
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return CustomViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder?.itemView?.findViewById<TextView>(R.id.tvHeader)?.text = Html.fromHtml(category.name, Html.FROM_HTML_MODE_LEGACY)
        } else {
            holder?.itemView?.findViewById<TextView>(R.id.tvHeader)?.text = Html.fromHtml(category.name)
        }
        holder?.itemView?.setOnClickListener {
            categorySectionAdapterListener.clickHeader()
        }
    }

}
