/*
 * Drives the Appopener plug-in through App.exec against Robolectric's package manager. Tests
 * install fake packages and launcher activities, then check both the answer text and the intent
 * the activity started. The deep-link tests start MainActivity with a VIEW intent or hand it a new
 * one, then read the parsed link back through the Storage plug-in's getExtraData, so they depend
 * on both plug-ins using the "deeplink" key. Each test builds a fresh App in start.
 */
package com.cyroro.plugin.appopener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cyroro.Colonya.App;
import com.cyroro.Colonya.MainActivity;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AppopenerTest {
    private App app;

    @Before
    public void start() {
        app = new App();
    }

    /**
     * Shadow of the application's package manager. Packages and activities added here are what the
     * plug-in's lookups see.
     */
    private static ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    @Test
    public void checkApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.bank";
        // Only a PackageInfo with the package name is registered, with no activity, and that is
        // enough for checkApp to answer installed.
        packages().installPackage(info);
        assertEquals("Tiene la app com.example.bank instalada en el dispositivo",
                app.exec("Appopener", "checkApp", "[\"com.example.bank\"]").last());
        assertEquals(ErrorCode.APPOPENER_CHECK_APP_NOT_INSTALLED.toString(),
                app.exec("Appopener", "checkApp", "[\"com.example.none\"]").last());
    }

    @Test
    public void openApp() {
        ComponentName main = new ComponentName("com.example.bank", "com.example.bank.Main");
        // The activity alone does not make the package launchable. The MAIN/LAUNCHER filter added
        // below is what lets a launch intent for the package resolve to main.
        packages().addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages().addIntentFilterForActivity(main, launcher);

        assertEquals("true", app.exec("Appopener", "openApp", "[\"com.example.bank\"]").last());
        // Checks that the started intent targets the registered activity, not just that the answer
        // was true.
        assertEquals(main, shadowOf(app.activity).getNextStartedActivity().getComponent());
        assertEquals(ErrorCode.APPOPENER_OPEN_LAUNCHINTENT_NULL.toString(),
                app.exec("Appopener", "openApp", "[\"com.example.none\"]").last());
    }

    @Test
    public void openMarketAndProfiles() {
        // openMarket's answer is not checked, only the market URI of the intent it started.
        app.exec("Appopener", "openMarket", "[\"com.example.bank\"]");
        assertEquals("market://details?id=com.example.bank", shadowOf(app.activity).getNextStartedActivity().getDataString());
        // Each of the two package names maps to its own URI scheme, with the second argument put
        // in as the user.
        assertEquals("true", app.exec("Appopener", "openProfileApp", "[\"com.facebook.katana\",\"ana\"]").last());
        assertEquals("fb://profile/ana", shadowOf(app.activity).getNextStartedActivity().getDataString());
        app.exec("Appopener", "openProfileApp", "[\"com.twitter.android\",\"ana\"]");
        assertEquals("twitter://user?screen_name=ana", shadowOf(app.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void deepLinkListenerWithoutLink() {
        // A plain MAIN start carries no link, and the listener then answers an empty string.
        assertEquals("", app.exec("Appopener", "deepLinkListener", "[]").last());
    }

    @Test
    public void deepLinkListenerStoresEachLink() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/LoginGrupo/home?token=t1&lang=es"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the link through the manifest proves that MainActivity takes browsable VIEW
        // links and is single-top, so later links arrive as new intents to the same activity.
        ActivityInfo resolved = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        assertEquals(MainActivity.class.getName(), resolved.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, resolved.launchMode);
        app = new App(link);
        App.Answers answers = app.exec("Appopener", "deepLinkListener", "[]");
        // The listener answers only the key under which the parsed link was stored. The link
        // itself is read back with Storage's getExtraData.
        assertEquals("deeplink", answers.last());
        JSONObject stored = new JSONObject(app.exec("Storage", "getExtraData", "[\"deeplink\"]").last());
        // Query parameters become keys, followed by host and path. Here the stored path is /home,
        // not the full /LoginGrupo/home.
        assertEquals(new JSONObject("{\"token\":\"t1\",\"lang\":\"es\",\"host\":\"example.com\",\"path\":\"/home\"}").toString(),
                stored.toString());

        app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://open/offers?id=9&host=h")));
        App.idle();
        // The same callback gets a second answer for the new intent, so the listener stays open
        // across links.
        assertEquals(2, answers.results.size());
        assertEquals("deeplink", answers.last());
        // host and path come last and win over query parameters of the same name
        assertEquals(new JSONObject("{\"id\":\"9\",\"host\":\"open\",\"path\":\"/offers\"}").toString(),
                new JSONObject(app.exec("Storage", "getExtraData", "[\"deeplink\"]").last()).toString());
    }

    @Test
    public void aLinkBeforeTheListenerIsStored() throws Exception {
        // Clears the static listener by reflection, so no callback is waiting, as if
        // deepLinkListener had never been called in this process.
        Field listener = Appopener.class.getDeclaredField("intentCallbackContext");
        listener.setAccessible(true);
        listener.set(null, null);
        // Calling any action first makes exec fetch the plug-in, so it exists when the new intent
        // is delivered.
        app.exec("Appopener", "checkApp", "[\"com.example.none\"]");
        app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://open/offers?id=9")));
        App.idle();
        // Even with no listener, the link is parsed and stored under deeplink.
        assertEquals(new JSONObject("{\"id\":\"9\",\"host\":\"open\",\"path\":\"/offers\"}").toString(),
                new JSONObject(app.exec("Storage", "getExtraData", "[\"deeplink\"]").last()).toString());
    }

    @Test
    public void unknownAction() {
        assertEquals(ErrorCode.APPOPENER_GENERIC_NO_FUNCTION.toString(), app.exec("Appopener", "nope", "[]").last());
    }
}
