/*
 * Server answer that adds a list of CarModel entries to the fields inherited from AbResult.
 */
package com.lorrovik.car.main.model;

import com.andbase.library.http.model.AbResult;

import java.util.List;

public class CarModelListResult extends AbResult {

    private List<CarModel> modelList;

    public List<CarModel> getModelList() {
        return modelList;
    }
}
