/*
 * Getter-only holder for one car series: its numeric id and its display name.
 */
package com.lorrovik.car.main.model;

public class CarSeries {

    private Integer id;
    private String seriesName;

    public Integer getId() {
        return id;
    }

    public String getSeriesName() {
        return seriesName;
    }
}
