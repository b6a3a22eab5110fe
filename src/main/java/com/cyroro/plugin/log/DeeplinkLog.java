/*
 * Handles reports whose type is "DEEPLINK" and records them in Crashlytics as non-fatal
 * exceptions.
 */
package com.cyroro.plugin.log;

import org.apache.cordova.CordovaInterface;
import org.json.JSONObject;

class DeeplinkLog extends LogManager {

    public DeeplinkLog(CordovaInterface c) {
        super(c);
    }

    @Override
    void sendFullError(JSONObject errorObject) {
        cordova.getActivity().runOnUiThread(() -> {
            String crashMessage = generateExceptionMessageAndLog(errorObject);

            // An empty message means reading the data failed and that JSONException was already
            // recorded.
            if (!crashMessage.isEmpty()) {
                fc.recordException(new Exception(crashMessage));
            }
        });
    }
}
