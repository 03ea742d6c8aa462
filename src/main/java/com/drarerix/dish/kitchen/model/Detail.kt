package com.drarerix.dish.kitchen.model

import com.google.gson.Gson

/**
 * A whole recipe, as DetailActivity shows it and tbl_detail stores it. listTp holds the
 * ingredients joined with "__".
 */
class Detail {
    var tblId: Int = 0
    var id: String? = null
    var name: String? = null
    var image: String? = null
    var description: String? = null
    var prepTime: String? = null
    var cookTime: String? = null
    var totalTime: String? = null
    var recipeYield: String? = null
    var recipeInstructions: String? = null
    var nutrition: String? = null
    var listTp: String? = null
    var rate: Int = 0
    var count_exit_comment: Int = 0

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
