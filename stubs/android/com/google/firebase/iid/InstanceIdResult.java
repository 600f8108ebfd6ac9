// Stand-in for com.google.firebase.iid.InstanceIdResult (firebase-iid), whose real service needs
// Google Play services on the device: holds the device token made by FirebaseInstanceId.
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
