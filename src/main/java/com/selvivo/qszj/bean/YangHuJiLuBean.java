/*
 * Pair of public Strings: a serviceName and its serviceTime.
 */
package com.selvivo.qszj.bean;

/**
 * { "serviceName":"(服务名称)", "serviceTime":"时间"}
 *
 */
public class YangHuJiLuBean {

	public String serviceName;
	public String serviceTime;
}
