/*
 * Holds a brand list and a map from Integer keys to lists of car series, on top of whatever
 * AbResult carries; both fields stay null until their setters run.
 */
package com.lorrovik.car.main.model;

import com.andbase.library.http.model.AbResult;

import java.util.List;
import java.util.Map;

public class BrandListResult extends AbResult {
	private List<CarBrand> brandList;
	private Map<Integer, List<CarSeries>> seriesMap;

	public List<CarBrand> getBrandList() {
		return brandList;
	}

	public void setBrandList(List<CarBrand> brandList) {
		this.brandList = brandList;
	}

	public Map<Integer, List<CarSeries>> getSeriesMap() {
		return seriesMap;
	}

	public void setSeriesMap(Map<Integer, List<CarSeries>> seriesMap) {
		this.seriesMap = seriesMap;
	}

}
