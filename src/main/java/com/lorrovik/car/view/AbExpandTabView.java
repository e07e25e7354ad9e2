/*
 * Keeps three lists indexed by tab position (labels, popups and icon pairs) plus openIndex, and
 * every public method addresses a tab by that index. setData fills all three lists once. Each tab
 * click goes through toggle, which closes any open popup before deciding whether to open one. The
 * popup's dismiss listener is the only place openIndex is cleared and a tab's icon returned to
 * closed.
 */
package com.lorrovik.car.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal bar of tabs, each with a content view shown in a drop-down popup. A click on a tab
 * opens its popup below the anchor (the view given to setView, else this bar); a click on the open
 * tab, a touch outside or dismissPopup() closes it. Only one popup is open at a time.
 */
public class AbExpandTabView extends LinearLayout {

    /**
     * setData appends to all three lists together, so position i means the same tab in each.
     */
    private final List<TextView> tabs = new ArrayList<TextView>();
    private final List<PopupWindow> popups = new ArrayList<PopupWindow>();
    // 每个标签的 {打开时, 关闭时} 右侧图标
    private final List<Drawable[]> tabDrawables = new ArrayList<Drawable[]>();
    private View anchor;
    // 当前打开的标签，-1 表示没有
    private int openIndex = -1;

    public AbExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * The view the popups drop down from.
     */
    public void setView(View view) {
        anchor = view;
    }

    /**
     * Builds one tab per text; contentViews.get(i) is the popup content of tab i. Call it once.
     */
    public void setData(List<String> texts, ArrayList<View> contentViews) {
        for (int i = 0; i < texts.size(); i++) {
            // Final copy of i for the listeners, which run after the loop has finished.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(texts.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(Color.BLACK);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(index);
                }
            });
            // Zero width with weight 1 splits the bar's width evenly among the tabs.
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
            // Keeps tabDrawables the same length as tabs. A null entry means the tab shows no icon
            // until one is set.
            tabDrawables.add(null);

            // 可获得焦点，价格面板里的输入框才能输入；点外面即关闭
            PopupWindow popup = new PopupWindow(contentViews.get(i),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // The background goes with outside-touchable so that touches outside close the popup.
            // Older platform versions ignore outside touches on a popup that has no background.
            popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            popup.setOutsideTouchable(true);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Cleared only if this tab is still the recorded one, so a dismiss never
                    // resets another tab's state.
                    if (openIndex == index) {
                        openIndex = -1;
                    }
                    showTabDrawable(index, false);
                }
            });
            popups.add(popup);
        }
    }

    public void setTabText(String text, int index) {
        tabs.get(index).setText(text);
    }

    public void setTabBackgroundResource(int index, int resId) {
        tabs.get(index).setBackgroundResource(resId);
    }

    /**
     * drawables is {on, off}: on shows while the tab's popup is open, off otherwise, on the right.
     */
    public void setTabCompoundDrawablesWithIntrinsicBounds(int index, Drawable[] drawables) {
        tabDrawables.set(index, drawables);
        // Reapplies the icon at once, so icons set while the popup is open show the open icon.
        showTabDrawable(index, openIndex == index);
    }

    /**
     * Closes the open popup, if any; its OnDismissListener resets openIndex and the tab's icon.
     */
    public void dismissPopup() {
        // With -1 nothing is open, and the call does nothing.
        if (openIndex != -1) {
            popups.get(openIndex).dismiss();
        }
    }

    private void toggle(int index) {
        // Read before dismissPopup resets openIndex. Tab 1 open, tab 1 clicked: wasOpen is true,
        // so the popup closes and stays closed. Tab 1 open, tab 2 clicked: tab 1 closes, then tab
        // 2 opens.
        boolean wasOpen = openIndex == index;
        dismissPopup();
        if (!wasOpen) {
            openIndex = index;
            showTabDrawable(index, true);
            popups.get(index).showAsDropDown(anchor != null ? anchor : this);
        }
    }

    private void showTabDrawable(int index, boolean open) {
        Drawable[] drawables = tabDrawables.get(index);
        if (drawables != null) {
            tabs.get(index).setCompoundDrawablesWithIntrinsicBounds(null, null, open ? drawables[0] : drawables[1], null);
        }
    }
}
