// Stand-in for AndBase's AbPlayView (a paged banner with dot indicators), written from the app's callers.
package com.andbase.library.view.sample;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: pages in a ViewPager with a row of dots at the bottom.
 * {@link #addView(View)} adds a page. {@link #startPlay()} moves to the next page every few seconds and loops.
 */
public class AbPlayView extends RelativeLayout {

    private static final long PLAY_INTERVAL_MS = 5000;

    private final ViewPager viewPager;
    private final LinearLayout navLayout;
    private final List<View> pages = new ArrayList<View>();
    private final PagerAdapter pagerAdapter;
    private int navSelectedRes;
    private int navUnselectedRes;
    private boolean playing;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            if (pages.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size(), true);
            }
            handler.postDelayed(this, PLAY_INTERVAL_MS);
        }
    };

    public AbPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                if (page.getParent() instanceof ViewGroup) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNav();
            }
        });
        super.addView(viewPager, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        navLayout = new LinearLayout(context);
        navLayout.setOrientation(LinearLayout.HORIZONTAL);
        navLayout.setGravity(Gravity.CENTER);
        int pad = dp(8);
        navLayout.setPadding(pad, pad, pad, pad);
        LayoutParams navParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        navParams.addRule(ALIGN_PARENT_BOTTOM);
        super.addView(navLayout, -1, navParams);
    }

    /** Adds a page (the view is shown as given). */
    @Override
    public void addView(View page) {
        pages.add(page);
        pagerAdapter.notifyDataSetChanged();
        ImageView dot = new ImageView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp(3);
        lp.rightMargin = dp(3);
        navLayout.addView(dot, lp);
        updateNav();
    }

    /** Dot drawables for the current page and the others. */
    public void setNavPageResources(int selectedRes, int unselectedRes) {
        this.navSelectedRes = selectedRes;
        this.navUnselectedRes = unselectedRes;
        updateNav();
    }

    /** Horizontal alignment of the dots, e.g. Gravity.CENTER. */
    public void setNavHorizontalGravity(int gravity) {
        navLayout.setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.CENTER_VERTICAL);
    }

    /** Moves to the next page every few seconds, back to the first after the last. */
    public void startPlay() {
        playing = true;
        handler.removeCallbacks(playRunnable);
        handler.postDelayed(playRunnable, PLAY_INTERVAL_MS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing) {
            handler.removeCallbacks(playRunnable);
            handler.postDelayed(playRunnable, PLAY_INTERVAL_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(playRunnable);
        super.onDetachedFromWindow();
    }

    private void updateNav() {
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < navLayout.getChildCount(); i++) {
            int res = i == current ? navSelectedRes : navUnselectedRes;
            ImageView dot = (ImageView) navLayout.getChildAt(i);
            if (res != 0) {
                dot.setImageResource(res);
            }
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
