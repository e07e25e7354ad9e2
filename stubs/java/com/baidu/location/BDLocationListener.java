// Stand-in for the Baidu location SDK's BDLocationListener, written from the app's callers.
package com.baidu.location;

public interface BDLocationListener {

    /** Called on the main thread with each fix. */
    void onReceiveLocation(BDLocation location);
}
