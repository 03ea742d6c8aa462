/*
 * Saved shopping-list row whose ingredients are stored as one JSON string. getListIngredient
 * parses that string back into Ingredient groups.
 */
package com.drarerix.dish.kitchen.model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ShoppingList {
    var id: Int = 0
    var recipe_id: Int = 0
    var name: String? = null
    var ingredient: String? = null

    /**
     * Builds a new list on each call. Null or empty text, or JSON that parses to null or an empty
     * array, yields an empty list, while malformed JSON makes Gson throw.
     */
    fun getListIngredient(): ArrayList<Ingredient> {
        val list = ArrayList<Ingredient>()
        if (!ingredient.isNullOrEmpty()) {
            // The TypeToken keeps the generic element type, so Gson builds Ingredient objects
            // rather than plain maps.
            val listTypeIngredientTemp = object : TypeToken<ArrayList<Ingredient>>() {}.type
            val tmp = Gson().fromJson<ArrayList<Ingredient>>(ingredient, listTypeIngredientTemp)
            if (tmp != null && !tmp.isEmpty()) {
                list.addAll(tmp)
            }
        }
        return list
    }

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
