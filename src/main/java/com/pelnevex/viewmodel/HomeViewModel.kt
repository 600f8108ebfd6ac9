/*
 * Runs the app's profile, trait, connection, notification, payment-history and logout server calls
 * and publishes their progress through one LiveData. Every public method gets an Observable from
 * the shared RestApiInterface, runs the network work on the RxJava io scheduler and delivers
 * results on the Android main thread. Each writes a loading RestObservable into mResponse when
 * subscribed, then a success value per emitted response or an error value on failure. Because
 * LiveData.setValue is used, callers must start these methods on the main thread. editProfile
 * alone chooses between two endpoints before joining the same pipeline.
 */
package com.pelnevex.viewmodel

import android.app.Activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelnevex.manager.restApi.RestApiInterface
import com.pelnevex.manager.restApi.RestObservable
import com.pelnevex.pojo.EditProfileResponse
import com.pelnevex.utils.others.MyApplication
import com.pelnevex.utils.others.ValidationsClass

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.HashMap

import okhttp3.RequestBody

/**
 * Keeps no per-request state beyond mResponse, so one instance can serve a screen for many
 * different calls. Whichever call reports last leaves its value as the current one.
 */
class HomeViewModel : ViewModel() {

    private val TAG = HomeViewModel::class.java.name
    /**
     * Resolved once when the ViewModel is constructed, so the application singleton must already
     * be able to provide the auth service at that moment. Every method below issues its request
     * through this same instance.
     */
    val restApiInterface: RestApiInterface = MyApplication.getInstance().provideAuthservice()
    /**
     * Single channel for every call's outcome. A value here carries only the RestObservable built
     * from a response or throwable, not which method started the request, so overlapping calls
     * interleave their loading, success and error values.
     */
    var mResponse = MutableLiveData<RestObservable>()

    /**
     * The map is handed unchanged to the endpoint. For example, calling this with isLoad = true
     * first sets loading(activity, true), then success(profile) once the io-thread request
     * returns, or error(activity, t) if it fails.
     */
    fun getProfile(activity: Activity, isLoad: Boolean, map: HashMap<String, String>) {
        // subscribeOn puts the request on the io pool. observeOn moves the success and error
        // callbacks back to the main thread, where setValue is allowed.
        restApiInterface.getProfile(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mResponse.value = RestObservable.loading(activity, isLoad) }
                .subscribe({ profileResponse ->
                    mResponse.value = RestObservable.success(profileResponse)
                }, { t ->
                    mResponse.value = RestObservable.error(activity, t)
                })
    }

    /**
     * Unlike its neighbours, this method takes the map before isLoad, so positional callers must
     * keep that order.
     */
    fun getHomeTraits(activity: Activity, map: HashMap<String, String>, isLoad: Boolean) {
        // doOnSubscribe sits below observeOn, so the loading value is set on the thread that calls
        // subscribe, which is the caller's thread, before any network work starts. Calling this
        // off the main thread would make setValue throw.
        restApiInterface.getHomeTraits(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mResponse.value = RestObservable.loading(activity, isLoad) }
                .subscribe({ homeTraitsListResponse ->
                    mResponse.value = RestObservable.success(homeTraitsListResponse)
                }, { t ->
                    mResponse.value = RestObservable.error(activity, t)
                })
    }

    /**
     * Same loading then success-or-error sequence as getProfile; the report details travel only in
     * the map.
     */
    fun reportConnection(activity: Activity, isLoad: Boolean, map: HashMap<String, String>) {
        // An error consumer is supplied, so a failed request becomes an error RestObservable
        // instead of reaching RxJava's global error handler.
        restApiInterface.reportConnection(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mResponse.value = RestObservable.loading(activity, isLoad) }
                .subscribe({ reportConnectionResponse ->
                    mResponse.value = RestObservable.success(reportConnectionResponse)
                }, { t ->
                    mResponse.value = RestObservable.error(activity, t)
                })
    }

