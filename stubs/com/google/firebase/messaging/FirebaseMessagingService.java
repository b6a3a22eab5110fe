// Stand-in for Firebase Cloud Messaging's service, which Google's servers feed through the app's
// Google project: a plain Service whose onMessageReceived does nothing until the app overrides it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
