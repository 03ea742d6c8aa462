/*
 * Holds the three recipe lists of the home response: "tags", "recipe_tags" and "most_popular". Any
 * list missing from the JSON stays null.
 */
package com.drarerix.dish.kitchen.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class HomeResultModel {
    @SerializedName("tags")
    @Expose
    var tags: List<Recipe>? = null
    @SerializedName("recipe_tags")
    @Expose
    var recipeTags: List<Recipe>? = null
    @SerializedName("most_popular")
    @Expose
    var mostPopular: List<Recipe>? = null
}
