/*
 * Broadcast receiver that reads the active network on each broadcast and turns it into a status
 * string. The string is one of "none", "Wifi", "2G", "3G", "4G", "5G" or "Unavailable". It is sent
 * through Utils.sendMessage tagged with the "network" listener type. Any exception while reading
 * the network is reported as "Unavailable".
 */
package com.cyroro.plugin.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class NetworkListener extends BroadcastReceiver {

    private static final String TAG = "NETWORK_L";

    /**
     * Tag sent with every status, so the receiving side can tell network messages from the
     * "foreground" listener's messages.
     */
    private static String typeListener = "network";

    /**
     *
     * Sends a message about the network available
     * @param context context of the call.
     * @param intent intent of the call.
     *
     * */
    @Override
    public void onReceive(Context context, Intent intent) {
        String status;
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();

            // There are no active networks.
            if (networkInfo == null || !networkInfo.isConnected()) {
                status = "none";
                Log.e(TAG, "Internet no disponible");
            } else
                // We will check for Wifi
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    Log.e(TAG, "Wifi enabled");
                    status = "Wifi";
                } else
                // We will check for Mobile data
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    Log.e(TAG, "Network enabled");
                    // The mobile subtype picks the generation, e.g. HSPAP gives "3G", EDGE gives
                    // "2G" and NR gives "5G".
                    switch (networkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_LTE: // 4G
                            status = "4G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0: //3G
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            status = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA: // 2G
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            status = "2G";
                            break;
                        // 5G
                        case TelephonyManager.NETWORK_TYPE_NR:
                            status = "5G";
                            break;
                        // Subtypes missing from the cases above, such as NETWORK_TYPE_GSM or
                        // NETWORK_TYPE_IWLAN, also fall through to "Unavailable".
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        default:
                            status = "Unavailable";
                    }
                } else {
                    Log.e(TAG, "Anything network enabled");
                    status = "Unavailable";
                }

            // Single send point for every branch above, so each broadcast produces exactly one
            // message when no exception occurs.
            Utils.sendMessage(status, typeListener);
        } catch (Exception e) {
            // A missing system service or a failed query still produces an "Unavailable" status
            // rather than no message at all.
            Log.e(TAG, "Error al obtener la red");
            status = "Unavailable";
            Utils.sendMessage(status, typeListener);
        }
    }
}
