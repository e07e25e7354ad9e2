// Stand-in for AndBase's AbFilterImageView (an ImageView darkened while pressed), written from the app's callers.
package com.andbase.library.view.sample;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that lays a dark filter over its image while pressed.
 */
public class AbFilterImageView extends ImageView {

    public AbFilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            setColorFilter(0x33000000, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
