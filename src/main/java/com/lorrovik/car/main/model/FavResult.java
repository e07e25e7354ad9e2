/*
 * Adds one nullable Boolean to AbResult; callers must null-check it before unboxing.
 */
package com.lorrovik.car.main.model;

import com.andbase.library.http.model.AbResult;

public class FavResult extends AbResult{
	 Boolean bool;

	public Boolean getBool() {
		return bool;
	}

	public void setBool(Boolean bool) {
		this.bool = bool;
	}
	
}
