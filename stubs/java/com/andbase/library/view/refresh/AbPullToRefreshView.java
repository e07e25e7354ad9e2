// Stand-in for AndBase's AbPullToRefreshView (pull down to refresh, pull up to load more), written from the app's callers.
package com.andbase.library.view.refresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical layout that wraps one scrollable child from XML (a ListView or a ScrollView).
 * A header row sits above it and a footer row below it; both are hidden until used.
 * Dragging down while the child is at its top fires {@link OnHeaderRefreshListener#onHeaderRefresh};
 * dragging up while it is at its end fires {@link OnFooterLoadListener#onFooterLoad}.
 * A refresh or load stays shown until the caller calls the matching finish method.
 */
public class AbPullToRefreshView extends LinearLayout {

    /** Pull down to refresh. */
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(AbPullToRefreshView view);
    }

    /** Pull up to load more. */
    public interface OnFooterLoadListener {
        void onFooterLoad(AbPullToRefreshView view);
    }

    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private final HeaderView headerView;
    private final FooterView footerView;
    /** The scrollable child from XML. */
    private View contentView;
    private View emptyView;
    private Adapter observedAdapter;
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onInvalidated() {
            updateEmptyView();
        }
    };

    private OnHeaderRefreshListener headerRefreshListener;
    private OnFooterLoadListener footerLoadListener;
    private boolean loadMoreEnable = true;
    private boolean headerRefreshing;
    private boolean footerLoading;

    private final int touchSlop;
    private final int pullThreshold;
    private float downY;
    private int pullMode = PULL_NONE;

    public AbPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullThreshold = dp(context, 60);
        headerView = new HeaderView(context);
        headerView.setVisibility(GONE);
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footerView = new FooterView(context);
        footerView.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != headerView) {
                contentView = getChildAt(i);
                break;
            }
        }
        if (contentView != null) {
            // The child fills what header and footer leave free.
            LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
            lp.height = 0;
            lp.weight = 1;
            contentView.setLayoutParams(lp);
        }
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public HeaderView getDefaultHeaderView() {
        return headerView;
    }

    public FooterView getFooterView() {
        return footerView;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        this.headerRefreshListener = listener;
    }

    public void setOnFooterLoadListener(OnFooterLoadListener listener) {
        this.footerLoadListener = listener;
    }

    /** false turns pulling up (load more) off. */
    public void setLoadMoreEnable(boolean enable) {
        this.loadMoreEnable = enable;
    }

    /**
     * Shows the view in place of the list child while the child's adapter is empty.
     * The adapter may be set later; its data changes are followed.
     */
    public void setEmptyView(View view) {
        if (emptyView != null) {
            removeView(emptyView);
        }
        emptyView = view;
        int index = contentView != null ? indexOfChild(contentView) + 1 : getChildCount();
        view.setVisibility(GONE);
        addView(view, index, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        updateEmptyView();
    }

    /** Starts a header refresh from code: shows the header and calls the listener (once while one runs). */
    public void headerRefreshing() {
        if (headerRefreshing) {
            return;
        }
        headerRefreshing = true;
        headerView.setState(HeaderView.STATE_REFRESHING);
        headerView.setVisibility(VISIBLE);
        if (headerRefreshListener != null) {
            headerRefreshListener.onHeaderRefresh(this);
        }
    }

    /** Hides the header; safe when no refresh runs. */
    public void onHeaderRefreshFinish() {
        headerRefreshing = false;
        headerView.setState(HeaderView.STATE_PULL);
        headerView.setVisibility(GONE);
        updateEmptyView();
    }

    /** Hides the footer; safe when no load runs. */
    public void onFooterLoadFinish() {
        footerLoading = false;
        footerView.setState(FooterView.STATE_PULL);
        footerView.setVisibility(GONE);
        updateEmptyView();
    }

    private void footerLoading() {
        if (footerLoading) {
            return;
        }
        footerLoading = true;
        footerView.setState(FooterView.STATE_LOADING);
        footerView.setVisibility(VISIBLE);
        if (footerLoadListener != null) {
            footerLoadListener.onFooterLoad(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Catches an adapter set on the child after setEmptyView.
        updateEmptyView();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void updateEmptyView() {
        if (emptyView == null || !(contentView instanceof AdapterView)) {
            return;
        }
        Adapter adapter = ((AdapterView<?>) contentView).getAdapter();
        if (adapter != observedAdapter) {
            if (observedAdapter != null) {
                observedAdapter.unregisterDataSetObserver(dataObserver);
            }
            observedAdapter = adapter;
            if (adapter != null) {
                adapter.registerDataSetObserver(dataObserver);
            }
        }
        boolean empty = adapter != null && adapter.isEmpty();
        int contentVisibility = empty ? GONE : VISIBLE;
        int emptyVisibility = empty ? VISIBLE : GONE;
        if (contentView.getVisibility() != contentVisibility) {
            contentView.setVisibility(contentVisibility);
        }
        if (emptyView.getVisibility() != emptyVisibility) {
            emptyView.setVisibility(emptyVisibility);
        }
    }

    private boolean canContentScroll(int direction) {
        if (contentView == null || contentView.getVisibility() != VISIBLE) {
            return false;
        }
        if (contentView instanceof AbsListView) {
            return ((AbsListView) contentView).canScrollList(direction);
        }
        return contentView.canScrollVertically(direction);
    }

    private boolean contentHasItems() {
        if (contentView == null || contentView.getVisibility() != VISIBLE) {
            return false;
        }
        if (contentView instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) contentView).getAdapter();
            return adapter != null && !adapter.isEmpty();
        }
        return true;
    }

    /** The pull a drag of dy (from the down point) starts: down at the child's top, up at its end, or none. */
    private int pullModeFor(float dy) {
        if (dy > touchSlop && headerRefreshListener != null && !canContentScroll(-1)) {
            return PULL_DOWN;
        }
        if (dy < -touchSlop && loadMoreEnable && footerLoadListener != null
                && contentHasItems() && !canContentScroll(1)) {
            return PULL_UP;
        }
        return PULL_NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                pullMode = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (headerRefreshing || footerLoading) {
                    break;
                }
                pullMode = pullModeFor(ev.getRawY() - downY);
                return pullMode != PULL_NONE;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getRawY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pullMode == PULL_NONE && !headerRefreshing && !footerLoading) {
                    // A drag that started on a part that does not scroll.
                    pullMode = pullModeFor(dy);
                }
                if (pullMode == PULL_DOWN) {
                    headerView.setVisibility(VISIBLE);
                    headerView.setState(dy > pullThreshold ? HeaderView.STATE_RELEASE : HeaderView.STATE_PULL);
                } else if (pullMode == PULL_UP) {
                    footerView.setVisibility(VISIBLE);
                    footerView.setState(-dy > pullThreshold ? FooterView.STATE_RELEASE : FooterView.STATE_PULL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int mode = pullMode;
                pullMode = PULL_NONE;
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (mode == PULL_DOWN) {
                    if (released && dy > pullThreshold) {
                        headerRefreshing();
                    } else {
                        headerView.setVisibility(GONE);
                    }
                } else if (mode == PULL_UP) {
                    if (released && -dy > pullThreshold) {
                        footerLoading();
                    } else {
                        footerView.setVisibility(GONE);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /** A centred row of a spinner (hidden until busy) and a status text, shared by the header and the footer. */
    private static class StatusRow extends LinearLayout {

        static final int STATE_PULL = 0;
        static final int STATE_RELEASE = 1;

        final ProgressBar progressBar;
        final TextView tipsText;

        StatusRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            int pad = dp(context, 10);
            setPadding(pad, pad, pad, pad);
            int icon = dp(context, 24);
            progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(GONE);
            addView(progressBar, new LayoutParams(icon, icon));
            tipsText = new TextView(context);
            tipsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tipsText.setTextColor(0xFF666666);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = pad;
            addView(tipsText, lp);
        }
    }

    /** The header row: an arrow (or the spinner while refreshing) and a status text. */
    public static class HeaderView extends StatusRow {

        static final int STATE_REFRESHING = 2;

        private final ImageView arrowImage;

        private HeaderView(Context context) {
            super(context);
            int icon = dp(context, 24);
            arrowImage = new ImageView(context);
            addView(arrowImage, 0, new LayoutParams(icon, icon));
            setState(STATE_PULL);
        }

        public void setHeaderProgressBarDrawable(Drawable drawable) {
            progressBar.setIndeterminateDrawable(drawable);
        }

        public void setArrowImage(int drawableRes) {
            arrowImage.setImageResource(drawableRes);
        }

        void setState(int state) {
            arrowImage.setVisibility(state == STATE_REFRESHING ? GONE : VISIBLE);
            progressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
            arrowImage.setRotation(state == STATE_RELEASE ? 180 : 0);
            tipsText.setText(state == STATE_REFRESHING ? "正在刷新..."
                    : state == STATE_RELEASE ? "松开刷新" : "下拉刷新");
        }
    }

    /** The footer row: the spinner (while loading) and a status text. */
    public static class FooterView extends StatusRow {

        static final int STATE_LOADING = 2;

        private FooterView(Context context) {
            super(context);
            setState(STATE_PULL);
        }

        public void setFooterProgressBarDrawable(Drawable drawable) {
            progressBar.setIndeterminateDrawable(drawable);
        }

        void setState(int state) {
            progressBar.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
            tipsText.setText(state == STATE_LOADING ? "正在加载..."
                    : state == STATE_RELEASE ? "松开加载更多" : "上拉加载更多");
        }
    }
}
