// Stand-in for AndBase's wheel adapter type (items of an AbWheelView), written from the app's callers.
package com.andbase.library.view.wheel;

/**
 * The items an {@link AbWheelView} shows.
 */
public interface AbWheelAdapter {

    /** Number of items. */
    int getItemsCount();

    /** The item text at index (0 .. getItemsCount() - 1). */
    String getItem(int index);
}
