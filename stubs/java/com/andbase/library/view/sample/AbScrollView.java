// Stand-in for AndBase's AbScrollView (a ScrollView reporting its scroll offset), written from the app's callers.
package com.andbase.library.view.sample;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.andbase.library.view.listener.AbOnScrollListener;

/**
 * A ScrollView that calls {@link AbOnScrollListener#onScrollY} with the new scrollY on every scroll change.
 */
public class AbScrollView extends ScrollView {

    private AbOnScrollListener onScrollListener;

    public AbScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(AbOnScrollListener listener) {
        this.onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScrollY(t);
        }
    }
}
