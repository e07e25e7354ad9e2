/*
 * Holds one buying demand as five getter-only fields. priceRange and planTime are kept as text, so
 * any parsing of a budget range or date is up to the code that reads them.
 */
package com.lorrovik.car.main.model;

/**
 * A buying demand (购车需求) of the user.
 */
public class CarNeed {

    private String carName;
    private int ages; // 车龄（年）
    private String priceRange; // 预算（万）
    private String location; // 期望上牌地
    private String planTime; // 计划购买时间

    public String getCarName() {
        return carName;
    }

    public int getAges() {
        return ages;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public String getLocation() {
        return location;
    }

    public String getPlanTime() {
        return planTime;
    }
}
