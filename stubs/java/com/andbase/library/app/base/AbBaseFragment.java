// Stand-in for AndBase's AbBaseFragment, written from the app's callers.
package com.andbase.library.app.base;

import android.support.v4.app.Fragment;

/**
 * Base fragment of the app's pages. It adds nothing to the support Fragment.
 */
public class AbBaseFragment extends Fragment {
}
