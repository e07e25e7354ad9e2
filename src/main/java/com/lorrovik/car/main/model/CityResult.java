/*
 * Server answer holding a single City on top of AbResult's fields.
 */
package com.lorrovik.car.main.model;

import com.andbase.library.http.model.AbResult;

public class CityResult extends AbResult {

    private City city;

    public City getCity() {
        return city;
    }
}
