/*
 * Robolectric tests that drive the Push plugin through App.exec, where each Answers keeps the
 * plugin's results and last() gives the newest as text. They check the stored token and flag, and
 * that turnListenerOn yields a token once and fails on a second call. They check that a launch
 * intent's notificationjson extra is handed to onMessageReceived, and that Push.isInForeground
 * follows resume and pause. Two tests play Firebase by calling PushService.onMessageReceived
 * directly: in the foreground the payload reaches a kept callback, and in the background it
 * becomes a notification whose content intent replays the payload into a new App.
 */
package com.cyroro.plugin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.cyroro.Colonya.App;
import com.cyroro.Colonya.BuildConfig;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void tokenAndFlag() {
        App app = new App();
        // Before any update, getID answers an empty string and getFlag the text false. Each update
        // answers OK, and the next get returns the stored value as text.
        assertEquals("", app.exec("Push", "getID", "[]").last());
        assertEquals("OK", app.exec("Push", "updateID", "[\"tok\"]").last());
        assertEquals("tok", app.exec("Push", "getID", "[]").last());
        assertEquals("false", app.exec("Push", "getFlag", "[]").last());
        assertEquals("OK", app.exec("Push", "updateFlag", "[\"true\"]").last());
        assertEquals("true", app.exec("Push", "getFlag", "[]").last());
    }

    @Test
    public void turnListenerOnStoresANewTokenOnlyOnce() {
        App app = new App();
        // The first turnListenerOn answers a non-empty token and stores it, so getID returns the
        // same value.
        String token = app.exec("Push", "turnListenerOn", "[]").last();
        assertFalse(token.isEmpty());
        assertEquals(token, app.exec("Push", "getID", "[]").last());
        // A second call on the same App does not produce another token: ok() is false and the
        // answer is PUSH_GENERATE_INSTANCE_ID_ERROR.
        App.Answers again = app.exec("Push", "turnListenerOn", "[]");
        assertFalse(again.ok());
        assertEquals(ErrorCode.PUSH_GENERATE_INSTANCE_ID_ERROR.toString(), again.last());
    }

    /**
     * Builds an App launched by a MAIN intent that carries the payload under notificationjson, the
     * same key receive() puts in the Firebase data bundle.
     */
    private static App startedFromNotification(String json) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("notificationjson", json);
        return new App(intent);
    }

    @Test
    public void onMessageReceived() throws Exception {
        App.Answers answers = startedFromNotification("{\"title\":\"Hola\",\"id\":3}").exec("Push", "onMessageReceived", "[]");
        // The callback is kept so later pushes can reuse it. The payload is compared with a
        // JSONObject's toString rather than the raw text.
        assertTrue(answers.results.get(0).getKeepCallback());
        assertEquals(new JSONObject("{\"title\":\"Hola\",\"id\":3}").toString(), answers.last());

        // A payload that isn't JSON answers PUSH_GENERIC_ERROR. A launch with no extra, or with
        // unrelated extras, answers nothing, so results stays empty.
        assertEquals(ErrorCode.PUSH_GENERIC_ERROR.toString(), startedFromNotification("not json").exec("Push", "onMessageReceived", "[]").last());
        assertTrue(new App().exec("Push", "onMessageReceived", "[]").results.isEmpty());
        Intent otherExtras = new Intent(Intent.ACTION_MAIN).putExtra("profile", 0);
        assertTrue(new App(otherExtras).exec("Push", "onMessageReceived", "[]").results.isEmpty());
    }

    @Test
    public void isInForegroundFollowsResumeAndPause() {
        App app = new App();
        // init is called before the static isInForeground is read, and the value then follows the
        // controller's pause and resume.
        app.exec("Push", "init", "[]");
        assertTrue(Push.isInForeground());
        app.controller.pause();
        assertFalse(Push.isInForeground());
        app.controller.resume();
        assertTrue(Push.isInForeground());
    }

    /** Plays Firebase's part: hands a message with this payload to the app's service. */
    private static void receive(String payload) {
        Bundle data = new Bundle();
        data.putString("notificationjson", payload);
        // The service is built through Robolectric so it has a context, then gets a RemoteMessage
        // made from the bundle.
        Robolectric.buildService(PushService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void messageInTheForegroundReachesTheKeptCallback() throws Exception {
        // With no launch extra the call answers nothing yet, but its callback stays registered, so
        // the later receive() fills kept with the payload.
        App.Answers kept = new App().exec("Push", "onMessageReceived", "[]");
        receive("{\"id\":5}");
        assertTrue(kept.results.get(0).getKeepCallback());
        assertEquals(new JSONObject("{\"id\":5}").toString(), kept.last());
    }

    @Test
    public void messageInTheBackgroundIsANotificationThatOpensTheApp() throws Exception {
        App app = new App();
        app.exec("Push", "init", "[]");
        // After init, pausing and stopping puts the app in the background, so the incoming message
        // is posted as a notification.
        app.controller.pause().stop();
        receive("{\"id\":6}");

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(Color.rgb(BuildConfig.colorRedPush, BuildConfig.colorGreenPush, BuildConfig.colorBluePush), notification.color);
        assertEquals(BuildConfig.textoPush, notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification's saved content intent starts a new App, and that App must hand the
        // same payload to onMessageReceived.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(new JSONObject("{\"id\":6}").toString(), new App(open).exec("Push", "onMessageReceived", "[]").last());
    }
}
