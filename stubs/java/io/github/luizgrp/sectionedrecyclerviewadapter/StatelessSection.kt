/*
 * Stand-in for the sectioned-RecyclerView-adapter library, which no registry here serves: one
 * section, an optional header and its items, each with its layout and view holder.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class StatelessSection(val sectionParameters: SectionParameters) {
    abstract fun getContentItemsTotal(): Int

    abstract fun getItemViewHolder(view: View): RecyclerView.ViewHolder

    abstract fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    open fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return object : RecyclerView.ViewHolder(view) {}
    }

    open fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
    }
}
