// Stand-in for AndBase's AbStringWheelAdapter, written from the app's callers.
package com.andbase.library.view.wheel;

import java.util.List;

/**
 * A wheel adapter over a list of strings.
 */
public class AbStringWheelAdapter implements AbWheelAdapter {

    private final List<String> items;

    public AbStringWheelAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public String getItem(int index) {
        return items.get(index);
    }
}
