/*
 * Cordova plugin that opens URLs in an external viewer or in the DialogWindow and NewWebViewWindow
 * activities, and answers JavaScript when they return. execute dispatches by action name and keeps
 * the callbacks in static fields, the two in-app windows sharing one. onActivityResult picks the
 * callback by request code and sends an OK result with keepCallback set. That result carries "OK"
 * for the browser, the window's response on RESULT_OK, "close" otherwise, or "" after
 * closeHeaderWebview.
 */
package com.cyroro.plugin.openinbrowser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class OpenInBrowser extends CordovaPlugin {
    private static final String TAG = "Parra-OpenInBrowser";
    private CallbackContext callbackContext;
    private static PluginResult mPluginResult;
    /**
     * Callback of the latest execute call; sendPluginResponse answers through it, so errors go to
     * whichever action ran last.
     */
    private static CallbackContext mCallbackContext;
    public static CallbackContext mCallbackBrowser;
    /**
     * Shared by openDialog and openHeaderWebview, so opening either window replaces the callback
     * of the other.
     */
    public static CallbackContext mCallbackDialog;
    private Activity mActivity;
    /**
     * False only between closeHeaderWebview and the next window result.
     */
    private Boolean useWindowResponse = true;

    /**
     * Request codes given to startActivityForResult; onActivityResult switches on them to choose
     * the callback and the result text.
     */
    private static final int KEY_BROWSER = 200;
    private static final int KEY_DIALOG = 201;
    private static final int KEY_NEW_WEBVIEW_WINDOW = 202;

    public static final String KEY_RESPONSE = "response";



    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        mActivity = cordova.getActivity();
        mPluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        mCallbackContext = callbackContext;

        // Unknown actions get an error result, but execute still returns true, so Cordova does not
        // report the action as invalid.
        switch (action) {
            case "openbrowser":
                mCallbackBrowser = callbackContext;
                openbrowser(args.get(0).toString());
                break;
            case "openDialog":
                mCallbackDialog = callbackContext;
                openDialog(args.get(0).toString());
                break;
            case "closeDialog":
                closeDialog();
                break;
            case "openHeaderWebview":
                mCallbackDialog = callbackContext;
                // Argument order is title first, then URL, matching openHeaderWebview's
                // parameters.
                openHeaderWebview(args.get(0).toString(),args.get(1).toString());
                break;
            case "closeHeaderWebview":
                closeHeaderWebview();
                break;
            default:
                sendPluginError(ErrorCode.OPENINBROWSER_GENERIC_NO_FUNCTION.toString());
                break;
        }

        return true;
    }



    private void openbrowser(String url) {
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.setData(Uri.parse(url));
        // With KEY_BROWSER, onActivityResult answers "OK" when control returns, whatever the
        // viewer did.
        cordova.startActivityForResult(this, myIntent, KEY_BROWSER);
    }

    private void openDialog(String url){
        try {

            Intent myIntent = new Intent(mActivity, DialogWindow.class);
            Bundle datos = new Bundle();
            datos.putString(DialogWindow.KEY_URL, url);
            myIntent.putExtras(datos);
            cordova.startActivityForResult(this, myIntent, KEY_DIALOG);
        }catch (Exception e){
            Log.d(TAG, "openDialog: en el Catch");
            sendPluginError("Error en el catch");
        }

    }

    private void closeDialog(){
        Log.d(TAG, "closeDialog: ");
        // Acts on the last DialogWindow created; its RESULT_CANCELED reaches the dialog callback
        // as "close".
        DialogWindow.getInstance().onClosePressed();


    }

    private void openHeaderWebview(String title, String url){
        try {

            Intent myIntent = new Intent(mActivity, NewWebViewWindow.class);
            Bundle datos = new Bundle();
            datos.putString(NewWebViewWindow.KEY_URL, url);
            datos.putString(NewWebViewWindow.KEY_TITLE, title);
            myIntent.putExtras(datos);
            cordova.startActivityForResult(this, myIntent, KEY_NEW_WEBVIEW_WINDOW);
        }catch (Exception e){
            Log.d(TAG, "openDialog: en el Catch");
            sendPluginError("Error en el catch");
        }

    }

    private void closeHeaderWebview(){
        // The window closed here reports "" instead of its response; onActivityResult sets
        // useWindowResponse back to true for later windows.
        useWindowResponse = false;
        NewWebViewWindow.getInstance().onClosePressed();
    }


    private void sendPluginError(String error_msg) {
        sendPluginResponse(error_msg, false);
    }

    private void sendPluginSuccess(String success_msg) {
        sendPluginResponse(success_msg, true);
    }

    private void sendPluginResponse(String msg, boolean success) {

        PluginResult.Status status;

        if (success) {
            status = PluginResult.Status.OK;
        } else {
            status = PluginResult.Status.ERROR;
        }

        // No keepCallback is set here, so this is the last result Cordova delivers to that
        // callback.
        mPluginResult = new PluginResult(status, msg);
        mCallbackContext.sendPluginResult(mPluginResult);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // Kept for window results that are not RESULT_OK, such as a close through the button or
        // the back key.
        String result = "close";

        switch (requestCode){

            case KEY_BROWSER:
                callbackContext = mCallbackBrowser;
                Log.d(TAG, "onActivityResult: Browser Back");
                result = "OK";
                break;
            case KEY_DIALOG:
            case KEY_NEW_WEBVIEW_WINDOW:
                callbackContext = mCallbackDialog;
                if (useWindowResponse){
                    if (resultCode == Activity.RESULT_OK){
                        Log.d(TAG, "onActivityResult: Close");
                        // Only the callback-URL path sets RESULT_OK, and it always attaches a
                        // "response" extra, so the intent carries one here.
                        result = intent.getExtras().getString("response");
                    }
                } else {
                    // Reset so the next window reports its own response again.
                    result = "";
                    useWindowResponse = true;
                }

                break;
            default:
                result = "";
                sendPluginError("No existe ese requestCode");
                break;

        }


        PluginResult activityResult = new PluginResult(PluginResult.Status.OK, result);

        // keepCallback leaves the shared JavaScript callback registered, so later windows can
        // answer through it.
        activityResult.setKeepCallback(true);
        callbackContext.sendPluginResult(activityResult);


    }

}
