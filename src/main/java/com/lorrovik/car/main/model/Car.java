/*
 * Serializable car listing record made of private fields with plain get/set pairs and no logic, so
 * any field left unset reads as its default. Prices, distance and registration time are kept as
 * Strings, so callers must parse them before doing arithmetic or sorting.
 */
package com.lorrovik.car.main.model;

import java.io.Serializable;

public class Car implements Serializable {

	private Long id;
	private String carName;//车系名称
	private String carImg;
	private String onboardTime; //上牌时间
	private String distance;
	private String orgPrice; //原价
	private String nowPrice; //当前价格
	/**
	 * Primitive boolean, so it defaults to false and can never be null; its getter is is_onsale(),
	 * which does not pair by name with setIs_onsale().
	 */
	private boolean is_onsale;//是否在售
	private String car_state;//车贷在否归还
	private Long sid;//店铺id
	public void setCar_state(String car_state) {
		this.car_state = car_state;
	}

	public String getCar_state() {
		return car_state;
	}

	public Long getSid() {
		return sid;
	}

	public void setSid(Long sid) {
		this.sid = sid;
	}
	/**
	 * Wrapper Booleans, unlike is_onsale, so they can be null; unboxing a null one in a boolean
	 * condition throws NullPointerException.
	 */
	private Boolean is_boutiqueCar;
	private Boolean is_valueCar;


	public Boolean getIs_boutiqueCar() {
		return is_boutiqueCar;
	}

	public void setIs_boutiqueCar(Boolean is_boutiqueCar) {
		this.is_boutiqueCar = is_boutiqueCar;
	}

	public Boolean getIs_valueCar() {
		return is_valueCar;
	}

	public void setIs_valueCar(Boolean is_valueCar) {
		this.is_valueCar = is_valueCar;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	public String getCarImg() {
		return carImg;
	}

	public void setCarImg(String carImg) {
		this.carImg = carImg;
	}

	public String getOnboardTime() {
		return onboardTime;
	}

	public void setOnboardTime(String onboardTime) {
		this.onboardTime = onboardTime;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getOrgPrice() {
		return orgPrice;
	}

	public void setOrgPrice(String orgPrice) {
		this.orgPrice = orgPrice;
	}

	public String getNowPrice() {
		return nowPrice;
	}

	public void setNowPrice(String nowPrice) {
		this.nowPrice = nowPrice;
	}

	public boolean is_onsale() {
		return is_onsale;
	}

	public void setIs_onsale(boolean is_onsale) {
		this.is_onsale = is_onsale;
	}


}
