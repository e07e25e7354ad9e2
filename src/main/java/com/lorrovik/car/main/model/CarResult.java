/*
 * Wraps a single Car on top of AbResult; the field is package-private and null until set.
 */
package com.lorrovik.car.main.model;

import com.andbase.library.http.model.AbResult;

public class CarResult extends AbResult {
	Car mobileCarListInfo;

	public Car getMobileCarListInfo() {
		return mobileCarListInfo;
	}


	public void setMobileCarListInfo(Car mobileCarListInfo) {
		this.mobileCarListInfo = mobileCarListInfo;
	}

}
