/*
 * Routes error reports from the web layer to Crashlytics. After initializeLogs, a root instance
 * holds one handler per category, and delegateLog picks one by the report's "type" field. Unknown
 * types fall back to the root's own sendFullError. Each handler posts its work to the UI thread,
 * where generateExceptionMessageAndLog flattens the report's "data" into one message and logs the
 * extra keys; a non-fatal exception is then recorded.
 */
package com.cyroro.plugin.log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Iterator;

import org.apache.cordova.CordovaInterface;
import org.json.JSONException;
import org.json.JSONObject;

class LogManager {
    CordovaInterface cordova;
    FirebaseCrashlytics fc;
    FirebaseAnalytics fa;

    /**
     * These stay null until initializeLogs runs, and they are never filled inside the handler
     * instances themselves.
     */
    DBLog dbl;
    ServicesLog sl;
    SCALog scal;
    BiometricsLog bl;
    StorageLog stl;
    HCLog hcl;
    PushLog pl;
    DeeplinkLog dl;

    /**
     * Every construction, including each handler, fetches the Crashlytics instance and an
     * Analytics instance for the activity's application context, so the activity must already
     * exist.
     */
    public LogManager(CordovaInterface cordova) {
        this.cordova = cordova;
        fc = FirebaseCrashlytics.getInstance();
        fa = FirebaseAnalytics.getInstance(this.cordova.getActivity().getApplicationContext());
    }

    /**
     * Must run before delegateLog, or any categorised report throws NullPointerException.
     */
    public void initializeLogs(CordovaInterface cordova) {
        bl = new BiometricsLog(cordova);
        dbl = new DBLog(cordova);
        dl = new DeeplinkLog(cordova);
        hcl = new HCLog(cordova);
        pl = new PushLog(cordova);
        scal = new SCALog(cordova);
        sl = new ServicesLog(cordova);
        stl = new StorageLog(cordova);
    }

    public void delegateLog(JSONObject errorObject) {
        try {
            // A missing "type" key throws JSONException, and that exception is recorded in place
            // of the report.
            switch (errorObject.getString("type")) {
                case "BIOMETRIA":
                    bl.sendFullError(errorObject);
                    break;
                case "DB":
                    dbl.sendFullError(errorObject);
                    break;
                case "DEEPLINK":
                    dl.sendFullError(errorObject);
                    break;
                case "HC":
                    hcl.sendFullError(errorObject);
                    break;
                case "PUSH":
                    pl.sendFullError(errorObject);
                    break;
                case "SCA":
                    scal.sendFullError(errorObject);
                    break;
                case "SERVICE":
                    sl.sendFullError(errorObject);
                    break;
                case "STORAGE":
                    stl.sendFullError(errorObject);
                    break;
                default:
                    // Unknown types such as "AUTH" still reach Crashlytics through the base
                    // implementation.
                    sendFullError(errorObject);
                    break;
            }
        } catch (JSONException e) {
            fc.recordException(e);
        }
    }

    void sendFullError(JSONObject errorObject) {
        cordova.getActivity().runOnUiThread(() -> {
            String crashMessage = generateExceptionMessageAndLog(errorObject);

            if (!crashMessage.isEmpty()) {
                fc.recordException(new Exception(crashMessage));
            }
        });
    }

    /**
     * Returns an empty string if "data" is absent or a value cannot be read. Otherwise it returns
     * all three parts, with placeholders for missing or empty ones. For example, data
     * {"message":"Timeout","view":"","userId":"7"} logs "userId: 7" and yields "Timeout; view: no
     * view; function name: no function name."
     */
    String generateExceptionMessageAndLog(JSONObject errorObject) {
        String crashMessage = "";
        try {
            JSONObject dataObject = errorObject.getJSONObject("data");

            String message = "No message";
            String view = "no view";
            String functionName = "no function name";

            Iterator<String> keys = dataObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = dataObject.getString(key);

                switch (key) {
                    case "message":
                        if (!value.isEmpty())
                            message = value;
                        break;
                    case "view":
                        if (!value.isEmpty())
                            view = value;
                        break;
                    case "functionName":
                        if (!value.isEmpty())
                            functionName = value;
                        break;
                    default:
                        // Keys other than the three known ones become Crashlytics log lines, and
                        // those lines stay logged even if a later key fails.
                        fc.log(key + ": " + value);
                        break;
                }
            }

            crashMessage = message + "; " +
                    "view: " + view + "; " +
                    "function name: " + functionName + ".";

        } catch (JSONException e) {
            fc.recordException(e);
        }

        return crashMessage;
    }
}
