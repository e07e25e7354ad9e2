/*
 * Carries a list of OrderMultiDTO records on top of AbResult; the list is null until setResult is
 * called.
 */
package com.lorrovik.car.main.model;

import com.andbase.library.http.model.AbResult;

import java.util.List;

public class PersonalCenterResult extends AbResult{
    private List<OrderMultiDTO> result;

    public List<OrderMultiDTO> getResult() {
        return result;
    }

    public void setResult(List<OrderMultiDTO> result) {
        this.result = result;
    }
}
