// Stand-in for AndBase's AbOnCheckedChangedListener, written from the app's callers.
package com.andbase.library.view.listener;

/**
 * Checked-state change of an item at a position.
 */
public interface AbOnCheckedChangedListener {

    void onCheckedChanged(int position, boolean isChecked);
}
