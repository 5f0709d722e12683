/*
 * MineFragment parses this from a response and labels the sex values "m" and "f".
 */
package com.selvivo.qszj.bean;

/**
 * 用户信息类
 */
public class User {
	public String mobile;
	public String email;
	public String sex;
	public String nickname;
	public String birthday;
	public String trueName;
	public String username;
}
