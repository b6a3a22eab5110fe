/*
 * Cordova plugin that keeps a push token and a flag string in the app's private shared preferences
 * and hands them, and notification payloads, to JavaScript. initialize opens the preferences file
 * named after the package, and execute stores the current callback before dispatching by action.
 * turnListenerOn asks Firebase for a token only when none is stored and saves it on success.
 * onMessageReceived registers a kept callback that the static sendMessage also uses. Lifecycle
 * callbacks keep static foreground flags, which isInForeground exposes.
 */
package com.cyroro.plugin.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Push extends CordovaPlugin {
    private static final String TAG = "com.cyroro.plugin.push";

    private Context context;
    private Activity activity;
    private static CallbackContext notificationCallbackContext;
    private CallbackContext callbackContext;

    /**
     * Set in initialize to the package name, so each app gets its own preferences file.
     */
    private static String PREFERENCE_FILE_KEY = null;
    private SharedPreferences sharedPreferences;
    private static final String PUSH_FIREBASE_ID = "push-firebase-id";
    private static final String PUSH_FLAG_KEY = "push-flag-key";
    private static final String OK_RESPONSE = "OK";

    private PluginResult pluginResult;
    private static final int MODE = Context.MODE_PRIVATE;

    /**
     * True after initialize or onResume, false after onPause or onDestroy.
     */
    private static boolean appForeground;
    /**
     * Public and static; here onResume sets it and onDestroy clears it, while onPause leaves it
     * unchanged.
     */
    public static boolean appForegroundNotif;



    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView){
        context = webView.getContext();
        activity = cordova.getActivity();
        PREFERENCE_FILE_KEY = context.getApplicationContext().getPackageName();
        sharedPreferences = context.getSharedPreferences(PREFERENCE_FILE_KEY,MODE);
        appForeground = true;
        super.initialize(cordova, webView);
    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        appForeground = false;
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        appForeground = true;
        appForegroundNotif=true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appForeground = false;
        appForegroundNotif = false;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Each call replaces the stored callback. The asynchronous token completion answers the
        // turnListenerOn call that asked for it.
        this.callbackContext = callbackContext;

        // Unknown actions and "init" send nothing, so their JavaScript callbacks get no answer,
        // although execute returns true.
        switch (action) {
            case "getFlag":
                getFlag();
                break;
            case "getID":
                getTokenId();
                break;
            case "init":
                Log.d(TAG,"En el init del execute: " + args.toString());
                break;
            case "onMessageReceived":
                // Kept in a static field for sendMessage, which answers through it later and
                // without an instance.
                notificationCallbackContext = callbackContext;
                checkMsgReceived();
                break;
            case "turnListenerOn":
                generateInstanceId();
                break;
            case "updateFlag":
                updateFlag(args.get(0).toString());
                break;
            case "updateID":
                updateTokenId(args.get(0).toString());
                break;
        }
        return true;
    }

    private void checkMsgReceived(){
        // Reads the "notificationjson" extra of the launching intent. Without it nothing is sent.
        // The intent is left as is, so a second call resends the same payload.
        if(activity.getIntent().getStringExtra("notificationjson") != null){
            Log.d(TAG, "checkMsgReceived: Has extras: " + activity.getIntent().getExtras().getString("notificationjson"));
            try {
                JSONObject messageJson = new JSONObject(activity.getIntent().getExtras().getString("notificationjson"));
                sendMessage(messageJson);
            }catch (JSONException e) {
                sendPluginError(ErrorCode.PUSH_GENERIC_ERROR.toString());
                Log.d(TAG, "checkMsgReceived: error " + e.getMessage());
            }
        }
    }

    private void updateTokenId(String firebaseId){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PUSH_FIREBASE_ID,firebaseId);
        editor.apply();
        sendPluginSuccess(OK_RESPONSE);
    }

    private void getTokenId(){
        try{
            String firebaseId = sharedPreferences.getString(PUSH_FIREBASE_ID, "");
            // Both branches send the stored value; with nothing stored the answer is an empty
            // success, not an error.
            if(firebaseId.equals("")){
                sendPluginSuccess("");
            }else {
                sendPluginSuccess(firebaseId);
            }
        } catch (Exception e){
            sendPluginError(ErrorCode.PUSH_GET_TOKEN_ID_ERROR.toString());
        }
    }


    private void generateInstanceId(){
        // A token is requested only while the stored ID is empty; once one is saved,
        // turnListenerOn answers with an error until updateID stores an empty string.
        if(sharedPreferences.getString(PUSH_FIREBASE_ID, "").equals("")){
            final CallbackContext caller = callbackContext;
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                caller.error(ErrorCode.PUSH_GENERIC_ERROR.toString());
                                return;
                            }

                            // The token is saved before success is sent, so a getID after the
                            // answer already returns it.
                            String newToken = task.getResult().getToken();
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(PUSH_FIREBASE_ID, newToken);
                            editor.apply();
                            caller.success(newToken);
                        }
                    });
        } else {
            sendPluginError(ErrorCode.PUSH_GENERATE_INSTANCE_ID_ERROR.toString());
        }
    }

    private void writeToSharedPreferences(String s){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PUSH_FLAG_KEY,s);
        editor.apply();
    }

    private void updateFlag(String flag){
        try{
            writeToSharedPreferences(flag);
            sendPluginSuccess(OK_RESPONSE);
        } catch (Exception e) {
            sendPluginError(ErrorCode.PUSH_UPDATE_FLAG_ERROR.toString());
        }
    }

    private void getFlag(){
        try{
            // With nothing stored the flag reads as the string "false"; updateFlag stores whatever
            // string it is given.
            sendPluginSuccess(sharedPreferences.getString(PUSH_FLAG_KEY, "false"));
        } catch (Exception e) {
            sendPluginError(ErrorCode.PUSH_GET_FLAG_ERROR.toString());
        }
    }

    public static boolean isInForeground(){
        return appForeground;
    }

    public void sendPluginError(String error_msg){
        // The PluginResult only records the status; the answer goes through error(), which ends
        // that callback.
        pluginResult = new PluginResult(PluginResult.Status.ERROR);
        callbackContext.error(error_msg);
    }

    private void sendPluginSuccess(String success_msg){
        pluginResult = new PluginResult(PluginResult.Status.OK);
        callbackContext.success(success_msg);
    }


    /**
     * onMessageReceived must have run first so notificationCallbackContext is set; keepCallback
     * lets each later payload reach the same JavaScript callback.
     */
    public static void sendMessage(JSONObject messageJson){
        PluginResult result = new PluginResult(PluginResult.Status.OK, messageJson);
        result.setKeepCallback(true);
        notificationCallbackContext.sendPluginResult(result);
    }
}
