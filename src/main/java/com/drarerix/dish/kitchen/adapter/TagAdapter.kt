/*
 * Lists recipe names as tag rows and reports each tapped row's position to the supplied listener.
 * A null list shows no rows.
 */
package com.drarerix.dish.kitchen.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.drarerix.dish.kitchen.R
import com.drarerix.dish.kitchen.custom.CustomAdapterListener
import com.drarerix.dish.kitchen.custom.CustomViewHolder
import com.drarerix.dish.kitchen.model.Recipe

import kotlinx.android.synthetic.main.row_tag.view.*

class TagAdapter(val mActivity: AppCompatActivity, val lsRecipes: MutableList<Recipe>?, val customAdapterListener: CustomAdapterListener) : RecyclerView.Adapter<CustomViewHolder>() {
    private val requestOptions: RequestOptions = RequestOptions()
            .placeholder(R.mipmap.ic_launcher)
            .error(R.mipmap.ic_launcher)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_tag, parent, false)
        return CustomViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // A null element leaves the name text unset, but the row still gets a click listener. A
        // null name shows as an empty string.
        if (lsRecipes?.get(position) != null) {
            holder.itemView.tv_name.text = lsRecipes?.get(position)?.name ?: ""
        }

        // The position captured at bind time is what clickItem receives.
        holder.itemView.setOnClickListener {
            customAdapterListener.clickItem(position)
        }
    }

    // Returns zero when the list is null, so RecyclerView never calls onBindViewHolder in that
    // case.
    override fun getItemCount(): Int {
        return lsRecipes?.size ?: 0
    }
}
