/*
 * Plain pair of public String fields: an id and its areaname.
 */
package com.selvivo.qszj.bean;

public class AreaNameBean {

	public String id;
	public String areaname;
}
