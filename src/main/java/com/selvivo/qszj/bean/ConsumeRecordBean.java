/*
 * Record of five public Strings, including amount, description and createTime.
 */
package com.selvivo.qszj.bean;

public class ConsumeRecordBean {
	public String orderStatus;
	public String amount;
	public String description;
	public String status;
	public String createTime;
}
