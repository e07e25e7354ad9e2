/*
 * Server answer adding a list of Shop entries, under the name storeList, to AbResult.
 */
package com.lorrovik.car.main.model;

import com.andbase.library.http.model.AbResult;

import java.util.List;

public class ShopListResult extends AbResult {

    private List<Shop> storeList;

    public List<Shop> getStoreList() {
        return storeList;
    }
}
