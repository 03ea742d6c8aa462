/*
 * Process-wide event bus built on two RxJava PublishSubjects, one carrying integer action codes
 * and one carrying recipe lists. A PublishSubject replays nothing, so each post reaches only
 * current subscribers. Observers must subscribe before the post they need.
 */
package com.drarerix.dish.kitchen.custom

import com.drarerix.dish.kitchen.model.Recipe

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class SampleEventsBus private constructor() {
    private val fragmentEventSubject: PublishSubject<Int> = PublishSubject.create()
    private val fragmentHomeEvent: PublishSubject<List<Recipe>> = PublishSubject.create()
    val fragmentEventObservable: Observable<Int>
        get() = fragmentEventSubject

    fun postFragmentAction(actionId: Int?) {
        // A null actionId fails the non-null assertion with NullPointerException.
        fragmentEventSubject.onNext(actionId!!)
    }

    fun postFragmentHomeEventAction(actionId: List<Recipe>) {
        fragmentHomeEvent.onNext(actionId)
    }

    val fragmentHomeEventObservable: Observable<List<Recipe>>
        get() = fragmentHomeEvent

    companion object {
        val EVENT_RECIPE = 0
        val EVENT_SHOPPING_LIST = 1
        val EVENT_RESUM_PAGE = 2

        private var mInstance: SampleEventsBus? = null
        /**
         * Created on first access and reused after that.
         */
        val instance: SampleEventsBus
            get() {
                if (mInstance == null) {
                    mInstance = SampleEventsBus()
                }
                return mInstance!!
            }
    }
}
