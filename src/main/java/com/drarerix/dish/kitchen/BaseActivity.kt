/*
 * Base activity that runs Retrofit calls returning raw response bodies on the IO scheduler,
 * unwraps a JSON envelope of msgCode, msgContent and result, and hands the outcome back on the
 * main thread through overridable getResponse and getError hooks. Each call carries an isQC flag
 * that sends results either to the subclass hooks or to getResponseQC and getErrorQC, which fill
 * and save the shared adsModel. Subscriptions go into mCompositeDisposable, which is created in
 * onCreate and cleared in onDestroy, so requests belong between those two calls.
 */
package com.drarerix.dish.kitchen

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.drarerix.dish.kitchen.common.Prefs
import com.drarerix.dish.kitchen.common.Utils
import com.drarerix.dish.kitchen.model.AdsModel
import com.drarerix.dish.kitchen.network.ApiClient

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response

open class BaseActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Shared with BaseFragment, which adds its own subscriptions here; it stays null until
     * onCreate runs, and while it is null an online makeApiRequest subscribes nothing and reports
     * nothing.
     */
    var mCompositeDisposable: CompositeDisposable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCompositeDisposable = CompositeDisposable()
    }

     fun makeApiRequestQC() {
        // Passes isQC true and no loading indicator, so the result goes to getResponseQC or
        // getErrorQC rather than to the subclass hooks.
        makeApiRequest(ApiClient.getApiService(this).getAdsType(ApiClient.QC_NGUON_ABI), false, true)


    }

    /**
     * Looks for the ads model in three places in order: the in-memory adsModel, then the JSON
     * saved under PREF_SAVE_ADS, then the network; a non-null adsModel means no lookup happens at
     * all.
     */
    fun tryToGetQC() {
        if (MyAppication.instance?.adsModel == null) {
            if (TextUtils.isEmpty(Prefs.getValue(this, Prefs.PREF_SAVE_ADS))) {

                makeApiRequestQC()
            } else {
                // Restores the copy written by getResponseQC without a network call; Gson throws
                // here if the saved text is not valid JSON for AdsModel.
                MyAppication.instance?.adsModel = Gson().fromJson(Prefs.getValue(this, Prefs.PREF_SAVE_ADS), AdsModel::class.java)

            }
        }
    }

    /**
     * Delegates with isQC false, so results reach the two-argument getResponse and the
     * three-argument getError.
     */
    fun makeApiRequest(apiCall: Observable<Response<ResponseBody>>, showLoading: Boolean) {
        makeApiRequest(apiCall, showLoading, false)
    }

    fun makeApiRequest(apiCall: Observable<Response<ResponseBody>>, showLoading: Boolean, isQC: Boolean) {
        // startRequest fires before the connectivity check, so it also runs when the call then
        // fails as offline; the !! throws if PREF_ABI_NGUON has never been saved.
        if (showLoading) startRequest(Prefs.getValue(this, Prefs.PREF_ABI_NGUON)!!)
        if (Utils.checkNetworkConnection(this)) {
            if (mCompositeDisposable != null)
                // Work runs on Schedulers.io and callbacks run on the main thread, so the hooks
                // may touch views.
                mCompositeDisposable!!.add(apiCall.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableObserver<Response<ResponseBody>>() {
                            override fun onNext(responseBodyResponse: Response<ResponseBody>) {
                                val url = responseBodyResponse.raw().request().url().toString()
                                try {

                                    if (responseBodyResponse.isSuccessful) {
                                        if (responseBodyResponse.body() == null) {
                                            val errorMessage = getString(R.string.title_load_data_error)
                                            getError(url, errorMessage, responseBodyResponse.code(), isQC)
                                        } else {
                                            // string() consumes the body, so it is read once into
                                            // result and every parse below works from that text.
                                            val result = responseBodyResponse.body()?.string()
                                            if (result != null) {
                                                try {
                                                    // An envelope such as
                                                    // {"msgCode":1,"msgContent":"","result":[...]}
                                                    // yields getResponse(url, "[...]"), and msgCode 0
                                                    // with a result key yields getError with code 0 and
                                                    // msgContent as the message; a missing key or
                                                    // non-JSON text throws into the catch, so a body
                                                    // without result is reported as code -1 even when
                                                    // msgCode is present.
                                                    val msgCode = JSONObject(result).getInt("msgCode")
                                                    val msgContent = JSONObject(result).getString("msgContent")
                                                    val data = JSONObject(result).get("result")
                                                    if (msgCode == 1 && data != null) {
                                                        getResponse(url, data.toString(), isQC)
                                                    } else {
                                                        getError(url, msgContent, msgCode, isQC)
                                                    }
                                                } catch (e: Exception) {
                                                    // Non-JSON bodies are accepted as-is only for .txt resources
                                                    if (url.endsWith(".txt")) {
                                                        getResponse(url, result, isQC)
                                                    } else {
                                                        val errorMessage = getString(R.string.title_load_data_error)
                                                        getError(url, errorMessage, -1, isQC)

                                                    }
                                                }

                                            } else {
                                                val errorMessage = getString(R.string.title_load_data_error)
                                                getError(url, errorMessage, -1, isQC)
                                            }
                                        }
                                    } else {
                                        // A non-2xx status reports its HTTP code, for example 500,
                                        // with the HTTP reason phrase as the message.
                                        val errorMessage = responseBodyResponse.message()
                                        getError(url, errorMessage, responseBodyResponse.code(), isQC)
                                    }

                                } catch (e: IOException) {
                                    // Reading the body can throw IOException, which is reported
                                    // with the status code of the response it came from.
                                    e.printStackTrace()
                                    val errorMessage = e.message ?: getString(R.string.title_load_data_error)
                                    getError(url, errorMessage, responseBodyResponse.code(), isQC)
                                }

                            }

                            override fun onError(e: Throwable) {
                                // Transport failures such as timeouts end here:
                                // ApiClient.setRetrofit(null) is called, and because there is no
                                // response, the reported URL is the stored PREF_ABI_NGUON value,
                                // with code -1.
                                ApiClient.setRetrofit(null)
                                val url = Prefs.getValue(this@BaseActivity, Prefs.PREF_ABI_NGUON)
                                val errorMessage = getString(R.string.title_load_data_error)
                                getError(url!!, errorMessage, -1, isQC)
                            }

                            override fun onComplete() {

                            }
                        }))
        } else {
            // Offline requests never subscribe and are reported right away, before makeApiRequest
            // returns, with code 404 and the connection-failure message.
            val url = Prefs.getValue(this, Prefs.PREF_ABI_NGUON)
            val errorMessage = getString(R.string.message_connection_fail)
            getError(url!!, errorMessage, 404, isQC)


        }

    }


    /**
     * Subclasses override this to receive the unwrapped result of non-QC calls; the default
     * ignores it.
     */
    open fun getResponse(url: String, data: String) {


    }

    /**
     * Logs, then branches on isQC; every successful result from makeApiRequest passes through here
     * on its way to either data hook.
     */
    open fun getResponse(url: String, data: String, isQC: Boolean) {
        Utils.Log(localClassName + " url : " + url)
        Utils.Log(localClassName + " data : " + data)
        if (isQC) {
            getResponseQC(url, data)
        } else {
            getResponse(url, data)
        }


    }


    open fun getResponseQC(url: String, data: String) {
        try {

            // If Gson throws, the catch below swallows it and the preference is not written, so
            // only text that parsed is saved for tryToGetQC.
            MyAppication.instance?.adsModel = Gson().fromJson(data, AdsModel::class.java)

            Prefs.setValue(this, Prefs.PREF_SAVE_ADS, data)
        } catch (e: Exception) {
        }

    }

    /**
     * Branches on isQC the same way as getResponse; QC failures reach getErrorQC without the URL,
     * message or code.
     */
    open fun getError(url: String, errorMessage: String, code: Int, isQC: Boolean) {
        if (isQC) {
            getErrorQC()
        } else {
            getError(url, errorMessage, code)
        }

    }

    /**
     * code is the HTTP status, the envelope's msgCode, -1 for parse or transport failures, or 404
     * when offline.
     */
    open fun getError(url: String, errorMessage: String, code: Int) {
        Utils.Log(localClassName + " getError code : " + code)
        Utils.Log(localClassName + " getError url : " + url)
        Utils.Log(localClassName + " getError errorMessage : " + errorMessage)
    }

    open fun getErrorQC() {
        Utils.Log(localClassName + " getErrorQC")
    }


    open fun startRequest(url: String) {


    }


    override fun onClick(view: View) {

    }

    /**
     * Hides the soft keyboard through the focused view's window token and does nothing when no
     * view has focus.
     */
    open fun hideVK() {
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }



    open fun showToast(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }


    override fun onDestroy() {
        super.onDestroy()
        // clear disposes every pending subscription, so no callback reaches this activity after it
        // is destroyed.
        mCompositeDisposable?.clear()
    }
}
