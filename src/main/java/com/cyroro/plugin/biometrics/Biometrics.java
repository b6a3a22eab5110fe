/*
 * Cordova plugin that checks whether biometrics can be used, runs BiometricActivity for a result,
 * cancels it, keeps a string flag in shared preferences and opens the security settings. execute
 * first sends a kept NO_RESULT, stores the callback in a static field and dispatches by action.
 * Each reply goes through the static send methods with keepCallback set, so one callback can
 * receive several results. For startIdentification the callback is also kept in
 * mCallbackBiometric, and onActivityResult switches back to it to deliver the prompt's response.
 * initialize sets the context and preferences the actions rely on.
 */
package com.cyroro.plugin.biometrics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class Biometrics extends CordovaPlugin {
  /**
   * Set in initialize to the package name, so the flag lives in a preferences file named after the
   * app.
   */
  private static String PREFERENCE_FILE_KEY;
  private static final String BIOMETRICS_FLAG_KEY = "biometrics-flag-key";
  private static final int MODE = Context.MODE_PRIVATE;
  public static String mPackageName;
  private static final String TAG = "Parra";
  private static int mCallbackId;
  private static CordovaInterface mCordova;
  public static CallbackContext mCallbackContext;
  /**
   * Holds the startIdentification callback while later calls, such as stopIdentification, replace
   * mCallbackContext.
   */
  public static CallbackContext mCallbackBiometric;
  public static PluginResult mPluginResult;
  public static Activity mActivity;
  private Context mContext;
  private static final String OK_RESPONSE = "OK";
  private static final int REQUEST_CODE_BIOMETRIC = 101;
  private SharedPreferences sharedPreferences;

  /**
   * Constructor.
   */
  public Biometrics() {
  }

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    Log.d(TAG, "Entra en initialize de Fingerprint");
    mCordova = cordova;
    mActivity = cordova.getActivity();
    mContext = mActivity.getApplicationContext();
    mPackageName = mActivity.getApplicationContext().getPackageName();
    // Also the name of the preferences file opened on the next line.
    PREFERENCE_FILE_KEY = mContext.getApplicationContext().getPackageName();
    sharedPreferences = mContext.getSharedPreferences(PREFERENCE_FILE_KEY, MODE);
  }

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
          throws JSONException {
    Log.d(TAG, "El action es: " + action);
    Log.d(TAG, "El arg es: " + args.toString());
    mCallbackContext = callbackContext;
    // keepCallback keeps the callback open so later results, such as the prompt response from
    // onActivityResult, can still be delivered.
    mPluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
    mPluginResult.setKeepCallback(true);
    mCallbackContext.sendPluginResult(mPluginResult);

    switch (action) {
      case "checkAvailability":
        checkAvailability();
        break;
      case "startIdentification":
        mCallbackBiometric = callbackContext;
        // The first argument is the prompt title, the second its description.
        openDialog(args.get(0).toString(), args.get(1).toString());
        break;
      case "stopIdentification":
        closeDialog();
        break;
      case "updateFlag":
        updateFlag(args.get(0).toString());
        break;
      case "getFlag":
        getFlag();
        break;
      case "redirectBiometricSettings":
        redirectBiometricSettings();
        break;
      default:
        sendPluginError(ErrorCode.BIOMETRICS_GENERIC_NO_FUNCTION.toString());
        break;
    }
    return true;
  }


  /**
   * Check whether the device can authenticate using biometrics
   *
   * @return true if biometric authentication is available
   */
  public boolean checkAvailability() {
    Log.d(TAG, "Entra en getOperativeSystem");
    try {
      //si la version es inferior a android 6.0--> false
      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // The no-argument canAuthenticate reports one status code; the default case returns false
        // without sending any reply, so the caller only has the initial NO_RESULT.
        switch (BiometricManager.from(mContext).canAuthenticate())
        {
          case BiometricManager.BIOMETRIC_SUCCESS:
            Log.d(TAG, "App can authenticate using biometrics.");
            sendPluginSuccess("true");
            return true;
          case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
            Log.d(TAG, "The user hasn't associated any biometric credentials with their account.");
            sendPluginError(ErrorCode.BIOMETRICS_NO_FINGERPRINT_OR_CREDENTIALS.toString());
            return false;
          case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
            Log.d(TAG, "No biometric features available on this device.");
            sendPluginError(ErrorCode.BIOMETRICS_NO_HARDWARE_DETECTED.toString());
            return false;
          case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
            Log.d(TAG, "Biometric features are currently unavailable.");
            sendPluginError(ErrorCode.BIOMETRICS_NO_HARDWARE_UNAVAILABLE.toString());
            return false;
          default:
            Log.d(TAG, "checkAvailability: default");
            return false;
        }
      } else {
        Log.d(TAG,"La versi\u00f3n del dispositivo es inferior a la versi\u00f3n que permite el reconocimiento biom\u00e9trico ");
        sendPluginError(ErrorCode.BIOMETRICS_LOWER_VERSION.toString());
        return false;
      }
    } catch (Exception e) {
      Log.d(TAG, "En el catch: " + e);
      sendPluginError(ErrorCode.BIOMETRICS_AVAILABILITY_EXCEPTION.toString());
      return false;
    }
  }



  /**
   * Bring up the biometric prompt
   *
   * @param title Title of the prompt
   * @param desc Description of the prompt
   */
  public void openDialog(String title, String desc) {
    Log.d(TAG, "Entra en openDialog");
    try {
      // startActivityForResult through cordova routes the result back to this plugin's
      // onActivityResult with request code 101.
      Intent intent = new Intent(cordova.getActivity().getApplicationContext(), BiometricActivity.class);
      Bundle bundle = new Bundle();
      bundle.putString("title", title);
      bundle.putString("desc", desc);
      intent.putExtras(bundle);
      // Below API 23 the activity is not started and the caller gets an error instead.
      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        cordova.startActivityForResult(this, intent, REQUEST_CODE_BIOMETRIC);
      } else {
        Log.d(TAG, "Es menor a android marshmellow");
        sendPluginError(ErrorCode.BIOMETRICS_OPENMODAL_CANT_OPEN.toString());
      }
    } catch (Exception e) {
      sendPluginError(ErrorCode.BIOMETRICS_GENERIC_ERROR.toString());
    }
  }

  /**
   * Stop the biometric prompt
   */
  public void closeDialog() {
    Log.d(TAG, "Entra en closeModal");
    try {
      // Acts on the prompt most recently built; the "cancel" reply goes to the stopIdentification
      // callback, while the identification callback may still get a response through
      // onActivityResult.
      BiometricActivity.close();
      sendPluginSuccess("cancel");
    } catch (Exception e) {
      sendPluginError(ErrorCode.BIOMETRICS_CLOSEMODAL_CANT_CLOSE.toString());
    }
  }
  private void writeToSharedPreferences(String code) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(BIOMETRICS_FLAG_KEY, code);
    // apply updates the in-memory preferences at once and writes to disk in the background, so
    // getFlag sees the new value right away.
    editor.apply();
  }

  /**
   * Update the value of the key/pair biometrics flag
   */
  private void updateFlag(String newFlag) {
    try {
      writeToSharedPreferences(newFlag);
      sendPluginSuccess(OK_RESPONSE);
    } catch (Exception e) {
      sendPluginError(ErrorCode.BIOMETRICS_UPDATE_FLAG.toString());
    }
  }

  /**
   * Get the value of the key/pair biometrics flag
   */
  public void getFlag() {
    try {
      // Returns "false" when no flag was ever written; any stored string comes back unchanged.
      sendPluginSuccess(sharedPreferences.getString(BIOMETRICS_FLAG_KEY, "false"));
    } catch (Exception e) {
      sendPluginError(ErrorCode.BIOMETRICS_GET_FLAG.toString());
    }
  }

  // FUNCION UTILIZADA PARA REDIRECCIONAR A LOS AJUSTES DE HUELLA O FACIAL DEL DISPOSITIVO (en caso de no tener configurado, o configurar por primera vez)
  private void redirectBiometricSettings() {
    try {
      Intent intent = new Intent();
      // mContext is the application context, so FLAG_ACTIVITY_NEW_TASK is added for it to start
      // an activity. Below API 21 the intent gets no action.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
        // for 28 api and above
        intent.setAction(android.provider.Settings.ACTION_SECURITY_SETTINGS);
        // From API 26 the intent also carries a channel id extra with a fixed value.
        intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, "biometric_channel");
      }
      else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        // for 26 api and above
        intent.setAction(android.provider.Settings.ACTION_SECURITY_SETTINGS);
        intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, "biometric_channel");
      }
      else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // for 21 api and above
        intent.setAction(android.provider.Settings.ACTION_SECURITY_SETTINGS);
      }
      // mContext is the application context, which is why the new-task flag is added above.
      mContext.startActivity(intent);
      sendPluginSuccess("redirected");
    } catch (Exception e) {
      sendPluginError(ErrorCode.BIOMETRICS_ERROR_REDIRECT.toString());
    }
  }

  /**
   * Sets a plugin error
   *
   * @param errorMsg Error String
   */
  public static void sendPluginError(String errorMsg) {
    // Static, so the reply goes to whichever callback was stored last, from any instance.
    mPluginResult = new PluginResult(PluginResult.Status.ERROR, errorMsg);
    mPluginResult.setKeepCallback(true);
    mCallbackContext.sendPluginResult(mPluginResult);
    // Counts every reply sent, success or error.
    mCallbackId++;
  }

  /**
   * Sets a plugin success
   *
   * @param successMsg Success String
   */
  public static void sendPluginSuccess(String successMsg) {
    mPluginResult = new PluginResult(PluginResult.Status.OK, successMsg);
    mPluginResult.setKeepCallback(true);
    mCallbackContext.sendPluginResult(mPluginResult);
    mCallbackId++;
  }
  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    String res = "";
    switch (requestCode) {
      case REQUEST_CODE_BIOMETRIC:
        Log.d(TAG, "onActivityResult: volvio");
        // Switches back to the identification callback, since another execute call may have
        // replaced mCallbackContext while the prompt was open.
        mCallbackContext = mCallbackBiometric;
        // The response string set by BiometricActivity.finish, such as "success" or "lockout".
        res = data.getExtras().getString("response");
        break;
    }
    // Sent as OK for every outcome, with the outcome carried in the string; for any other request
    // code the string stays empty.
    PluginResult result = new PluginResult(PluginResult.Status.OK, res);
    result.setKeepCallback(true);
    mCallbackContext.sendPluginResult(result);
  }

}
