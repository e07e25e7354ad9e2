// Stand-in for AndBase's AbSampleGridView (a grid that measures to its full height), written from the app's callers.
package com.andbase.library.view.sample;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that shows all its rows (no own scrolling), for use inside lists and scroll views.
 */
public class AbSampleGridView extends GridView {

    public AbSampleGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Number of columns. */
    public void setColumn(int column) {
        setNumColumns(column);
    }

    /** Spacing between cells in pixels (not the view's padding). */
    public void setPadding(int horizontalSpacing, int verticalSpacing) {
        setHorizontalSpacing(horizontalSpacing);
        setVerticalSpacing(verticalSpacing);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expanded = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expanded);
    }
}