    /**
     * The map is not inspected here, so an empty map is still sent, and the server's answer
     * decides what reaches mResponse.
     */
    fun removeConnection(activity: Activity, isLoad: Boolean, map: HashMap<String, String>) {
        // Any response the API layer emits is wrapped as success whatever its contents; only a
        // thrown error takes the error branch.
        restApiInterface.removeConnection(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mResponse.value = RestObservable.loading(activity, isLoad) }
                .subscribe({ removeConnectionResponse ->
                    mResponse.value = RestObservable.success(removeConnectionResponse)
                }, { t ->
                    mResponse.value = RestObservable.error(activity, t)
                })
    }

    /**
     * Differs from acceptConnectionRequest only in the endpoint. Both share mResponse, so if
     * accept and reject run close together, the one that finishes later becomes the current value.
     */
    fun rejectConnectionRequest(activity: Activity, isLoad: Boolean, map: HashMap<String, String>) {
        restApiInterface.rejectConnectionRequest(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mResponse.value = RestObservable.loading(activity, isLoad) }
                .subscribe({ rejectConnectionResponse ->
                    mResponse.value = RestObservable.success(rejectConnectionResponse)
                }, { t ->
                    mResponse.value = RestObservable.error(activity, t)
                })
    }

    /**
     * The activity goes to both loading and error so those factory methods can use it; success
     * needs only the response object.
     */
    fun acceptConnectionRequest(activity: Activity, isLoad: Boolean, map: HashMap<String, String>) {
        restApiInterface.acceptConnectionRequest(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mResponse.value = RestObservable.loading(activity, isLoad) }
                .subscribe({ acceptConnectionResponse ->
                    mResponse.value = RestObservable.success(acceptConnectionResponse)
                }, { t ->
                    mResponse.value = RestObservable.error(activity, t)
                })
    }

    /**
     * Trait data is sent as string fields only; no file part is built here, unlike editProfile.
     */
    fun addTrait(activity: Activity, isLoad: Boolean, map: HashMap<String, String>) {
        restApiInterface.addTrait(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mResponse.value = RestObservable.loading(activity, isLoad) }
                .subscribe({ addTraitResponse ->
                    mResponse.value = RestObservable.success(addTraitResponse)
                }, { t ->
                    mResponse.value = RestObservable.error(activity, t)
                })
    }

    /**
     * Same pipeline as addTrait; which trait is changed is decided entirely by the map contents.
     */
    fun editTrait(activity: Activity, isLoad: Boolean, map: HashMap<String, String>) {
        restApiInterface.editTrait(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mResponse.value = RestObservable.loading(activity, isLoad) }
                .subscribe({ editTraitResponse ->
                    mResponse.value = RestObservable.success(editTraitResponse)
                }, { t ->
                    mResponse.value = RestObservable.error(activity, t)
                })
    }

    /**
     * A repeated call sends a second request; nothing here suppresses duplicates, and each call
     * adds its own loading and result values.
     */
    fun deleteTrait(activity: Activity, isLoad: Boolean, map: HashMap<String, String>) {
        restApiInterface.deleteTrait(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mResponse.value = RestObservable.loading(activity, isLoad) }
                .subscribe({ deleteTraitResponse ->
                    mResponse.value = RestObservable.success(deleteTraitResponse)
                }, { t ->
                    mResponse.value = RestObservable.error(activity, t)
                })
    }

    /**
     * The API suffix changes nothing: the flow is identical to the unsuffixed methods and calls
     * sendConnectionRequest.
     */
    fun sendConnectionRequestAPI(activity: Activity, isLoad: Boolean, map: HashMap<String, String>) {
        restApiInterface.sendConnectionRequest(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mResponse.value = RestObservable.loading(activity, isLoad) }
                .subscribe({ sendConnectionRequestResponse ->
                    mResponse.value = RestObservable.success(sendConnectionRequestResponse)
                }, { t ->
                    mResponse.value = RestObservable.error(activity, t)
                })
    }

