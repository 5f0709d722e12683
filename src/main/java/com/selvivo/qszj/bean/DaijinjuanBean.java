/*
 * Public String fields for one coupon: code, name, description, type, value, minimumUsage,
 * validity, status and times.
 */
package com.selvivo.qszj.bean;

public class DaijinjuanBean {
	public String couponCode;
	public String couponName;
	public String couponDesc;
	public String couponType;
	public String couponValue;
	public String minimumUsage;
	public String validityPeriod;
	public String instructions;
	public String status;
	public String createTime;
	public String getWay;
	public String effectiveEndTime;

}
