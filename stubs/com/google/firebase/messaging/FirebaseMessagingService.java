// Stand-in for Firebase Cloud Messaging: the service told of new push tokens (stubs/, see README).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
        Log.i("FirebaseMessaging", "onNewToken " + token);
    }
}
