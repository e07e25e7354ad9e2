/*
 * Getter-only record of one quality-check application. All five fields are strings, dates
 * included, so nothing here checks the formats its class comment names.
 */
package com.lorrovik.car.main.model;

/**
 * A quality-check application (质检申请). brand is "品牌-车系", city a city name, on_time
 * "yyyy-MM-dd" (上牌时间), time "yyyy-MM-dd HH:mm" (申请时间).
 */
public class Quality {

    private String brand;
    private String city;
    private String on_time;
    private String tel;
    private String time;

    public String getBrand() {
        return brand;
    }

    public String getCity() {
        return city;
    }

    public String getOn_time() {
        return on_time;
    }

    public String getTel() {
        return tel;
    }

    public String getTime() {
        return time;
    }
}
