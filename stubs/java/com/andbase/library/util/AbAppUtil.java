// Stand-in for AndBase's AbAppUtil, written from the app's callers.
package com.andbase.library.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class AbAppUtil {

    /** The screen's display metrics. */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
