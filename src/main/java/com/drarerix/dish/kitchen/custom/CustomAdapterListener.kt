/*
 * Callback a list adapter uses to report the position of a tapped item.
 */
package com.drarerix.dish.kitchen.custom

interface CustomAdapterListener {
    fun clickItem(position: Int)
}
