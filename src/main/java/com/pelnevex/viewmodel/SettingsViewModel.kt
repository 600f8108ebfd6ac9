/*
 * Wraps each settings request from RestApiInterface in one shared pipeline, and every public
 * method only builds its Observable and hands it to run. run subscribes on the io scheduler and
 * delivers the answer on the main thread. Because every request writes to the one mResponse, an
 * observer sees the states of overlapping requests interleaved and has to tell the results apart
 * by their content.
 */
package com.pelnevex.viewmodel

import android.app.Activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelnevex.manager.restApi.RestApiInterface
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.utils.others.MyApplication

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

/**
 * Cards, custom-trait payment, notification setting, password, CMS pages and FAQ requests, each
 * reported through mResponse as a loading state, then a success or an error state
 * (HomeViewModel's pattern).
 */
class SettingsViewModel : ViewModel() {

    /**
     * Fetched once when the ViewModel is built, so MyApplication must already have its instance by
     * then.
     */
    val restApiInterface: RestApiInterface = MyApplication.getInstance().provideAuthservice()
    /**
     * Observers attach to this one instance, so reassigning the var would leave them watching the
     * old one.
     */
    var mResponse = MutableLiveData<RestObservable>()

    fun getCardsList(activity: Activity, isLoad: Boolean) = run(activity, isLoad, restApiInterface.getCardList())

    fun deleteCard(activity: Activity, isLoad: Boolean, map: HashMap<String, String>) =
        run(activity, isLoad, restApiInterface.deleteCard(map))

    fun setDefaultCard(activity: Activity, isLoad: Boolean, map: HashMap<String, String>) =
        run(activity, isLoad, restApiInterface.setDefaultCard(map))

    fun addCard(activity: Activity, isLoad: Boolean, map: HashMap<String, String>) =
        run(activity, isLoad, restApiInterface.addCard(map))

    fun editCard(activity: Activity, isLoad: Boolean, map: HashMap<String, String>) =
        run(activity, isLoad, restApiInterface.editCard(map))

    fun createCustomTraitCheckExistAPI(activity: Activity, isLoad: Boolean, map: HashMap<String, String>) =
        run(activity, isLoad, restApiInterface.createCustomTraitCheckExist(map))

    fun getPaypalWebviewLinkAPI(activity: Activity, isLoad: Boolean, map: HashMap<String, String>) =
        run(activity, isLoad, restApiInterface.getPaypalWebviewLink(map))

    fun createCustomTrait(activity: Activity, isLoad: Boolean, map: HashMap<String, String>) =
        run(activity, isLoad, restApiInterface.createCustomTrait(map))

    fun notificationOnOff(activity: Activity, isLoad: Boolean, map: HashMap<String, String>) =
        run(activity, isLoad, restApiInterface.notificationOnOff(map))

    fun getCMSDetails(activity: Activity, isLoad: Boolean, map: HashMap<String, String>) =
        run(activity, isLoad, restApiInterface.getCmsDeatils(map))

    fun getFaqList(activity: Activity, isLoad: Boolean) = run(activity, isLoad, restApiInterface.getFAQList())

    fun changePassword(activity: Activity, isLoad: Boolean, map: HashMap<String, String>) =
        run(activity, isLoad, restApiInterface.changePassword(map))

    /**
     * Call from the main thread: doOnSubscribe sets the loading state on the subscribing thread,
     * and the result comes back on the main thread.
     */
    private fun <T : Any> run(activity: Activity, isLoad: Boolean, request: Observable<T>) {
        // The tests swap the io scheduler for a trampoline, so the request runs on the calling
        // thread and its answer waits for the main looper to idle. doOnSubscribe sits after
        // observeOn, so the loading value is set on the subscribing thread, and LiveData's
        // setValue throws on any thread other than main.
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mResponse.value = RestObservable.loading(activity, isLoad) }
                .subscribe({ response ->
                    mResponse.value = RestObservable.success(response)
                }, { t ->
                    mResponse.value = RestObservable.error(activity, t)
                })
    }
}
