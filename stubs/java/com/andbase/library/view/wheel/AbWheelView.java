// Stand-in for AndBase's AbWheelView (a scroll-wheel picker), written from the app's callers.
package com.andbase.library.view.wheel;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A wheel picker: the current item large in the middle (followed by the label), the previous item above
 * and the next one below, both smaller and grey. A vertical drag moves one item per row height
 * (dragging up shows the next item); a tap on the upper or lower third moves one item.
 * {@link #setCurrentItem(int)} clamps to the adapter's range.
 */
public class AbWheelView extends LinearLayout {

    /** Told when the current item changes (used by AbWheelUtil to keep the days in step). */
    interface OnWheelChangedListener {
        void onChanged(AbWheelView wheel, int oldValue, int newValue);
    }

    private final TextView prevText;
    private final TextView valueText;
    private final TextView labelText;
    private final TextView nextText;

    private AbWheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private OnWheelChangedListener changedListener;

    private final int touchSlop;
    private float downY;
    private float lastY;
    private boolean dragged;

    public AbWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int pad = dp(8);

        prevText = newSideText(context, pad);
        addView(prevText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout middle = new LinearLayout(context);
        middle.setOrientation(HORIZONTAL);
        middle.setGravity(Gravity.CENTER);
        middle.setPadding(pad, pad, pad, pad);
        middle.setBackgroundColor(0x14000000);
        valueText = new TextView(context);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        valueText.setTextColor(0xFF333333);
        valueText.setSingleLine();
        middle.addView(valueText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        labelText = new TextView(context);
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        labelText.setTextColor(0xFF333333);
        labelText.setSingleLine();
        labelText.setVisibility(GONE);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.leftMargin = dp(4);
        middle.addView(labelText, labelParams);
        addView(middle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        nextText = newSideText(context, pad);
        addView(nextText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView newSideText(Context context, int pad) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(pad, pad, pad, pad);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setTextColor(0xFF999999);
        text.setSingleLine();
        return text;
    }

    public void setAdapter(AbWheelAdapter adapter) {
        this.adapter = adapter;
        // Clamps the selection to the new items and shows them.
        setCurrentItem(currentItem);
    }

    public AbWheelAdapter getAdapter() {
        return adapter;
    }

    /** Whether moving past the last item goes on to the first (and back). */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        refresh();
    }

    /** Text shown after the current value, e.g. "年". */
    public void setLabel(String label) {
        labelText.setText(label);
        labelText.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    /** Selects an item; values outside 0 .. count-1 are clamped. */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        int clamped = count == 0 ? 0 : Math.max(0, Math.min(count - 1, index));
        int old = currentItem;
        currentItem = clamped;
        refresh();
        if (old != clamped && changedListener != null) {
            changedListener.onChanged(this, old, clamped);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Size of the current value in pixels; the neighbours are three quarters of it. */
    public void setValueTextSize(int size) {
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        prevText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.75f);
        nextText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.75f);
    }

    /** Size of the label in pixels. */
    public void setLabelTextSize(int size) {
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setLabelTextColor(int color) {
        labelText.setTextColor(color);
    }

    void setOnWheelChangedListener(OnWheelChangedListener listener) {
        this.changedListener = listener;
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** Moves by delta items, wrapping when cyclic. */
    private void step(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int index = currentItem + delta;
        if (cyclic) {
            index = ((index % count) + count) % count;
        }
        setCurrentItem(index);
    }

    /** The item text at index, wrapped when cyclic; "" outside the range. */
    private String itemText(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return "";
        }
        if (cyclic) {
            index = ((index % count) + count) % count;
        }
        if (index < 0 || index >= count) {
            return "";
        }
        String item = adapter.getItem(index);
        return item == null ? "" : item;
    }

    private void refresh() {
        valueText.setText(itemText(currentItem));
        // A cyclic wheel of one item would show that item three times.
        boolean neighbours = !cyclic || getItemsCount() > 1;
        prevText.setText(neighbours ? itemText(currentItem - 1) : "");
        nextText.setText(neighbours ? itemText(currentItem + 1) : "");
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The wheel handles all touches itself.
        return true;
    }

    /**
     * Moves only in whole items, with no smooth scrolling, fling or settling animation, unlike
     * AndBase's wheel, which scrolls its items smoothly and keeps them moving after a fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                lastY = y;
                dragged = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(y - downY) > touchSlop) {
                    dragged = true;
                }
                if (dragged) {
                    int rowHeight = prevText.getHeight() > 0 ? prevText.getHeight() : dp(36);
                    while (lastY - y >= rowHeight) {
                        step(1);
                        lastY -= rowHeight;
                    }
                    while (y - lastY >= rowHeight) {
                        step(-1);
                        lastY += rowHeight;
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    if (y < getHeight() / 3f) {
                        step(-1);
                    } else if (y > getHeight() * 2 / 3f) {
                        step(1);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
