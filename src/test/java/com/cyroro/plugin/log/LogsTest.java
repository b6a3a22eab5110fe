/*
 * Checks the Logs plug-in's sendFullError by reading back what was written under the
 * FirebaseCrashlytics log tag. The crashlytics helper turns those entries into text: plain entries
 * as they are, error entries as "exception " plus the throwable's message. ShadowLog is cleared
 * before each test and on each loop pass, so only that call's output is compared.
 */
package com.cyroro.plugin.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.cyroro.Colonya.App;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogsTest {
    private App app;

    @Before
    public void start() {
        app = new App();
        ShadowLog.clear();
    }

    /** What the Crashlytics stand-in was given: log lines, then recorded exceptions' messages. */
    private static List<String> crashlytics() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrashlytics")) {
            lines.add(item.type == Log.ERROR ? "exception " + item.throwable.getMessage() : item.msg);
        }
        return lines;
    }

    @Test
    public void sendFullErrorOfEachTypeRecordsTheBuiltMessage() {
        // Every type gives the same two lines, so the type changes neither the code line nor the
        // built message.
        String[] types = {"BIOMETRIA", "DB", "DEEPLINK", "HC", "PUSH", "SCA", "SERVICE", "STORAGE", "OTHER"};
        for (String type : types) {
            ShadowLog.clear();
            app.exec("Logs", "sendFullError", "[{\"type\":\"" + type + "\",\"data\":{\"message\":\"Timeout\","
                    + "\"view\":\"login\",\"functionName\":\"\",\"code\":\"42\"}}]");
            List<String> expected = new ArrayList<>();
            expected.add("code: 42");
            expected.add("exception Timeout; view: login; function name: no function name.");
            assertEquals(type, expected, crashlytics());
        }
    }

    @Test
    public void missingTypeOrDataRecordsTheJsonException() {
        app.exec("Logs", "sendFullError", "[{\"data\":{\"message\":\"m\"}}]");
        app.exec("Logs", "sendFullError", "[{\"type\":\"DB\"}]");
        List<String> lines = crashlytics();
        // Each malformed entry records exactly one exception whose message names the missing key:
        // first type, then data.
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).contains("type"));
        assertTrue(lines.get(1), lines.get(1).contains("data"));
    }

    @Test
    public void messageUsesDefaultsForAbsentOrEmptyKeys() throws Exception {
        // LogManager is built directly with the plug-in's CordovaInterface, to test message
        // building without a plug-in call.
        LogManager lm = new LogManager(app.pluginManager.getPlugin("Logs").cordova);
        assertEquals("No message; view: no view; function name: no function name.",
                lm.generateExceptionMessageAndLog(new JSONObject("{\"data\":{\"message\":\"\"}}")));
        // Whatever the key order in data, the message always reads message, then view, then
        // function name.
        assertEquals("m; view: v; function name: f.", lm.generateExceptionMessageAndLog(
                new JSONObject("{\"data\":{\"functionName\":\"f\",\"view\":\"v\",\"message\":\"m\"}}")));
        // When data is not an object, the method returns an empty string rather than throwing.
        assertEquals("", lm.generateExceptionMessageAndLog(new JSONObject("{\"data\":\"text\"}")));
    }
}
