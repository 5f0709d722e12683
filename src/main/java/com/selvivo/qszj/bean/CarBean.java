/*
 * Public-field record of one car. The only constructor takes carName, so every instance starts
 * with that set and all other fields at their defaults (null or 0).
 */
package com.selvivo.qszj.bean;

public class CarBean {
	
	
	public CarBean(String carName) {
		this.carName = carName;
	}
	public int id;
	public String carSeries;
	public String carModel;
	public String carBrand;
	public int pid;
	/**
	 * 车型id
	 */
	public String modelId;
	/**
	 * 车型
	 */
	public String carName;
	/**
	 * 用户id
	 */
	public String userId;
	public int carType;
	public String isdefault;
	public String maxAge;
	public String modelDesc;
	public String modelImage;
	public String mileage;
	public String addTime;
	public String color;
	
}
