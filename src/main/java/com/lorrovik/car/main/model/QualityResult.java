/*
 * Carries a list of Quality on top of AbResult; the list is null until set.
 */
package com.lorrovik.car.main.model;

import com.andbase.library.http.model.AbResult;

import java.util.List;

public class QualityResult extends AbResult{
	private List<Quality> qlist;

	public List<Quality> getQlist() {
		return qlist;
	}

	public void setQlist(List<Quality> qlist) {
		this.qlist = qlist;
	}
	

}
