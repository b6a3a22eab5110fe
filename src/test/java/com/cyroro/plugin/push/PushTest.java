package com.cyroro.plugin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyroro.Colonya.App;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void tokenAndFlag() {
        App app = new App();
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
        String token = app.exec("Push", "turnListenerOn", "[]").last();
        assertFalse(token.isEmpty());
        assertEquals(token, app.exec("Push", "getID", "[]").last());
        App.Answers again = app.exec("Push", "turnListenerOn", "[]");
        assertFalse(again.ok());
        assertEquals(ErrorCode.PUSH_GENERATE_INSTANCE_ID_ERROR.toString(), again.last());
    }

    private static App startedFromNotification(String json) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("notificationjson", json);
        return new App(intent);
    }

    @Test
    public void onMessageReceived() throws Exception {
        App.Answers answers = startedFromNotification("{\"title\":\"Hola\",\"id\":3}").exec("Push", "onMessageReceived", "[]");
        assertTrue(answers.results.get(0).getKeepCallback());
        assertEquals(new JSONObject("{\"title\":\"Hola\",\"id\":3}").toString(), answers.last());

        assertEquals(ErrorCode.PUSH_GENERIC_ERROR.toString(), startedFromNotification("not json").exec("Push", "onMessageReceived", "[]").last());
        assertTrue(new App().exec("Push", "onMessageReceived", "[]").results.isEmpty());
    }

    @Test
    public void isInForegroundFollowsResumeAndPause() {
        App app = new App();
        app.exec("Push", "init", "[]");
        assertTrue(Push.isInForeground());
        app.controller.pause();
        assertFalse(Push.isInForeground());
        app.controller.resume();
        assertTrue(Push.isInForeground());
    }
}
