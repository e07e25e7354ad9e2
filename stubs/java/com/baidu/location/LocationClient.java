// Stand-in for the Baidu location SDK's LocationClient, written from the app's callers; reports Android's own location.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A plain location client for a device: the fix is LocationManager's last known location
 * (GPS, then NETWORK, then PASSIVE provider) with the city (locality) Android's Geocoder gives
 * for it. start() posts one report to the main thread; requestLocation() posts one more after
 * the option's scan span (at least 1 s). With no last known location there is no report.
 * It does not repeat on its own. All clients share one Geocoder per application, given by
 * getGeocoder, so a test can set its answer (Robolectric: shadowOf(getGeocoder(app)).setFromLocation).
 */
public class LocationClient {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private static Context geocoderContext;
    private static Geocoder geocoder;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Gives one report only; Baidu's client, when the scan span is 1000 ms or more, goes on
     * reporting at that interval until stop, which this stub never does.
     */
    public void start() {
        if (!started) {
            started = true;
            report(0);
        }
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for one more report, after the scan span; nothing when the client is not started. */
    public void requestLocation() {
        if (started) {
            report(Math.max(option.scanSpan, 1000));
        }
    }

    private void report(long delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                Location location = lastKnownLocation();
                // With no fix the listeners hear nothing here, whereas Baidu's client still calls
                // them, with a location whose type code marks the failure.
                if (location == null) {
                    return;
                }
                BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(), city(location));
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(fix);
                }
            }
        }, delayMs);
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: try the next one
            }
        }
        return null;
    }

    /** The Geocoder the clients of this application use to find the city. */
    public static synchronized Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (geocoder == null || geocoderContext != app) {
            geocoderContext = app;
            geocoder = new Geocoder(app, Locale.getDefault());
        }
        return geocoder;
    }

    private String city(Location location) {
        try {
            List<Address> addresses = getGeocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0).getLocality();
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
