package com.calvabex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.calvabex.mflib_common.R;

import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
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

    /**
     * Whether the app's own FCM push is used (the useWhizFCM setting). It can't hang on the stored
     * push details: FCMTopicManager.processNewTopics subscribes the first details it is given
     * before they are stored.
     */
    public static boolean shallUseWhizFCM(Context context) {
        return context.getResources().getBoolean(R.bool.useWhizFCM);
    }

    /** The text of an HTML fragment, its tags left out and its entities decoded. */
    public static String stripHTMLTags(String html) {
        return html == null ? "" : android.text.Html.fromHtml(html).toString().trim();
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

    /**
     * Where a short link (bit.ly and the like) leads: its redirects followed, up to five. "" when
     * the URL does not redirect or can't be reached.
     */
    public static String getExpandedBitlyURL(Context context, String shortUrl) {
        String url = shortUrl;
        try {
            for (int i = 0; i < 5 && !TextUtils.isEmpty(url); i++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                int code;
                String location;
                try {
                    code = connection.getResponseCode();
                    location = connection.getHeaderField("Location");
                } finally {
                    connection.disconnect();
                }
                if (code / 100 != 3 || location == null) {
                    break;
                }
                url = new URL(new URL(url), location).toString();
            }
        } catch (Exception e) {
            log("Utils.getExpandedBitlyURL: " + e);
            return "";
        }
        return url.equals(shortUrl) ? "" : url;
    }

    /** Opens the system's notification settings of the app. */
    public static void openSystemNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** dp in pixels on this screen. */
    public static int scalePixels(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Images cached in memory and on disk. */
    public static DisplayImageOptions getImageOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /** Hides the progress view kept in the target view's tag once the image is in or has failed. */
    public static SimpleImageLoadingListener getImageListener() {
        return new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                hideProgress(view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                hideProgress(view);
            }

            private void hideProgress(View view) {
                if (view != null && view.getTag() instanceof View) {
                    ((View) view.getTag()).setVisibility(View.GONE);
                }
            }
        };
    }

    /** A question with two answers; onNegative may be null. */
    public static void showDialog(Activity activity, int titleRes, int messageRes, int positiveRes, int negativeRes,
                                  final Runnable onPositive, final Runnable onNegative) {
        new AlertDialog.Builder(activity).setTitle(titleRes).setMessage(messageRes)
                .setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPositive.run();
                    }
                })
                .setNegativeButton(negativeRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onNegative != null) {
                            onNegative.run();
                        }
                    }
                }).show();
    }
}
