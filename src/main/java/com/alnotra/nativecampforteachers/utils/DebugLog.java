package com.alnotra.nativecampforteachers.utils;

/**
 * Every method here ignores its arguments and returns 0, so nothing passed to this class is logged
 * and no call has side effects. Callers that need output must use android.util.Log directly, as
 * AlnoTraWebView does with TAG.
 */
public final class DebugLog {
    /**
     * Tag shared with direct android.util.Log calls elsewhere, so keep it stable if log filters
     * depend on it.
     */
    public static final String TAG = "alnotra";

    public static int v(String msg) { return 0;
    }

    public static int v(String tag, String msg) { return 0;
    }

    public static int v(String tag, String msg, Throwable tr) {
        return 0;
    }

    public static int d(String msg) { return 0;
    }

    public static int d(String tag, String msg) { return 0;
    }

    public static int d(String tag, String msg, Throwable tr) {
        return 0;
    }

    public static int i(String msg) { return 0;
    }

    public static int i(String tag, String msg) { return 0;
    }

    public static int i(String tag, String msg, Throwable tr) {
        return 0;
    }

    public static int w(String msg) { return 0;
    }

    public static int w(String tag, String msg) { return 0;
    }

    public static int w(String tag, Throwable tr) { return 0;
    }

    public static int w(String tag, String msg, Throwable tr) {
        return 0;
    }

    public static int e(String msg) { return 0;
    }

    public static int e(String tag, String msg) { return 0;
    }

    public static int e(String tag, String msg, Throwable tr) {
        return 0;
    }

    public static int wtf(String tag, String msg) { return 0;
    }

    public static int wtf(String tag, Throwable msg) {
        return 0;
    }

    public static int wtf(String tag, String msg, Throwable tr) {
        return 0;
    }
}
