// Stand-in for Firebase: a plain app that only logs its start (stubs/, see README).
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {

    private static FirebaseApp instance;

    public static synchronized FirebaseApp initializeApp(Context context) {
        Log.i("FirebaseApp", "initializeApp " + context.getPackageName());
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
