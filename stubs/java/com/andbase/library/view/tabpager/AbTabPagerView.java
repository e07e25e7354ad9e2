// Stand-in for AndBase's AbTabPagerView (a tab strip over a ViewPager of fragments), written from the app's callers.
package com.andbase.library.view.tabpager;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andbase.library.app.adapter.AbFragmentPagerAdapter;

import java.util.List;

/**
 * A TabLayout above a ViewPager of support Fragments. The hosting context must be a FragmentActivity.
 */
public class AbTabPagerView extends LinearLayout {

    private final TabLayout tabLayout;
    private final ViewPager viewPager;
    /** Tab text size in sp; 0 keeps the TabLayout's own. */
    private int tabTextSize;

    public AbTabPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabLayout = new TabLayout(context);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /** Tab text size in sp, applied by {@link #setTabs}. */
    public void setTabTextSize(int size) {
        this.tabTextSize = size;
    }

    public void setTabBackgroundResource(int res) {
        tabLayout.setBackgroundResource(res);
    }

    /** Titles pair with fragments by index. */
    public void setTabs(String[] titles, List<Fragment> fragments) {
        FragmentActivity activity = findActivity(getContext());
        viewPager.setAdapter(new AbFragmentPagerAdapter(activity.getSupportFragmentManager(), titles, fragments));
        tabLayout.setupWithViewPager(viewPager);
        applyTabText();
    }

    private void applyTabText() {
        if (tabTextSize <= 0) {
            return;
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            TextView text = tab.getCustomView() instanceof TextView ? (TextView) tab.getCustomView() : null;
            if (text == null) {
                text = new TextView(getContext());
                text.setGravity(Gravity.CENTER);
                if (tabLayout.getTabTextColors() != null) {
                    text.setTextColor(tabLayout.getTabTextColors());
                }
                tab.setCustomView(text);
            }
            text.setText(tab.getText());
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
        }
    }

    private static FragmentActivity findActivity(Context context) {
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (FragmentActivity) context;
    }
}
