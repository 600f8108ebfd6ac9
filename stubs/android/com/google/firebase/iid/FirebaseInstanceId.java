// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid). The real one asks Google
// Play services for a token, which a device or test without them never gets. This one makes a
// random token once per install, keeps it in the app's SharedPreferences and hands it back in a
// completed Task, so listeners run on the main thread as with the real service.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.pelnevex.utils.others.MyApplication;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "instance_id";
    private static final String KEY_TOKEN = "token";

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(MyApplication.getInstance());
    }

    /** The device token of this install, made on the first call. */
    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
