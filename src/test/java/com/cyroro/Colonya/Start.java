package com.cyroro.Colonya;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on this machine, where Android is Robolectric: starts MainActivity and sends each
 * line of the calls file (SERVICE ACTION JSON-ARRAY) to its plug-in, printing every answer.
 * Run with: mvn -B test -Dtest=Start -Dcalls=calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        App app = new App();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "calls.txt")), StandardCharsets.UTF_8)) {
            String[] call = line.trim().split("\\s+", 3);
            if (call.length < 2 || call[0].startsWith("#")) continue;
            App.Answers answers = app.exec(call[0], call[1], call.length > 2 ? call[2] : "[]");
            System.out.println("> " + line.trim());
            for (PluginResult r : answers.results) {
                System.out.println("  " + PluginResult.StatusMessages[r.getStatus()] + " " + App.Answers.message(r)
                        + (r.getKeepCallback() ? " (kept)" : ""));
            }
        }
    }
}
