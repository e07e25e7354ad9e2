// Stand-in for AndBase's AbOnItemSelectListener, written from the app's callers.
package com.andbase.library.view.listener;

/**
 * Selection in a two-level list.
 */
public interface AbOnItemSelectListener {

    /**
     * @param position1 the group
     * @param position2 the child in that group, or -1 when only the group was picked
     */
    void onSelect(int position1, int position2);
}
