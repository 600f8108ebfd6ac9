package com.pelnevex.utils.others;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.FacebookSdk;
import com.pelnevex.manager.restApi.RestApiInterface;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: holds the persisted key/value store (auth key, user data) and the one
 * RestApiInterface every view model uses.
 */
public class MyApplication extends Application {

    public static MyApplication instance;
    private RestApiInterface restApiInterface;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Library manifests are not merged, so the SDK's own start-up provider does not run.
        FacebookSdk.sdkInitialize(this);
    }

    public boolean checkIfHasNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private SharedPreferences preferences() {
        return getSharedPreferences("app_data", MODE_PRIVATE);
    }

    public void setString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public void clearData() {
        preferences().edit().clear().apply();
    }

    /**
     * Built once. The server is the "pelnevex.server" system property (default
     * Constants.BASE_URL); every request URL under Constants.BASE_URL is moved there and carries
     * the stored auth key (read per request) and the security key as headers.
     */
    public synchronized RestApiInterface provideAuthservice() {
        if (restApiInterface == null) {
            final String server = System.getProperty("pelnevex.server", Constants.BASE_URL);
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                String url = request.url().toString();
                Request.Builder builder = request.newBuilder();
                if (url.startsWith(Constants.BASE_URL)) {
                    builder.url(server + url.substring(Constants.BASE_URL.length()));
                }
                String authKey = preferences().getString(Constants.Companion.getAuthKey(), null);
                if (authKey != null) {
                    builder.header(Constants.Companion.getAuthKey(), authKey);
                }
                builder.header(Constants.Companion.getSecurityKey(), Constants.Companion.getSecurityKeyValue());
                return chain.proceed(builder.build());
            }).build();
            restApiInterface = new Retrofit.Builder()
                    .baseUrl(server)
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(RestApiInterface.class);
        }
        return restApiInterface;
    }
}
