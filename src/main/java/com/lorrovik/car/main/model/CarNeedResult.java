/*
 * Wraps a list of CarNeed on top of AbResult.
 */
package com.lorrovik.car.main.model;

import com.andbase.library.http.model.AbResult;

import java.util.ArrayList;
import java.util.List;

public class CarNeedResult extends AbResult {
	/**
	 * Starts as an empty ArrayList, so getCarlist() returns non-null unless setCarlist(null) is
	 * called.
	 */
	private List<CarNeed> carlist = new ArrayList<CarNeed>();

	public List<CarNeed> getCarlist() {
		return carlist;
	}

	public void setCarlist(List<CarNeed> carlist) {
		this.carlist = carlist;
	}

}
