package com.selvivo.qszj.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class DateUtil {
	/**
	 * "yyyy年M月d日HH时mm分ss秒" 转时间戳 (毫秒). Parsing is lenient, so "24时" rolls over to the
	 * next day. An unparseable text gives 0.
	 */
	public static long data(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日HH时mm分ss秒", Locale.CHINA);
		try {
			return sdf.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 把服务器时间 "yyyy-MM-dd HH:mm:ss" 转成 pattern 格式. A null gives "", and a text in another
	 * form is returned as it is.
	 */
	public static String getWantDate(String date, String pattern) {
		if (date == null) {
			return "";
		}
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date);
			return new SimpleDateFormat(pattern, Locale.CHINA).format(d);
		} catch (ParseException e) {
			return date;
		}
	}
}
