// Stand-in for the Baidu map SDK's SDKInitializer, written from the app's callers; nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /** Does nothing: the location stand-in needs no set-up. */
    public static void initialize(Context context) {
    }
}
