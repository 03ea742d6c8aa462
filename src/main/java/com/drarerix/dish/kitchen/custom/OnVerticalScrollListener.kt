package com.drarerix.dish.kitchen.custom

import androidx.recyclerview.widget.RecyclerView

/**
 * Calls onScrolledToBottom when a scroll down leaves the list unable to scroll further down.
 */
open class OnVerticalScrollListener : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            onScrolledToBottom()
        }
    }

    open fun onScrolledToBottom() {
    }
}
