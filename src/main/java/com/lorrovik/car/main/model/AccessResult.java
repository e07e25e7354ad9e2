/*
 * Carries an estimate's price string alongside AbResult's code and message, and exposes it only
 * through a getter.
 */
package com.lorrovik.car.main.model;

import com.andbase.library.http.model.AbResult;

/**
 * Price estimate: price in 万元, e.g. "8.35".
 */
public class AccessResult extends AbResult {

    private String price;

    public String getPrice() {
        return price;
    }
}
