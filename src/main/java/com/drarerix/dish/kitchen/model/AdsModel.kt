/*
 * Gson-mapped ad settings: a numeric type, one set of ad unit ids each under "google" and
 * "facebook", and an optional msg block. Each class turns itself back into JSON through toString,
 * which creates a new Gson on every call.
 */
package com.drarerix.dish.kitchen.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AdsModel {
    @SerializedName("type")
    @Expose
    var type: Int = 0

    @SerializedName("google")
    @Expose
    var google: AdIdModel? = null
    @SerializedName("facebook")
    @Expose
    var facebook: AdIdModel? = null

    @SerializedName("msg")
    @Expose
    var msg: Msg? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }

    /**
     * Inner, not nested, so each instance is tied to an outer AdsModel. Any id missing from the
     * JSON object stays null.
     */
    inner class AdIdModel {
        @SerializedName("id_full")
        @Expose
        var idFull: String? = null

        @SerializedName("id_footer")
        @Expose
        var idFooter: String? = null
        @SerializedName("app_unit_id")
        @Expose
        var appUnitId: String? = null

        override fun toString(): String {
            return Gson().toJson(this)
        }
    }

    /**
     * Carries the pkg, msg, btnPos and btnNega strings from the "msg" object. Each one is null
     * when its key is absent.
     */
    inner class Msg {

        @SerializedName("pkg")
        @Expose
        var pkg: String? = null
        @SerializedName("msg")
        @Expose
        var msg: String? = null
        @SerializedName("btnPos")
        @Expose
        var btnPos: String? = null
        @SerializedName("btnNega")
        @Expose
        var btnNega: String? = null

        override fun toString(): String {
            return Gson().toJson(this)
        }
    }
}
