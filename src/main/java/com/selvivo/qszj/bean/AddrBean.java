/*
 * Serializable holder of one contact entry: names, phone numbers, province, city, area, address
 * text, addressX and addressY, all public Strings.
 */
package com.selvivo.qszj.bean;

import java.io.Serializable;

public class AddrBean implements Serializable{
	public String id;
	public String userId;
	public String isdefault;
	public String contactName;
	public String contactPhone;
	public String contactMobile;
	public String province;
	public String city;
	public String area;
	public String contactAddress;
	public String addressX;
	public String addressY;
	public String pcadetail;
}
