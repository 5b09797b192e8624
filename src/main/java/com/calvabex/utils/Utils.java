package com.calvabex.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** App-wide static helpers. */
public class Utils {

    private static final String TAG = "MFApp";

    public enum BaronType {FORECAST, ALERTS, RADAR}

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logPush(String msg) {
        Log.d(TAG + "-Push", msg);
    }

    /** The app's own FCM push is used when the configuration gives its push details. */
    public static boolean shallUseWhizFCM(Context context) {
        return !TextUtils.isEmpty(new ConfigPrefs.AppPrefs(context).getPushNotificationDetails());
    }

    /** How the app's images show: kept in memory and on disk, with EXIF orientation. */
    public static DisplayImageOptions getImageOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
    }

    /** The device's first non-loopback IPv4 address, or "" when it has none. */
    public static String getDeviceIpAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
