/*
 * Server answer carrying one credit value as text beside AbResult's fields.
 */
package com.lorrovik.car.main.model;

import com.andbase.library.http.model.AbResult;

public class CreditResult extends AbResult {

    private String value;

    public String getValue() {
        return value;
    }
}
