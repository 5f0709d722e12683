/*
 * Message record: content, name, createTime and status as public Strings.
 */
package com.selvivo.qszj.bean;

public class NewsBean {

	public String msgContent;
	public String msgname;
	public String createTime;
	public String status;
}
