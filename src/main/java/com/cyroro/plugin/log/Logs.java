/*
 * Exposes the logging as a Cordova plugin. pluginInitialize builds the LogManager and its category
 * handlers once, and execute forwards the first argument of a "sendFullError" call to delegateLog.
 */
package com.cyroro.plugin.log;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Logs extends CordovaPlugin {
    public static Activity activity;
    LogManager lm;
    FirebaseCrashlytics fc;
    FirebaseAnalytics fa;
    private boolean isGmsAvailable;

    @Override
    protected void pluginInitialize() {
        Context context = cordova.getActivity().getApplicationContext();
        fc = FirebaseCrashlytics.getInstance();
        fa = FirebaseAnalytics.getInstance(context);
        lm = new LogManager(cordova);
        lm.initializeLogs(cordova);
    }

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        // The first argument is stringified and reparsed, so it may arrive as a JSON object or as
        // a JSON string. Unparsable text throws JSONException back to Cordova, and other actions
        // are ignored but still return true.
        if ("sendFullError".equals(action)) {
            lm.delegateLog(new JSONObject(data.get(0).toString()));
        }

        return true;
    }
}
