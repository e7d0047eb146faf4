/*
 * Thin static wrappers that send debug and error messages straight to Android's Log.
 */
package com.calsanex.unity;

import android.util.Log;

public class LogUtil {
    public static boolean DEBUG = false;

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
