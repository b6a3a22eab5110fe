/*
 * Cordova plugin that lets the web layer launch an installed app by package name, check whether a
 * package is installed, open its store page, open a profile in two known social apps, and receive
 * deep links. execute stores the request's callback and its first argument as appName, then
 * dispatches by action, and each action method replies on that stored callback. Deep links take
 * their own path: deepLinkListener keeps its callback in a static field, and handleIntent turns
 * the link URI into JSON, saves it in shared preferences and notifies that callback.
 */
package com.cyroro.plugin.appopener;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

public class Appopener extends CordovaPlugin {
  private static final String TAG = "Parra-Appopener";
  public CallbackContext mCallbackContext;
  /**
   * Static and replaced on every reply, so it only holds the result most recently sent by any
   * instance.
   */
  public static PluginResult mPluginResult;
  private Context mContext;
  private PackageManager packageManager;
  /**
   * Static so the static sendMessage can reach it; holds the callback of the latest
   * deepLinkListener call.
   */
  private static CallbackContext intentCallbackContext;
  private String appName;
  private static final String SHARED_PREFERENCES_NAME = "rvia_extra_data";
  private static final String DEEPLINK = "deeplink";

  /**
   * Constructor.
   */
  public Appopener() {
  }

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    // The web view's context is used for every package lookup and startActivity call in this
    // class.
    mContext = webView.getContext();
    mPluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
  }


  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
          throws JSONException {
    Log.d("Parra", "El action es: " + action);
    Log.d("Parra", "El arg es: " + args.toString());
    // Each call replaces the callback, so action replies go to the most recent execute call.
    mCallbackContext = callbackContext;
    // Reset so that deepLinkListener and unknown actions do not carry the previous call's package.
    appName = "";

    switch (action) {
      case "openApp":
        // With no first argument, JSONArray.get throws JSONException, which leaves execute before
        // any reply is sent.
        appName = args.get(0).toString();
        openApp();
        break;
      case "openMarket":
        appName = args.get(0).toString();
        openMarket();
        break;
      case "checkApp":
        appName = args.get(0).toString();
        checkApp();
        break;
      case "openProfileApp":
        appName = args.get(0).toString();
        // The second argument is the username placed into the profile URI.
        openProfileApp(args.get(1).toString());
        break;
      case "deepLinkListener":
        // Stored before deepLinkListener runs so that sendMessage can already answer this call.
        intentCallbackContext = callbackContext;
        deepLinkListener();
        break;
      default:
        sendPluginError(ErrorCode.APPOPENER_GENERIC_NO_FUNCTION.toString());
        break;
    }
    // Returns true even for unknown actions; those are reported through sendPluginError instead.
    return true;
  }

  public void deepLinkListener() {
    // If the activity was started by a link, it is handled now; otherwise the listener gets an
    // empty message but stays registered.
    if (cordova.getActivity().getIntent().getData() != null) {
      handleIntent(cordova.getActivity().getIntent());
    } else {
      sendMessage("");
    }
  }

  /**
   * Opens the app if it has a launch intent.
   */
  public void openApp() {
    Log.d("Parra", "Entra en openApp");
    PackageManager pm;
    Intent launchIntent;
    try {
      pm = mContext.getPackageManager();
      // The package manager returns null when the package is not installed or has no launcher
      // activity.
      launchIntent = pm.getLaunchIntentForPackage(appName);
      if (launchIntent != null) {
        mContext.startActivity(launchIntent);
        sendPluginSuccess("true");
      } else {
        sendPluginError(ErrorCode.APPOPENER_OPEN_LAUNCHINTENT_NULL.toString());
      }
    } catch (Exception e) {
      Log.d("Parra", "En el catch: " + e);
      sendPluginError(ErrorCode.APPOPENER_OPEN_EXCEPTION.toString());
    }
  }

  /**
   * Verifies if you have the app installed or not
   *
   * @return Boolean
   */
  public Boolean checkApp() {
    Log.d("Parra", "Entra en checkApp");
    packageManager = mContext.getPackageManager();
    try {
      Log.d("Parra", "En el try de checkApp");
      // Throws when the package is not installed, which the catch turns into an error reply;
      // execute ignores the Boolean return.
      packageManager.getPackageInfo(appName, 0);
      sendPluginSuccess("Tiene la app " + appName + " instalada en el dispositivo");
      return true;
    } catch (Exception e) {
      Log.d("Parra", "Entra en el catch: " + e);
      sendPluginError(ErrorCode.APPOPENER_CHECK_APP_NOT_INSTALLED.toString());
      return false;
    }
  }

  /**
   * Open the market with the indicated app
   */
  public void openMarket() {
    Log.d("Parra", "Entra en openMarket");
    try {
      Log.d("Parra", "Entra en el try del openMarket");
      // A market: URI needs a store app to handle it; without one, ActivityNotFoundException is
      // caught below, while other exceptions leave the method.
      mContext.startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse("market://details?id=" + appName)));
      sendPluginSuccess("Abre la app " + appName + " en el market");
    } catch (ActivityNotFoundException anfe) {
      Log.d("Parra", "Entra en el catch del openMarket");
      sendPluginError(ErrorCode.APPOPENER_OPENMARKET_ERROR.toString());
    }
  }

  /**
   * Open an specific profile with the installed app
   *
   * @param username Username of the user who has the social profile
   */
  public void openProfileApp(String username) {
    Log.d("Parra", "Entra en openProfileApp");
    Uri uri = null;
    Intent intent;
    try {
      switch (appName) {
        case "com.facebook.katana":
          uri = Uri.parse("fb://profile/" + username);
          break;

        case "com.twitter.android":
          uri = Uri.parse("twitter://user?screen_name=" + username);
          break;

        default:
          sendPluginError(ErrorCode.APPOPENER_OPEN_LAUNCHINTENT_NULL.toString());

          return;
      }
      intent = new Intent(Intent.ACTION_VIEW, uri);
      mContext.startActivity(intent);
      sendPluginSuccess("true");

    } catch (Exception e) {
      Log.d("Parra", "En el catch: " + e);
      sendPluginError(ErrorCode.APPOPENER_OPEN_PROFILE_EXCEPTION.toString());
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // A link that arrives while the activity is running goes the same way as the launch link.
    handleIntent(intent);
  }

  private void handleIntent(Intent intent) {
    if (intent == null) {
      return;
    }
    // Stays empty when JSON building fails, so an empty string still overwrites the stored link.
    String intentData = "";
    Uri data = intent.getData();
    if (data != null) {
      try {
        JSONObject dataDeeplink = getQueryParamsFromUri(data);
        intentData = dataDeeplink.toString();
      } catch (JSONException e) {
        e.printStackTrace();
        Log.d(TAG, "handleIntent: " + e.getMessage());
      }
      SharedPreferences preferences =
              mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString(DEEPLINK, intentData);
      // commit writes synchronously, so the stored value is in place before the notification
      // below.
      editor.commit();
      // The message is the preference key, not the link data; the data is only in the preferences.
      sendMessage(DEEPLINK);
    }
  }

  /**
   * Before deepLinkListener has run there is no callback, and the link is only stored.
   * keepCallback lets the same callback receive later links.
   */
  public static void sendMessage(String message) {
    if (intentCallbackContext == null) {
      return;
    }
    PluginResult result = new PluginResult(PluginResult.Status.OK, message);
    result.setKeepCallback(true);
    intentCallbackContext.sendPluginResult(result);
  }

  private JSONObject getQueryParamsFromUri(Uri uri)
          throws JSONException, UnsupportedOperationException {
    JSONObject result = new JSONObject();
    Set<String> queryParams = uri.getQueryParameterNames();
    for (String key : queryParams) {
      String value = uri.getQueryParameter(key);
      result.put(key, value);
    }
    String host = uri.getHost();
    String path = uri.getPath();
    // replace removes every "/LoginGrupo" in the path; "LoginGrupo" without a leading slash stays.
    String formatPath = path.contains("LoginGrupo") ? path.replace("/LoginGrupo", "") : path;
    result.put("host", host);
    result.put("path", formatPath);

    return result;
  }

  public void sendPluginError(String errorMsg) {
    mPluginResult = new PluginResult(PluginResult.Status.ERROR);
    // The message goes out through error(); the status-only result sent next is also kept in the
    // static field.
    mCallbackContext.error(errorMsg);
    mCallbackContext.sendPluginResult(mPluginResult);
  }

  public void sendPluginSuccess(String message) {
    mPluginResult = new PluginResult(PluginResult.Status.OK);
    mCallbackContext.success(message);
    mCallbackContext.sendPluginResult(mPluginResult);
  }
}
