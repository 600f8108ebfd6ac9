/*
 * Each public call builds a RestApiInterface request and hands it to run. run does the network
 * work on the io scheduler and posts a loading state, then a success or an error state, into the
 * one mResponse LiveData. All four calls share that LiveData, so the states of overlapping
 * requests interleave there. Screens observe it through getMResponse.
 */
package com.pelnevex.viewmodel;

import android.app.Activity;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelnevex.manager.restApi.RestApiInterface;
import com.pelnevex.manager.restApi.RestObservable;
import com.pelnevex.utils.others.MyApplication;

import java.util.HashMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Login, social login, sign-up and forgotten-password requests, each reported through mResponse
 * as a loading state, then a success or an error state (HomeViewModel's pattern).
 */
public class AuthViewModel extends ViewModel {

    /**
     * Taken at construction from the application's shared client, so MyApplication must already be
     * created.
     */
    private final RestApiInterface restApiInterface = MyApplication.getInstance().provideAuthservice();
    private final MutableLiveData<RestObservable> mResponse = new MutableLiveData<>();

    public MutableLiveData<RestObservable> getMResponse() {
        return mResponse;
    }

    /**
     * isLoad reaches only the loading state, passed along with the activity.
     */
    public void loginApi(Activity activity, boolean isLoad, HashMap<String, String> map) {
        run(activity, isLoad, restApiInterface.login(map));
    }

    public void socialLoginApi(Activity activity, boolean isLoad, HashMap<String, String> map) {
        run(activity, isLoad, restApiInterface.socialLogin(map));
    }

    /**
     * Sign-up goes out as multipart: the text fields as RequestBody values and the image as a
     * separate part.
     */
    public void signUpApi(Activity activity, boolean isLoad, HashMap<String, RequestBody> map, MultipartBody.Part image) {
        run(activity, isLoad, restApiInterface.signUp(map, image));
    }

    public void forgotPasswordApi(Activity activity, boolean isLoad, HashMap<String, String> map) {
        run(activity, isLoad, restApiInterface.forgotPassword(map));
    }

    /** Call from the main thread: doOnSubscribe sets the loading state on the subscribing thread. */
    private <T> void run(Activity activity, boolean isLoad, Observable<T> request) {
        // observeOn moves both success and error to the main thread, where setValue is allowed.
        // Any failure, from the network or from parsing the reply, ends as the error state.
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mResponse.setValue(RestObservable.loading(activity, isLoad)))
                .subscribe(response -> mResponse.setValue(RestObservable.success(response)),
                        t -> mResponse.setValue(RestObservable.error(activity, t)));
    }
}
