/*
 * Each constant is a log level carrying its Android priority; none carries 1. tagMsg prints only
 * when the constant's level is at least minLevel. minLevel starts at NOLOGGING (8), above ASSERT,
 * so nothing prints until it is lowered. Tags are built from an object plus the current thread and
 * get TAG_PREFIX in front.
 */
package com.calvabex.wsimapsdk.utli;

import android.os.Looper;
import android.text.TextUtils;

import com.wsi.mapsdk.log.MLogOut;

public enum DLog {
    none(1),
    v(android.util.Log.VERBOSE),
    d(android.util.Log.DEBUG),
    i(android.util.Log.INFO),
    w(android.util.Log.WARN),
    e(android.util.Log.ERROR),
    a(android.util.Log.ASSERT);

    public static final int VERBOSE = android.util.Log.VERBOSE;
    public static final int DEBUG = android.util.Log.DEBUG;
    public static final int INFO = android.util.Log.INFO;
    public static final int WARN = android.util.Log.WARN;
    public static final int ERROR = android.util.Log.ERROR;
    public static final int ASSERT = android.util.Log.ASSERT;
    public static final int NOLOGGING = 8;
    public static int minLevel = NOLOGGING;
    public static final String PROPERTY_TAG = "TWCDLog";
    public static final int PROPERTY_LEVEL = DEBUG;
    public static final String TAG_PREFIX = "TWCdemo_";

    /**
     * Each constant owns its own MLogOut.
     */
    private final MLogOut mOut;

    private final int mLevel;

    DLog(final int level) {
        mLevel = level;
        mOut = new MLogOut();
    }

    public void tagMsg(Object tag, Object... msg) {
        // Example: with minLevel set to DEBUG, d and e print and v is dropped.
        if (mLevel >= minLevel) {
            // Parts are joined with no separator, so ("id=", 5) becomes "id=5".
            final String message = TextUtils.join("", msg);
            println(tagStr(tag), message);
        }
    }

    /**
     * A String tag is used as it is; any other object becomes its simple class name, '@' and its
     * identity hash in hex. A thread suffix follows: "#Tmain" on the main thread, otherwise "#T"
     * plus the thread id.
     */
    public static String tagStr(Object tag) {
        String str = (tag instanceof String) ?
                ((String) tag) :
                (tag.getClass().getSimpleName() + '@' + Integer.toHexString(System.identityHashCode(tag)));
        return ((Looper.getMainLooper().getThread() == Thread.currentThread()) ? (str + "#Tmain" ) : (str + '#' + "T" + Thread.currentThread().getId()));
    }

    protected void println(String tag, String msg) {
        try {
            if (TAG_PREFIX.length() + tag.length() <= mOut.outPrn.maxTagLen())
                mOut.outPrn.println(mLevel, TAG_PREFIX + tag, msg);
            else
                // Tag too long: keep only the prefix as tag and move the tag into the message
                mOut.outPrn.println(mLevel, TAG_PREFIX, tag + ": " + msg);
        } catch (IllegalArgumentException e) {
            // If printing rejects the arguments, the exception message is printed under the bare
            // prefix instead.
            mOut.outPrn.println(mLevel, TAG_PREFIX, e.getMessage());
        }
    }

}
