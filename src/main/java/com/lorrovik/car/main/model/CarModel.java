/*
 * Plain record for one vehicle model: its own id, a display name and the id of the series it
 * belongs to, each with a plain get/set pair.
 */
package com.lorrovik.car.main.model;

public class CarModel {
	private Long vehicle_model_id; //车型ID
	private String vehicle_name; //车型名称
	/**
	 * Only a Long link; the class holds no series object and never checks that the id exists.
	 */
	private Long series_id;  //车系ID
	public Long getVehicle_model_id() {
		return vehicle_model_id;
	}
	public void setVehicle_model_id(Long vehicle_model_id) {
		this.vehicle_model_id = vehicle_model_id;
	}
	public String getVehicle_name() {
		return vehicle_name;
	}
	public void setVehicle_name(String vehicle_name) {
		this.vehicle_name = vehicle_name;
	}
	public Long getSeries_id() {
		return series_id;
	}
	public void setSeries_id(Long series_id) {
		this.series_id = series_id;
	}
	
	

}
