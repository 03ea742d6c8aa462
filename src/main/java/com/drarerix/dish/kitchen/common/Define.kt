package com.drarerix.dish.kitchen.common

object Define {
    // Joins the parts of an address.
    const val TITLE_XUOC = "/"

    // The ad click-limit window: three clicks inside it turn ads off until it has passed.
    const val TIME_OPEN_AD: Long = 60 * 60 * 1000L

    const val RECIPE_DETAIL_ID_TAG = "recipe_detail_id"
    const val RECIPE_CATE_NAME = "recipe_cate_name"
    const val RECIPE_CATE_ID = "recipe_cate_id"

    // Sent as app_id with recipe_detail.
    const val APP_ID = 1

    // One title a page of MainActivity's pager.
    val TITLES = arrayOf("Top", "Categories", "Dinner", "Favorites")
}
