/*
 * Lists instruction steps as strings in row_instruction rows. Each step's HTML is turned into
 * plain text, and a step number is shown beside it. The list may be null, which gives zero rows.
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
import kotlinx.android.synthetic.main.row_instruction.view.*

import java.util.ArrayList

class InstructionAdapter(
    val mActivity: AppCompatActivity,
    val lsInstruction: ArrayList<String>?,
    val customAdapterListener: CustomAdapterListener
) :
    RecyclerView.Adapter<CustomViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        return CustomViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_instruction, parent, false)
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {

        if (lsInstruction?.get(position) != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Adding the result to an empty string turns the Spanned into a String, so HTML
                // styling such as bold is dropped and only the text stays.
                holder.itemView.tvIngredient.text =
                    "" + Html.fromHtml(lsInstruction?.get(position), Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                holder.itemView.tvIngredient.text =
                    "" + Html.fromHtml(lsInstruction?.get(position))
            }
        }
        // The step number is the position plus one, so the third row (position 2) shows 3. It is
        // set even when the step text is null.
        holder.itemView.tvSTT.text = (position + 1).toString()
    }

    /**
     * With a null list there are zero rows, so no step number is ever bound.
     */
    override fun getItemCount(): Int {
        return lsInstruction?.size ?: 0
    }
}
