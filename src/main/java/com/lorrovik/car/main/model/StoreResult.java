/*
 * Wraps one Store on top of AbResult; the store is null until set.
 */
package com.lorrovik.car.main.model;

import com.andbase.library.http.model.AbResult;

public class StoreResult  extends AbResult{

	private Store store;

	public void setStore(Store store) {
		this.store = store;
	}

	public Store getStore() {
		return store;
	}
	
}
