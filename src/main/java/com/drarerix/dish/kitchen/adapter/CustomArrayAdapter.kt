/*
 * Backs a filterable list of categories. The full list from the constructor stays in listAllKey,
 * while listKeys holds the current matches and is what the adapter counts and displays. listKeys
 * starts empty, so nothing shows until the filter has run. The filter runs autocomplete over the
 * full list, and publishResults swaps the result into listKeys.
 */
package com.drarerix.dish.kitchen.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView

import com.drarerix.dish.kitchen.R
import com.drarerix.dish.kitchen.model.Category

class CustomArrayAdapter(context: Context?, resource: Int, objects: ArrayList<Category>?) : ArrayAdapter<Category>(context!!, resource, objects!!) {
    var listKeys: ArrayList<Category>? = java.util.ArrayList()
    var listAllKey: ArrayList<Category>?
    var vi: LayoutInflater? = null

    init {
        // The same list object is kept, not copied, so later changes by the caller affect what
        // filtering sees.
        listAllKey = objects
        listKeys = java.util.ArrayList()
        vi = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getCount(): Int {
        return listKeys?.size!!
    }

    override fun getItem(position: Int): Category? {
        return listKeys?.get(position)
    }

    override fun getView(position: Int, mConvertView: View?, parent: ViewGroup): View {
        // The returned item is unused; the row text is read from listKeys below.
        getItem(position)
        var convertView = mConvertView
        if (convertView == null) {
            convertView = vi?.inflate(R.layout.row_category_item, parent, false)
        }
        convertView?.findViewById<TextView>(R.id.tvName)?.text = listKeys?.get(position)?.name
        return convertView!!
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                // A null constraint becomes the text "null" through toString, not an empty query.
                val filtered = autocomplete(constraint.toString())
                filterResults.values = filtered
                filterResults.count = filtered.size
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Clearing first means the old matches never mix with the new ones.
                listKeys?.clear()
                listKeys?.addAll(results?.values as List<Category>)
                // An empty result invalidates the data set instead of reporting a change.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged()
                } else {
                    notifyDataSetInvalidated()
                }
            }
        }
    }

    private fun autocomplete(constraint: String): List<Category> {
        val listFiltered = ArrayList<Category>()
        listAllKey?.map {
            // Both sides are lowercased, so "Cake" and "cake" match "Cake". A null name throws.
            if (it.name?.toLowerCase()!!.contains(constraint.toLowerCase(), false)) {
                listFiltered.add(it)
            }
        }
        return listFiltered
    }
}
