/*
 * Routes each Firebase data message by the "notificationjson" entry of its data map. When Push
 * reports the app in the foreground, the text goes to the page through Push.sendMessage. Otherwise
 * it becomes a system notification whose tap restarts MainActivity with the same text as an extra.
 * Both paths read the same key, so the sender and the front end must agree on it.
 */
package com.cyroro.plugin.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.cyroro.Colonya.BuildConfig;
import com.cyroro.Colonya.MainActivity;
import com.cyroro.Colonya.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's Firebase messaging service. A message's "notificationjson" payload goes straight to
 * JavaScript while the app is in the foreground; otherwise it becomes a notification that starts
 * MainActivity afresh with the payload, which the onMessageReceived action then answers.
 */
public class PushService extends FirebaseMessagingService {
    private static final String TAG = "com.cyroro.plugin.push";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String payload = remoteMessage.getData().get("notificationjson");
        if (Push.isInForeground()) {
            try {
                Push.sendMessage(new JSONObject(payload));
            } catch (JSONException e) {
                Log.d(TAG, "onMessageReceived: error " + e.getMessage());
            }
            // Returning here keeps a foreground message from also raising a notification.
            return;
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26 on, and notifications there need one. Its id and name both
        // come from BuildConfig.textoPush, which is also the channel passed to the builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(BuildConfig.textoPush, BuildConfig.textoPush,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // NEW_TASK with CLEAR_TASK discards the existing task, so MainActivity starts afresh and
        // sees the payload extra.
        Intent open = new Intent(this, MainActivity.class)
                .putExtra("notificationjson", payload)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Id 0 is used for every message, so a newer notification replaces the previous one.
        // FLAG_UPDATE_CURRENT makes the pending intent carry the latest payload.
        manager.notify(0, new NotificationCompat.Builder(this, BuildConfig.textoPush)
                .setSmallIcon(R.drawable.ic_push)
                .setColor(Color.rgb(BuildConfig.colorRedPush, BuildConfig.colorGreenPush, BuildConfig.colorBluePush))
                .setContentTitle(BuildConfig.textoPush)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
    }
}