    /**
     * The details payload arrives as the success value; callers read it from mResponse rather than
     * from a return value, since the method returns Unit.
     */
    fun connectionDetailsAPI(activity: Activity, isLoad: Boolean, map: HashMap<String, String>) {
        restApiInterface.connectionDetails(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mResponse.value = RestObservable.loading(activity, isLoad) }
                .subscribe({ connectionDetailsResponse ->
                    mResponse.value = RestObservable.success(connectionDetailsResponse)
                }, { t ->
                    mResponse.value = RestObservable.error(activity, t)
                })
    }

    /**
     * Delegates to addTraitReview; the review fields are whatever the map holds.
     */
    fun addReviewAPI(activity: Activity, isLoad: Boolean, map: HashMap<String, String>) {
        restApiInterface.addTraitReview(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mResponse.value = RestObservable.loading(activity, isLoad) }
                .subscribe({ addTraitReviewResponse ->
                    mResponse.value = RestObservable.success(addTraitReviewResponse)
                }, { t ->
                    mResponse.value = RestObservable.error(activity, t)
                })
    }

    /**
     * Removes through the server only; any local list shown on screen must be updated by the
     * observer when the success value arrives.
     */
    fun removeNotificationAPI(activity: Activity, isLoad: Boolean, map: HashMap<String, String>) {
        restApiInterface.removeNotification(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mResponse.value = RestObservable.loading(activity, isLoad) }
                .subscribe({ removeNotificationResponse ->
                    mResponse.value = RestObservable.success(removeNotificationResponse)
                }, { t ->
                    mResponse.value = RestObservable.error(activity, t)
                })
    }

