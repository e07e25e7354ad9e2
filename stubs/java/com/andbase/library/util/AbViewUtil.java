// Stand-in for AndBase's AbViewUtil, written from the app's callers.
package com.andbase.library.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class AbViewUtil {

    /** Screen width, in pixels, that design values given to scaleValue refer to. */
    private static final float DESIGN_WIDTH = 720f;

    /** Sets the text of the TextView with that id under parent, if there is one. */
    public static void setText(View parent, int id, String text) {
        View view = parent.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public static View findViewById(View parent, int id) {
        return parent.findViewById(id);
    }

    /** value, in pixels of a 720 px wide design, scaled to this screen's width. */
    public static int scaleValue(Context context, float value) {
        return Math.round(value * context.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH);
    }
}
