/*
 * Defines the app's custom message permission name as a string constant.
 */
package com.selvivo.qszj;

public final class Manifest {
	public static final class permission {
		//自定义权限
		public static final String JPUSH_MESSAGE = "com.selvivo.qszj.permission.JPUSH_MESSAGE";
	}
}
