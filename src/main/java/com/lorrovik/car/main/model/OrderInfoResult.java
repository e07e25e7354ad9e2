/*
 * Server answer that adds one order string to AbResult's fields, read through a single getter.
 */
package com.lorrovik.car.main.model;

import com.andbase.library.http.model.AbResult;

/**
 * orderInfo is the order string handed to PayTask.pay.
 */
public class OrderInfoResult extends AbResult {

    private String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }
}
