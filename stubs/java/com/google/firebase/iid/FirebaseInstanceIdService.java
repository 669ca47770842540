/*
 * Stand-in for Firebase's token-refresh service (firebase-iid), which can't be had here: a Service
 * that calls onTokenRefresh() when the token-refresh intent starts it.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public static final String TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && TOKEN_REFRESH.equals(intent.getAction())) {
            onTokenRefresh();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
