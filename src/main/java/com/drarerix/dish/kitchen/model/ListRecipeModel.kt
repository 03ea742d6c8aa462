/*
 * One page of recipes as sent by the server: the toTal count and the list. The fillter field has
 * no annotation and starts null.
 */
package com.drarerix.dish.kitchen.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListRecipeModel {
    @SerializedName("toTal")
    @Expose
    var toTal: Int = 0
    @SerializedName("list")
    @Expose
    var list: List<Recipe>? = null

    var fillter: List<Recipe>? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
