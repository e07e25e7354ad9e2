// Stand-in for AndBase's AbOnItemClickListener, written from the app's callers.
package com.andbase.library.view.listener;

import android.view.View;

/**
 * Row click on a list built by the library.
 */
public interface AbOnItemClickListener {

    /**
     * @param view the clicked row
     * @param position the row's position in the adapter
     */
    void onItemClick(View view, int position);
}
