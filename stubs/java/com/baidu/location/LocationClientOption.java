// Stand-in for the Baidu location SDK's LocationClientOption, written from the app's callers.
package com.baidu.location;

/**
 * Location options. Only the scan span is used by the stand-in (as the delay of requestLocation).
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;

    public LocationClientOption() {
    }

    public void setLocationMode(LocationMode mode) {
    }

    /**
     * Ignored here; Baidu's client converts its coordinates to the type named here.
     */
    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int ms) {
        this.scanSpan = ms;
    }

    public void setIsNeedAddress(boolean needAddress) {
    }
}
