/*
 * Static pass-throughs to android.util.Log, so callers can log under one fixed tag with a single
 * argument, or pass their own tag and throwable just as Log takes them.
 */
package com.alnotra.nativecampforteachers.utils;

import android.util.Log;

/**
 * Debug logging through android.util.Log: each method logs at its own level under the given tag,
 * or under TAG when none is given, and returns what Log returns.
 */
public final class DebugLog {
    /**
     * Tag used by the one-argument overloads; AlnoTraWebView also passes it straight to Log.d, so
     * renaming it moves those entries too.
     */
    public static final String TAG = "alnotra";

    public static int v(String msg) { return Log.v(TAG, msg);
    }

    public static int v(String tag, String msg) { return Log.v(tag, msg);
    }

    public static int v(String tag, String msg, Throwable tr) {
        return Log.v(tag, msg, tr);
    }

    public static int d(String msg) { return Log.d(TAG, msg);
    }

    public static int d(String tag, String msg) { return Log.d(tag, msg);
    }

    public static int d(String tag, String msg, Throwable tr) {
        return Log.d(tag, msg, tr);
    }

    public static int i(String msg) { return Log.i(TAG, msg);
    }

    public static int i(String tag, String msg) { return Log.i(tag, msg);
    }

    public static int i(String tag, String msg, Throwable tr) {
        return Log.i(tag, msg, tr);
    }

    public static int w(String msg) { return Log.w(TAG, msg);
    }

    public static int w(String tag, String msg) { return Log.w(tag, msg);
    }

    /**
     * Logs only the throwable, with no message text.
     */
    public static int w(String tag, Throwable tr) { return Log.w(tag, tr);
    }

    public static int w(String tag, String msg, Throwable tr) {
        return Log.w(tag, msg, tr);
    }

    public static int e(String msg) { return Log.e(TAG, msg);
    }

    public static int e(String tag, String msg) { return Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }

    /**
     * wtf has no one-argument form here, so callers must always give a tag.
     */
    public static int wtf(String tag, String msg) { return Log.wtf(tag, msg);
    }

    public static int wtf(String tag, Throwable tr) {
        return Log.wtf(tag, tr);
    }

    public static int wtf(String tag, String msg, Throwable tr) {
        return Log.wtf(tag, msg, tr);
    }
}
