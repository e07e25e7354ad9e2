package com.lorrovik.car;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.LocationClient;
import com.lorrovik.car.global.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;

public class ApplicationTest extends AppTest {

    /** At start-up the located city is looked up on the server, whose answer becomes application.city. */
    @Test
    public void locatedCityIsLookedUpOnTheServer() {
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals("南京", application.city.getCityname());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.3);
        location.setLongitude(120.6);
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.CHINA);
        address.setLocality("苏州市");
        shadowOf(LocationClient.getGeocoder(application)).setFromLocation(Collections.singletonList(address));

        waitFor(() -> application.city.getCityid() == 1101L);
        assertEquals("苏州", application.city.getCityname());
    }
}
