// Stand-in for Firebase Analytics, which needs the app's Google project and Google's servers:
// the code only asks for the instance.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
