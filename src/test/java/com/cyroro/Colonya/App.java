package com.cyroro.Colonya;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * MainActivity started under Robolectric, with its plug-ins called as cordova.exec calls them.
 */
public class App {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final CordovaWebView webView;
    public final PluginManager pluginManager;
    private int callbackId;
    private Intent requestIntent;
    private ActivityController<? extends Activity> started;

    public App(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        webView = ((CordovaWebViewEngine.EngineView) content.getChildAt(0)).getCordovaWebView();
        pluginManager = webView.getPluginManager();
    }

    public App() {
        this(new Intent(Intent.ACTION_MAIN));
    }

    /** Runs one call as PluginManager.exec does and gives what the plug-in answers on it. */
    public Answers exec(String service, String action, String jsonArgs) {
        CordovaPlugin plugin = pluginManager.getPlugin(service);
        Answers answers = new Answers("Call" + (++callbackId), webView);
        try {
            if (!plugin.execute(action, new JSONArray(jsonArgs), answers)) {
                answers.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            answers.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        }
        idle();
        return answers;
    }

    /** Builds the activity that the last startActivityForResult asked for, as Android would. */
    public <T extends Activity> T startedForResult(Class<T> activityClass) {
        requestIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, requestIntent).setup();
        started = controller;
        return controller.get();
    }

    /** Recreates the activity that startedForResult built, as a rotation does, and gives the new one. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T recreateStarted() {
        return (T) started.recreate().get();
    }

    /** Hands the result that an activity set back to MainActivity, which Cordova routes on. */
    public void returnResult(Activity started) {
        idle();
        shadowOf(activity).receiveResult(requestIntent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A call's callback: each result it lets through, as the web front end gets it. */
    public static class Answers extends CallbackContext {
        public final List<PluginResult> results = new ArrayList<>();

        Answers(String callbackId, CordovaWebView webView) {
            super(callbackId, webView);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            synchronized (this) {
                if (!isFinished() && pluginResult.getStatus() != PluginResult.Status.NO_RESULT.ordinal()) {
                    results.add(pluginResult);
                }
            }
            super.sendPluginResult(pluginResult);
        }

        public String last() {
            return results.isEmpty() ? null : message(results.get(results.size() - 1));
        }

        /** An answer's message: a string as it was sent, anything else as JSON. */
        static String message(PluginResult r) {
            return r.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? r.getStrMessage() : r.getMessage();
        }

        public boolean ok() {
            return !results.isEmpty() && results.get(results.size() - 1).getStatus() == PluginResult.Status.OK.ordinal();
        }
    }
}
