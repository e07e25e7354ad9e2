/*
 * Mutable city record with id, name and index initial. Both constructors leave initial unset, so
 * it must be set before a list of cities is sorted.
 */
package com.lorrovik.car.main.model;

/**
 * A city. Sorting orders by initial (A-Z) with "#" last; cities with the same initial keep their
 * order, because Collections.sort is stable.
 */
public class City implements Comparable<City> {

    private Long cityid;
    private String cityname;
    private String initial; // 首字母 A-Z，或 "#"

    public City() {
    }

    public City(Long cityid, String cityname) {
        this.cityid = cityid;
        this.cityname = cityname;
    }

    public Long getCityid() {
        return cityid;
    }

    public void setCityid(Long cityid) {
        this.cityid = cityid;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    @Override
    public int compareTo(City other) {
        // Equal initials return 0 first, so two "#" cities compare as equal instead of each
        // claiming to sort last.
        if (initial.equals(other.initial)) {
            return 0;
        }
        if ("#".equals(initial)) {
            return 1;
        }
        if ("#".equals(other.initial)) {
            return -1;
        }
        // Letters use plain String order: "A" against "C" gives a negative value, so A sorts
        // first.
        return initial.compareTo(other.initial);
    }
}
