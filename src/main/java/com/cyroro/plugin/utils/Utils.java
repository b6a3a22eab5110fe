package com.cyroro.plugin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin for downloads, decoded files and the network and foreground listeners. The
 * context, the Cordova interface and the activity are static so the files built later
 * (PrivateFile and its subclasses) can reach them.
 */
public class Utils extends CordovaPlugin {
    private static Context mContext;
    private static CordovaInterface mCordova;
    static Activity mActivity;
    /** The current call, answered by sendPluginError. */
    private static CallbackContext mCallbackContext;
    /** The kept callback of each listener type ("network" or "foreground"). */
    private static final Map<String, CallbackContext> listenerCallbacks = new HashMap<>();
    /** The latest download: its task holds it only weakly, so it is kept here while it runs. */
    private static DownloadableFile download;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        mCordova = cordova;
        mActivity = cordova.getActivity();
        mContext = webView.getContext();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        mCallbackContext = callbackContext;

        switch (action) {
            case "downloadFile":
                download = new DownloadableFile(args.getString(0), args.getString(1));
                download.download();
                break;
            case "downloadBlob":
                if (args.length() > 2) {
                    new EncodedFile(args.getString(0), args.getString(1), args.getString(2)).decode();
                } else {
                    new EncodedFile(args.getString(0), args.getString(1)).decode();
                }
                break;
            case "listenNetwork":
                try {
                    listenerCallbacks.put("network", callbackContext);
                    mContext.registerReceiver(new NetworkListener(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                } catch (Exception e) {
                    sendPluginError(ErrorCode.UTILS_LISTEN_NETWORK_EXCEPTION.toString());
                }
                break;
            case "listenForeground":
                listenerCallbacks.put("foreground", callbackContext);
                // Lifecycle observers are added on the main thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ProcessLifecycleOwner.get().getLifecycle().addObserver(new ForegroundListener());
                        } catch (Exception e) {
                            sendPluginError(ErrorCode.UTILS_FOREGROUND_EXCEPTION.toString());
                        }
                    }
                });
                break;
            default:
                sendPluginError(ErrorCode.UTILS_GENERIC_NO_FUNCTION.toString());
                break;
        }
        return true;
    }

    Context getContext() {
        return mContext;
    }

    CordovaInterface getCordovaInterface() {
        return mCordova;
    }

    void sendPluginError(String errorMsg) {
        mCallbackContext.error(errorMsg);
    }

    /**
     * Answers on the callback kept for the listener type, keeping it open for later answers.
     */
    static void sendMessage(String response, String typeListener) {
        PluginResult result = new PluginResult(PluginResult.Status.OK, response);
        result.setKeepCallback(true);
        listenerCallbacks.get(typeListener).sendPluginResult(result);
    }
}
