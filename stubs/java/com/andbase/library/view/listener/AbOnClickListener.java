// Stand-in for AndBase's AbOnClickListener, written from the app's callers.
package com.andbase.library.view.listener;

import android.view.View;

/**
 * A click listener; it is a View.OnClickListener so any view's setOnClickListener takes it.
 */
public interface AbOnClickListener extends View.OnClickListener {
}
