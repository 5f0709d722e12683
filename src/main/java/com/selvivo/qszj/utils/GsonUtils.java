package com.selvivo.qszj.utils;

import com.google.gson.Gson;

/**
 * json 转对象
 */
public class GsonUtils {
	public static <T> T json2Bean(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}
}
