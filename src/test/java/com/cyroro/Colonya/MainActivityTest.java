/*
 * Checks that starting MainActivity under Robolectric registers each plug-in named in config under
 * the expected class. A renamed class or feature entry fails here.
 */
package com.cyroro.Colonya;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithEachPluginThatConfigNames() {
        App app = new App();
        String[][] features = {
                {"Appopener", "com.cyroro.plugin.appopener.Appopener"},
                {"Biometrics", "com.cyroro.plugin.biometrics.Biometrics"},
                {"Logs", "com.cyroro.plugin.log.Logs"},
                {"OpenInBrowser", "com.cyroro.plugin.openinbrowser.OpenInBrowser"},
                {"Push", "com.cyroro.plugin.push.Push"},
                {"SCA", "com.cyroro.plugin.sca.SCA"},
                {"Storage", "com.cyroro.plugin.storage.Storage"},
                {"Utils", "com.cyroro.plugin.utils.Utils"},
        };
        for (String[] feature : features) {
            // A feature missing from config makes getPlugin return null, so the test then ends in
            // a NullPointerException rather than an assertion message.
            assertEquals(feature[1], app.pluginManager.getPlugin(feature[0]).getClass().getName());
        }
    }
}
