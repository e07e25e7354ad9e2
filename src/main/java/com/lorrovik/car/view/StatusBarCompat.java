/*
 * Static helper that colours the status bar with the app's primary colour for whichever activity
 * calls it.
 */
package com.lorrovik.car.view;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.lorrovik.car.R;

public class StatusBarCompat {

    /**
     * Tints the status bar with colorPrimary on API 21 and later; does nothing on older systems.
     */
    public static void compat(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor has an effect only while this window flag is set, so the flag is
            // added first.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
    }
}
