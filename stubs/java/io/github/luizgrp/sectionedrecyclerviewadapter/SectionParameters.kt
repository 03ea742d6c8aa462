/*
 * Stand-in for the sectioned-RecyclerView-adapter library, which no registry here serves: the
 * layouts of one section. Only what CategorySectionAdapter calls.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter

class SectionParameters private constructor(val itemResourceId: Int, val headerResourceId: Int?) {
    class Builder(private val itemResourceId: Int) {
        private var headerResourceId: Int? = null

        fun headerResourceId(headerResourceId: Int): Builder {
            this.headerResourceId = headerResourceId
            return this
        }

        fun build(): SectionParameters {
            return SectionParameters(itemResourceId, headerResourceId)
        }
    }
}
