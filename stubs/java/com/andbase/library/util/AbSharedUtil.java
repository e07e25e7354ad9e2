// Stand-in for AndBase's AbSharedUtil, written from the app's callers.
package com.andbase.library.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Both methods use the same preferences file, "&lt;package name&gt;_preferences". */
public class AbSharedUtil {

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getDefaultSharedPreferences(context).getInt(key, defValue);
    }
}
