/*
 * Adapter callbacks that pass a row position, one for tapping the row and one for deleting it.
 */
package com.drarerix.dish.kitchen.custom

interface CustomFavAdapterListener {
    fun clickItem(position: Int)
    fun clickDeleteItem(position: Int)
}
