/*
 * Singleton over a private store named "user_prefs", separate from MyApplication's "app_data"
 * store, so clear() here leaves that store untouched. Each string is written with apply(), which
 * updates memory at once and writes to disk later. Each string is read back with "" as the missing
 * value.
 */
package com.pelnevex.utils.others;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's details, the device token and the login flag, kept across restarts.
 */
public class SharedPrefUtil {

    /**
     * Keys inside the store; renaming one strands values already saved under the old name.
     */
    private static final String DEVICE_TOKEN = "device_token";
    private static final String AUTH_TOKEN = "auth_token";
    private static final String IMAGE = "image";
    private static final String USER_ID = "user_id";
    private static final String EMAIL = "email";
    private static final String NAME = "name";
    private static final String PUSH_STATUS = "push_notification_status";
    private static final String LOGIN = "login";

    /**
     * Created eagerly at class load, but the store is looked up on each call, so it works only
     * after MyApplication.onCreate has set its instance.
     */
    private static final SharedPrefUtil instance = new SharedPrefUtil();

    public static SharedPrefUtil getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return MyApplication.getInstance().getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    private void save(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    /**
     * Missing keys read as "", so callers cannot tell unset from empty. Saving null removes the
     * key, which then also reads as "".
     */
    private String get(String key) {
        return preferences().getString(key, "");
    }

    public String getDeviceToken() {
        return get(DEVICE_TOKEN);
    }

    public void saveDeviceToken(String deviceToken) {
        save(DEVICE_TOKEN, deviceToken);
    }

    public void saveAuthToken(String authToken) {
        save(AUTH_TOKEN, authToken);
    }

    public void saveImage(String image) {
        save(IMAGE, image);
    }

    public String getImage() {
        return get(IMAGE);
    }

    public void saveUserId(String userId) {
        save(USER_ID, userId);
    }

    public void saveEmail(String email) {
        save(EMAIL, email);
    }

    public String getEmail() {
        return get(EMAIL);
    }

    public void saveName(String name) {
        save(NAME, name);
    }

    public String getName() {
        return get(NAME);
    }

    public void savePushNotificationStatus(String status) {
        save(PUSH_STATUS, status);
    }

    public String getPushNotificationStatus() {
        return get(PUSH_STATUS);
    }

    /**
     * Stored as a boolean under its own key. Absence means false, so a fresh install or a cleared
     * store reads as logged out.
     */
    public void setLogin(boolean login) {
        preferences().edit().putBoolean(LOGIN, login).apply();
    }

    public boolean isLogin() {
        return preferences().getBoolean(LOGIN, false);
    }

    public void clear() {
        preferences().edit().clear().apply();
    }
}
