/*
 * Category read from JSON id and name. The children list has no annotation and starts empty, so
 * nesting subcategories needs no null check.
 */
package com.drarerix.dish.kitchen.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Category {
    @SerializedName("id")
    @Expose
    var id: String? = null
    @SerializedName("name")
    @Expose
    var name: String? = null
    var children: ArrayList<Category> = ArrayList()

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
