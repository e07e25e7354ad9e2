// Stand-in for the Baidu location SDK's BDLocation, written from the app's callers.
package com.baidu.location;

/**
 * One fix: Android's coordinates (not converted to bd09ll) and the city Android's Geocoder gave.
 */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String city;

    BDLocation(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The Geocoder's locality (e.g. "南京市"); null when it gave none. */
    public String getCity() {
        // Filled whether or not the option asked for an address, unlike Baidu's client, which
        // gives the city only after setIsNeedAddress(true).
        return city;
    }
}
