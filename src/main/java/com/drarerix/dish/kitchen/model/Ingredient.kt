/*
 * Ingredient group: a title plus item lines, where each line and the group itself carry a check
 * flag that starts false. ShoppingList stores groups of these as JSON text.
 */
package com.drarerix.dish.kitchen.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Ingredient {
    @SerializedName("title")
    @Expose
    var title: String? = null
    @SerializedName("list_item")
    @Expose
    var listItem: List<IngredientItem>? = null
    var check: Boolean = false

    override fun toString(): String {
        return Gson().toJson(this)
    }

    class IngredientItem {
        var ingredient: String? = null
        var check: Boolean = false
        override fun toString(): String {
            return Gson().toJson(this)
        }
    }
}
