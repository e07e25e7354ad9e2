/*
 * Checks that MyApplication starts with 南京 and, once the device is given a location in 苏州, takes
 * the city record the server returns for it.
 */
package com.lorrovik.car;

import static org.junit.Assert.assertEquals;

import com.lorrovik.car.global.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ApplicationTest extends AppTest {

    /** At start-up the located city is looked up on the server, whose answer becomes application.city. */
    @Test
    public void locatedCityIsLookedUpOnTheServer() {
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals("南京", application.city.getCityname());
        locateInSuzhou();

        waitFor(() -> application.city.getCityid() == 1101L);
        assertEquals("苏州", application.city.getCityname());
    }
}
