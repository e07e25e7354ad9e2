// Stand-in for AndBase's AbToastUtil, written from the app's callers.
package com.andbase.library.util;

import android.content.Context;
import android.widget.Toast;

public class AbToastUtil {

    /** A short toast; null text shows as "". */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show();
    }
}
