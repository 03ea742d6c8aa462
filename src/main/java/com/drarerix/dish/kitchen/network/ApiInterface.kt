/*
 * Retrofit endpoints resolved against ApiClient's base URL. Each call returns an Observable of the
 * raw Response, so callers check the HTTP status and parse the body into model classes themselves.
 */
package com.drarerix.dish.kitchen.network

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiInterface {

    @GET("home_page")
    fun getHomePage(): Observable<Response<ResponseBody>>

    @GET("get_list_category")
    fun getListCategory(): Observable<Response<ResponseBody>>

    /**
     * The limit and offset values are sent exactly as given, so callers work out paging
     * themselves.
     */
    @GET("get_recipe_category")
    fun getRecipesOfCategory(@Query(value = "id") id: String
                             , @Query(value = "limit") limit: Int
                             , @Query(value = "offset") offset: Int): Observable<Response<ResponseBody>>

    @GET("recipe_detail")
    fun getRecipeDetail(@Query(value = "id") id: String
                        , @Query(value = "app_id") app_id: Int): Observable<Response<ResponseBody>>

    @GET("search_name")
    fun searchRecipesByName(@Query(value = "key") key: String
                            , @Query(value = "limit") limit: Int
                            , @Query(value = "offset") offset: Int): Observable<Response<ResponseBody>>

    @GET("fillter_recipe_category")
    fun getRecipesByFilter(@Query(value = "id") id: String
                           , @Query(value = "fillter") fillter: String
                           , @Query(value = "limit") limit: Int
                           , @Query(value = "offset") offset: Int): Observable<Response<ResponseBody>>

    /**
     * An absolute fileUrl, such as ApiClient.QC_NGUON_ABI, replaces the base URL entirely, while a
     * relative one resolves against it.
     */
    @GET
    fun getAdsType(@Url fileUrl: String): Observable<Response<ResponseBody>>
}
