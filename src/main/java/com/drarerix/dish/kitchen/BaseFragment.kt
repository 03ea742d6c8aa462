/*
 * Runs a Retrofit call on the IO scheduler for a fragment, unwraps the same msgCode, msgContent
 * and result envelope as BaseActivity on the main thread, and reports through overridable
 * getResponse and getError hooks, with no QC routing. Subscriptions are added to the host
 * activity's mCompositeDisposable, so they last until that activity is destroyed rather than the
 * fragment. Each callback therefore checks that the fragment is still attached before using
 * resources or hooks. The host must be a BaseActivity whose onCreate has already run.
 */
package com.drarerix.dish.kitchen

import android.view.View

import androidx.fragment.app.Fragment

import com.drarerix.dish.kitchen.common.Prefs
import com.drarerix.dish.kitchen.common.Utils
import com.drarerix.dish.kitchen.network.ApiClient

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response

open class BaseFragment : Fragment(), View.OnClickListener {


    /**
     * The fragment must be attached when this is called, since activity is cast to BaseActivity
     * before any check and the cast throws when activity is null.
     */
    fun makeApiRequest(apiCall: Observable<Response<ResponseBody>>, showLoading: Boolean) {

        if (showLoading) startRequest(Prefs.getValue(activity as BaseActivity, Prefs.PREF_ABI_NGUON)!!)
        if (Utils.checkNetworkConnection(activity as BaseActivity)) {
            // Because the activity's composite is borrowed, a request still completes after the
            // fragment detaches; if the composite is null, an online request is skipped with no
            // callback.
            val mCompositeDisposable = (activity as BaseActivity).mCompositeDisposable
            if (mCompositeDisposable != null)
                mCompositeDisposable.add(apiCall.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableObserver<Response<ResponseBody>>() {
                            override fun onNext(responseBodyResponse: Response<ResponseBody>) {
                                // Both guards are needed because the subscription can outlive the
                                // fragment, and getString on a detached fragment throws; if either
                                // check fails, the response is dropped without any hook being
                                // called.
                                if (activity != null) {

                                    if (isAdded) {

                                        val url = responseBodyResponse.raw().request().url().toString()
                                        try {

                                            if (responseBodyResponse.isSuccessful) {
                                                if (responseBodyResponse.body() == null) {
                                                    val errorMessage = getString(R.string.title_load_data_error)
                                                    getError(url, errorMessage, responseBodyResponse.code())
                                                } else {
                                                    val result = responseBodyResponse.body()?.string()
                                                    if (result != null) {
                                                        try {
                                                            // Same envelope rules as BaseActivity: msgCode 1
                                                            // with a result key gives getResponse with the
                                                            // result text, any other msgCode gives getError with
                                                            // that code, and a missing key or non-JSON text
                                                            // throws into the catch.
                                                            val msgCode = JSONObject(result).getInt("msgCode")
                                                            val msgContent = JSONObject(result).getString("msgContent")
                                                            val data = JSONObject(result).get("result")
                                                            if (msgCode == 1 && data != null) {
                                                                getResponse(url, data.toString())
                                                            } else {
                                                                getError(url, msgContent, msgCode)

                                                            }
                                                        } catch (e: Exception) {
                                                            // Non-JSON bodies are accepted as-is only for .txt resources
                                                            if (url.endsWith(".txt")) {
                                                                getResponse(url, result)

                                                            } else {

                                                                val errorMessage = getString(R.string.title_load_data_error)
                                                                getError(url, errorMessage, -1)

                                                            }
                                                        }

                                                    } else {
                                                        val errorMessage = getString(R.string.title_load_data_error)
                                                        getError(url, errorMessage, -1)
                                                    }
                                                }
                                            } else {
                                                // A non-2xx status passes on its HTTP code and
                                                // reason phrase.
                                                val errorMessage = responseBodyResponse.message()
                                                getError(url, errorMessage, responseBodyResponse.code())
                                            }

                                        } catch (e: IOException) {
                                            e.printStackTrace()
                                            val errorMessage = e.message ?: getString(R.string.title_load_data_error)
                                            getError(url, errorMessage, responseBodyResponse.code())
                                        }
                                    }
                                }
                            }

                            override fun onError(e: Throwable) {
                                if (activity != null) {
                                    if (isAdded) {
                                        // As in the activity, a transport error calls
                                        // ApiClient.setRetrofit(null) and reports the stored
                                        // PREF_ABI_NGUON value with code -1, because no response
                                        // URL exists.
                                        ApiClient.setRetrofit(null)
                                        val url = Prefs.getValue(activity as BaseActivity, Prefs.PREF_ABI_NGUON)
                                        val errorMessage = getString(R.string.title_load_data_error)
                                        getError(url!!, errorMessage, -1)

                                    }
                                }

                            }

                            override fun onComplete() {

                            }
                        }))
        } else {
            // Offline, nothing is subscribed and the failure is reported with code 404 before
            // makeApiRequest returns.
            if (activity != null) {
                if (isAdded) {
                    val url = Prefs.getValue(activity as BaseActivity, Prefs.PREF_ABI_NGUON)
                    val errorMessage = getString(R.string.message_connection_fail)
                    getError(url!!, errorMessage, 404)

                }
            }


        }

    }

    /**
     * The default only logs; subclasses override it to consume the unwrapped result, which arrives
     * as JSON text or, for .txt URLs, as the raw body.
     */
    open fun getResponse(url: String, data: String) {
        Utils.Log("url : " + url)
        Utils.Log("data : " + data)

    }


    /**
     * The default only logs; code takes the same values as in BaseActivity's three-argument
     * getError.
     */
    open fun getError(url: String, errorMessage: String, code: Int) {
        Utils.Log("getError code : " + code)
        Utils.Log("getError url : " + url)
        Utils.Log("getError errorMessage : " + errorMessage)
    }


    /**
     * Called only when showLoading is true, before the connectivity check, with the stored
     * PREF_ABI_NGUON value rather than the request URL.
     */
    open fun startRequest(url: String) {


    }


    override fun onClick(view: View) {

    }
}
