/*
 * Plain data holder for one car brand: a numeric id, a display name and an initial letter, all
 * read through getters and never set in the shown code.
 */
package com.lorrovik.car.main.model;

/**
 * A brand. The id is an Integer because it is the key of BrandListResult.seriesMap.
 */
public class CarBrand {

    private Integer id;
    private String brandName;
    private String initail; // 首字母

    public Integer getId() {
        return id;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getInitail() {
        return initail;
    }
}
