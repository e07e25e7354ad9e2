// Stand-in for AndBase's AbLogUtil (a logcat wrapper), written from the app's callers.
package com.andbase.library.util;

import android.content.Context;
import android.util.Log;

public class AbLogUtil {

    /** Error log tagged with the context's class name. */
    public static void e(Context context, String msg) {
        Log.e(context.getClass().getSimpleName(), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** Error log tagged with the class name. */
    public static void e(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), String.valueOf(msg));
    }

    /** Debug log tagged with the class name. */
    public static void d(Class<?> cls, String msg) {
        Log.d(cls.getSimpleName(), String.valueOf(msg));
    }
}
