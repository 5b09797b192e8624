package com.sybemex.forecastsdk.utils;

import android.content.ContentResolver;
import android.content.Context;

import com.sybemex.forecastsdk.R;

/** Weather icons and page backgrounds by weather code: placeholder art, a day and a night shape, and "na" without a code. */
public final class ImageUtil {

    private ImageUtil() {
    }

    public static int getSybeMexIcon(String weatherCode, boolean night) {
        if (weatherCode == null || weatherCode.isEmpty()) {
            return R.drawable.na;
        }
        return night ? R.drawable.wx_night : R.drawable.wx_day;
    }

    /** The background as a URL of the app's own resource, so nothing is fetched from outside. */
    public static String getBackgroundURLForCondition(String weatherCode, boolean daylight, Context context) {
        int id = daylight ? R.drawable.bg_day : R.drawable.bg_night;
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + id;
    }
}
