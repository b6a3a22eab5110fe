/*
 * Lifecycle observer that sends "foreground" on ON_START and "background" on ON_STOP through
 * Utils.sendMessage. Every message is tagged with the "foreground" listener type. It only reports
 * once it is registered with a lifecycle.
 */
package com.cyroro.plugin.utils;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class ForegroundListener implements LifecycleObserver {

    private static final String TAG = "FOREGROUND_L";

    private static String typeListener = "foreground";

    @SuppressWarnings("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        Log.d(TAG, "move to foreground");
        Utils.sendMessage("foreground", typeListener);
    }

    @SuppressWarnings("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        Log.d(TAG, "move to background");
        Utils.sendMessage("background", typeListener);
    }
}