    /**
     * Map values are already RequestBody objects, unlike the string maps elsewhere, so they can be
     * sent alongside the optional file part.
     */
    fun editProfile(activity: Activity, isLoad: Boolean, map: HashMap<String, RequestBody>, mImage: String, mValidationClass: ValidationsClass) {
        // Declared without a value; Kotlin's definite-assignment check requires both branches
        // below to assign it before use.
        val editProfileObservable :Observable<EditProfileResponse>

        // Send the image part only when an image path is given
        if(!mValidationClass.checkStringNull(mImage)) {
            // The part is named "image" and built from mImage used as a local file path.
            val fileToUpload = mValidationClass.prepareFilePart("image", File(mImage))
            // Both endpoints return Observable<EditProfileResponse>, so the single chain below
            // handles either path.
            editProfileObservable = restApiInterface.editProfile(map,fileToUpload)
        } else {
            // Reached when checkStringNull reports the path as null or empty, so only the field
            // parts are sent.
            editProfileObservable = restApiInterface.updateProfileWithoutImage(map)
        }

        // From here the chain matches the other methods: loading on subscribe, then success or
        // error on the main thread.
        editProfileObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mResponse.value = RestObservable.loading(activity, isLoad) }
                .subscribe({ editProfileResponse ->
                    mResponse.value = RestObservable.success(editProfileResponse)
                }, { t ->
                    mResponse.value = RestObservable.error(activity, t)
                })
    }


    /**
     * Takes no map, so the endpoint is called with no caller-supplied parameters.
     */
    fun getConnectionRequestsApi(activity: Activity, isLoad: Boolean) {
        restApiInterface.getConnectionRequests()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mResponse.value = RestObservable.loading(activity, isLoad) }
                .subscribe({ connectionRequestsResponse ->
                    mResponse.value = RestObservable.success(connectionRequestsResponse)
                }, { t ->
                    mResponse.value = RestObservable.error(activity, t)
                })
    }

    /**
     * Parameterless like getConnectionRequestsApi; only isLoad varies the loading value.
     */
    fun getMyConnectionsApi(activity: Activity, isLoad: Boolean) {
        restApiInterface.getMyConnections()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mResponse.value = RestObservable.loading(activity, isLoad) }
                .subscribe({ myConnectionsResponse ->
                    mResponse.value = RestObservable.success(myConnectionsResponse)
                }, { t ->
                    mResponse.value = RestObservable.error(activity, t)
                })
    }

    /**
     * Unlike getMyConnectionsApi, this endpoint takes a map, so any filtering or paging values
     * must be put there by the caller.
     */
    fun getAllConnectionsApi(activity: Activity, isLoad: Boolean, map: HashMap<String, String>) {
        restApiInterface.getAllConnections(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mResponse.value = RestObservable.loading(activity, isLoad) }
                .subscribe({ getAllConnectionResponse ->
                    mResponse.value = RestObservable.success(getAllConnectionResponse)
                }, { t ->
                    mResponse.value = RestObservable.error(activity, t)
                })
    }


    /**
     * Fetches the user's traits with no parameters; the result replaces whatever value mResponse
     * held before.
     */
    fun getMyTraitsApi(activity: Activity, isLoad: Boolean) {
        restApiInterface.getMyTraits()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mResponse.value = RestObservable.loading(activity, isLoad) }
                .subscribe({ myTraitsResponse ->
                    mResponse.value = RestObservable.success(myTraitsResponse)
                }, { t ->
                    mResponse.value = RestObservable.error(activity, t)
                })
    }

    /**
     * Separate endpoint from getMyTraitsApi, the posts list, though both publish into the same
     * mResponse.
     */
    fun getMyTraitsPostApi(activity: Activity, isLoad: Boolean) {
        restApiInterface.getMyTraitPosts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mResponse.value = RestObservable.loading(activity, isLoad) }
                .subscribe({ myTraitsPostResponse ->
                    mResponse.value = RestObservable.success(myTraitsPostResponse)
                }, { t ->
                    mResponse.value = RestObservable.error(activity, t)
                })
    }

    /**
     * Another parameterless fetch; the emitted list is passed to success as received.
     */
    fun getFreeTraitsList(activity: Activity, isLoad: Boolean) {
        restApiInterface.getFreeTraitsList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mResponse.value = RestObservable.loading(activity, isLoad) }
                .subscribe({ freeTraitsList ->
                    mResponse.value = RestObservable.success(freeTraitsList)
                }, { t ->
                    mResponse.value = RestObservable.error(activity, t)
                })
    }

    /**
     * A failure here surfaces as an error value just like the write calls, so observers cannot
     * tell a failed list load from a failed action except by context.
     */
    fun notificationListApi(activity: Activity, isLoad: Boolean) {
        restApiInterface.notificationsList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mResponse.value = RestObservable.loading(activity, isLoad) }
                .subscribe({ notificationListResponse ->
                    mResponse.value = RestObservable.success(notificationListResponse)
                }, { t ->
                    mResponse.value = RestObservable.error(activity, t)
                })
    }

    /**
     * Read-only fetch with the same threading rules: start it on the main thread so the loading
     * value can be set.
     */
    fun paymentHistoryList(activity: Activity, isLoad: Boolean) {
        restApiInterface.paymentHistory()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mResponse.value = RestObservable.loading(activity, isLoad) }
                .subscribe({ paymentHistoryResponse ->
                    mResponse.value = RestObservable.success(paymentHistoryResponse)
                }, { t ->
                    mResponse.value = RestObservable.error(activity, t)
                })
    }

    /**
     * The logout result is only published to mResponse; nothing is cleared locally here, so the
     * observer must act on the success value.
     */
    fun logoutApi(activity: Activity, isLoad: Boolean) {
        // Uses getLogout with no parameters.
        restApiInterface.getLogout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mResponse.value = RestObservable.loading(activity, isLoad) }
                .subscribe({ logoutResponse ->
                    mResponse.value = RestObservable.success(logoutResponse)
                }, { t ->
                    mResponse.value = RestObservable.error(activity, t)
                })
    }
}
