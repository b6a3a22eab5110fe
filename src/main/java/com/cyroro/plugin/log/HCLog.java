/*
 * Handles reports whose type is "HC" and records them in Crashlytics as non-fatal exceptions.
 */
package com.cyroro.plugin.log;

import org.apache.cordova.CordovaInterface;
import org.json.JSONObject;

class HCLog extends LogManager {

    public HCLog(CordovaInterface c) {
        super(c);
    }

    @Override
    void sendFullError(JSONObject errorObject) {
        cordova.getActivity().runOnUiThread(() -> {
            String crashMessage = generateExceptionMessageAndLog(errorObject);

            // The message is empty only when parsing failed, and that failure has already been
            // recorded.
            if (!crashMessage.isEmpty()) {
                fc.recordException(new Exception(crashMessage));
            }
        });
    }
}
