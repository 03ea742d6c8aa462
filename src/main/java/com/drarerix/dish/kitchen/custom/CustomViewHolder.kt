/*
 * Plain RecyclerView holder that only wraps an item view and keeps no references to its subviews.
 */
package com.drarerix.dish.kitchen.custom

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
