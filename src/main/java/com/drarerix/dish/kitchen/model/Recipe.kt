package com.drarerix.dish.kitchen.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A recipe in a list. One with a blank id or name stands for a native ad.
 */
class Recipe {
    @SerializedName("id")
    @Expose
    var id: String? = null
    @SerializedName("name")
    @Expose
    var name: String? = null
    @SerializedName("image")
    @Expose
    var image: String? = null
}
