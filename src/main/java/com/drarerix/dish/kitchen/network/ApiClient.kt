/*
 * Keeps one shared Retrofit for ApiInterface, built lazily on the first getClient call. It uses
 * Gson conversion, RxJava2 call adapters and a client with 60-second connect, read and write
 * timeouts. The base URL and QC_NGUON_ABI both start from a stored preference joined with strings
 * from the application instance and Define.TITLE_XUOC.
 */
package com.drarerix.dish.kitchen.network

import android.content.Context
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.drarerix.dish.kitchen.MyAppication
import com.drarerix.dish.kitchen.common.Define
import com.drarerix.dish.kitchen.common.Prefs
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiClient {
    private var retrofit: Retrofit? = null
    var BASE_NGUONGOC1 = ""
    var BASE_NGUONGOC2 = ""
    var QC_NGUON_ABI = ""
    internal var client = OkHttpClient().newBuilder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()

    fun getRetrofit(): Retrofit? {
        return retrofit
    }

    /**
     * Replaces the cached instance; passing null makes the next getClient rebuild it from current
     * preferences.
     */
    fun setRetrofit(retrofit: Retrofit?) {
        ApiClient.retrofit = retrofit
    }

    fun getApiService(context: Context): ApiInterface {
        return getClient(context).create(ApiInterface::class.java)
    }

    /**
     * The base URL is fixed when the instance is first built, so later preference changes take
     * effect only after setRetrofit(null). A null application instance is concatenated as the text
     * "null".
     */
    fun getClient(context: Context): Retrofit {
        // Ads config file address is rebuilt on every call
        QC_NGUON_ABI = Prefs.getValue(context, Prefs.PREF_ABI_NGUON) + MyAppication.instance?.apdung() + Define.TITLE_XUOC + MyAppication.instance?.quangcao() + ".txt"

        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                    .baseUrl(Prefs.getValue(context, Prefs.PREF_ABI_NGUON) + MyAppication.instance?.iphone() + Define.TITLE_XUOC +
                            MyAppication.instance?.ungdung() + Define.TITLE_XUOC)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .build()
        }

        return retrofit!!
    }

    /**
     * Joins the first three items in reverse order, so ["a","b","c"] gives "cba". Fewer than three
     * items throws IndexOutOfBoundsException.
     */
    fun swate1(parts: List<String>): String {
        return parts[2] + parts[1] + parts[0]
    }

    /**
     * Joins items 1, 3, 2, 0 in that order, so ["a","b","c","d"] gives "bdca". It needs at least
     * four items.
     */
    fun saswate2(parts: List<String>): String {
        return parts[1] + parts[3] + parts[2] + parts[0]
    }
}
