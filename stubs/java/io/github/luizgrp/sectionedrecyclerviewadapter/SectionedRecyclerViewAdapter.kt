/*
 * Stand-in for the sectioned-RecyclerView-adapter library, which no registry here serves: lays
 * each added section out as its header, then its items, with the section's own layouts and view
 * holders. Only what RecipesTabFragment calls.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class SectionedRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val sections = ArrayList<StatelessSection>()

    fun addSection(section: StatelessSection) {
        sections.add(section)
    }

    private fun hasHeader(section: StatelessSection): Boolean {
        return section.sectionParameters.headerResourceId != null
    }

    private fun sectionSize(section: StatelessSection): Int {
        return (if (hasHeader(section)) 1 else 0) + section.getContentItemsTotal()
    }

    /**
     * The section index of an adapter position, and the position inside that section, where the
     * header (if any) is -1 and the items count from 0.
     */
    private fun locate(position: Int): Pair<Int, Int> {
        var start = 0
        for ((index, section) in sections.withIndex()) {
            val size = sectionSize(section)
            if (position < start + size) {
                return Pair(index, position - start - (if (hasHeader(section)) 1 else 0))
            }
            start += size
        }
        throw IndexOutOfBoundsException("position $position")
    }

    override fun getItemCount(): Int {
        return sections.sumOf { sectionSize(it) }
    }

    // Two view types a section: 2 * index for its header, 2 * index + 1 for its items.
    override fun getItemViewType(position: Int): Int {
        val (index, inSection) = locate(position)
        return 2 * index + (if (inSection < 0) 0 else 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val section = sections[viewType / 2]
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType % 2 == 0) {
            section.getHeaderViewHolder(inflater.inflate(section.sectionParameters.headerResourceId!!, parent, false))
        } else {
            section.getItemViewHolder(inflater.inflate(section.sectionParameters.itemResourceId, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (index, inSection) = locate(position)
        if (inSection < 0) {
            sections[index].onBindHeaderViewHolder(holder)
        } else {
            sections[index].onBindItemViewHolder(holder, inSection)
        }
    }
}
