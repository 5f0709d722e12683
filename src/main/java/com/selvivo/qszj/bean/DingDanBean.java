/*
 * Public fields of one order: status strings, technician details, a nested cars record and a list
 * of serviceList items. Both nested classes are inner, not static, so they are created through an
 * enclosing DingDanBean. The amounts are ints.
 */
package com.selvivo.qszj.bean;

import java.util.List;

public class DingDanBean {

	public String status;
	public String payStatus;
	public String orderno;
	public String orderTime;
	public String technicianName;
	public String technicianMoblie;
	public String coupons;
	public class Cars {
		public String id;
		public String carBrand;
		public String carModel;
		public String carSeries;
	}

	public Cars cars;

	public List<serviceList> serviceList;

	public class serviceList {
		public String id;
		public String serviceId;
		public String carId;
		public String serviceName;
		public String serviceIcon;
	}

	public int actualAmount;
	public String rebate;
	public String id;
	public int pAmount;
	public int amount;
}
