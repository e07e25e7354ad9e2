/*
 * Server answer carrying the full city list and a separate hot-city list, both added to AbResult's
 * own fields and read through getters.
 */
package com.lorrovik.car.main.model;

import com.andbase.library.http.model.AbResult;

import java.util.List;

/**
 * hotcityList may be null.
 */
public class CityListResult extends AbResult {

    private List<City> cityList;
    private List<City> hotcityList;

    public List<City> getCityList() {
        return cityList;
    }

    public List<City> getHotcityList() {
        return hotcityList;
    }
}
