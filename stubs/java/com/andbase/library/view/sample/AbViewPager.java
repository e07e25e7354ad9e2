// Stand-in for AndBase's AbViewPager (a ViewPager whose swiping can be turned off), written from the app's callers.
package com.andbase.library.view.sample;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager; with paging disabled, swipes are ignored and only setCurrentItem changes the page.
 */
public class AbViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public AbViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
