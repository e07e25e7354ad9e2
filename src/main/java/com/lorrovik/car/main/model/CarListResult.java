/*
 * Carries three separate lists of Car on top of AbResult; nothing in this class ties them together
 * or stops one car from appearing in several lists.
 */
package com.lorrovik.car.main.model;

import com.andbase.library.http.model.AbResult;

import java.io.Serializable;
import java.util.List;

public class CarListResult extends AbResult implements Serializable{
	/**
	 * Package-private with no initializer, so each list is null until set, and code in the same
	 * package can replace it directly without the setters.
	 */
	List<Car> carList;
	List<Car> overvalueList;
	List<Car> qualityList;
	public List<Car> getCarList() {
		return carList;
	}
	public void setCarList(List<Car> carList) {
		this.carList = carList;
	}
	public List<Car> getOvervalueList() {
		return overvalueList;
	}
	public void setOvervalueList(List<Car> overvalueList) {
		this.overvalueList = overvalueList;
	}
	public List<Car> getQualityList() {
		return qualityList;
	}
	public void setQualityList(List<Car> qualityList) {
		this.qualityList = qualityList;
	}

}
