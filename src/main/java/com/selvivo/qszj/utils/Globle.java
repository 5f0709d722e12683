package com.selvivo.qszj.utils;

import android.content.Context;
import android.os.Bundle;

import com.selvivo.qszj.bean.ServerBean;
import com.selvivo.qszj.bean.ServiceGoodsBean;
import com.selvivo.qszj.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局变量
 */
public class Globle {
	/**
	 * 服务器地址, ending in "/": callers append relative paths to it.
	 */
	public static String baseUrl = "http://127.0.0.1:8080/";

	/** 预约时选中的服务, in selection order. Never null. */
	public static List<ServerBean> serverIdList = new ArrayList<ServerBean>();
	/** 服务及配件, handed from ServerList to SubmitOrderActivity. */
	public static List<ServiceGoodsBean> serviceListInfo = new ArrayList<ServiceGoodsBean>();
	public static List<ServerBean> selectService = new ArrayList<ServerBean>();

	/** 当前车辆: id, 品牌, 车系, 车系/车型 id, 车型 */
	public static String carId;
	public static String pinpai;
	public static String chexi;
	public static String chexiId;
	public static String chexing;

	/** 要预约的服务 id (comma separated), used when isToFuwu is true. */
	public static String fuwuId;
	public static boolean isToFuwu;

	public static boolean paySucess;
	public static boolean isExistDingDanActivity;
	public static boolean shengchengOrder;
	public static boolean noserver;
	public static boolean isLogin;

	/** 推送通知的 extras, read once by HomeActivity. */
	public static Bundle bundle;

	public static User currentUser;

	/**
	 * 保存用户信息
	 */
	public static void saveUser(User user, Context context) {
		currentUser = user;
		SharedPreferencesUtils.saveString(context, "trueName", user.trueName);
		SharedPreferencesUtils.saveString(context, "mobile", user.mobile);
	}

	/**
	 * 退出登录时清除
	 */
	public static void clear() {
		currentUser = null;
		isLogin = false;
		carId = "";
		pinpai = "";
		chexi = "";
		chexiId = "";
		chexing = "";
		serverIdList.clear();
		serviceListInfo.clear();
		selectService.clear();
	}
}
