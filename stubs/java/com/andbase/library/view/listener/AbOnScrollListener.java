// Stand-in for AndBase's AbOnScrollListener, written from the app's callers.
package com.andbase.library.view.listener;

/**
 * Scroll callbacks of a scrolling view.
 */
public interface AbOnScrollListener {

    /** A position reached by scrolling (not fired by AbScrollView). */
    void onScrollPosition(int position);

    /** The current vertical scroll offset, on every scroll change. */
    void onScrollY(int sy);
}
