package com.bradanor.velocityweather.Core.Methods;

import android.os.Handler;
import android.os.Looper;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base class of the API method groups, with date formatting and callback dispatch helpers.
 *
 */

public class APIBase {

    // SimpleDateFormat is not thread safe, so each thread gets its own instance
    private final static ThreadLocal<SimpleDateFormat> dateFormats =
            new ThreadLocal() {
                // The raw ThreadLocal type means initialValue must return Object; the value is
                // always a SimpleDateFormat.
                @Override
                protected Object initialValue() {
                    return createDateFormat();
                }

                protected SimpleDateFormat createDateFormat() {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                    // GMT and UTC give the same result here, so the literal 'Z' suffix is correct.
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    return sdf;
                }
            };


    /**
     * Returns the date in the application date format
     *
     * @param date from
     * @return string yyyy-MM-dd'T'HH:mm:ss'Z'
     */
    protected String getBaronDateFormat(Date date) {
        return dateFormats.get().format(date);
    }



    /**
     * A UIThreadAPICallback is posted to the main looper and runs later; any other callback runs
     * right away on the calling thread.
     */
    protected static <T> void onResponse(final APICallback<T> callback, final T response) {
        // Execute in UI thread
        if (callback instanceof UIThreadAPICallback){
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(response);
                }
            };
            mainHandler.post(myRunnable);
        }else {
            callback.onResponse(response);
        }
    }

    /**
     * The same thread rule applies as in onResponse, so results and errors for one callback arrive
     * on the same kind of thread.
     */
    protected static void onError(final APICallback callback, final Error error) {
        // Execute in UI thread
        if (callback instanceof UIThreadAPICallback){
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    callback.onError(error);
                }
            };
            mainHandler.post(myRunnable);
        }else{
            callback.onError(error);
        }
    }

}
