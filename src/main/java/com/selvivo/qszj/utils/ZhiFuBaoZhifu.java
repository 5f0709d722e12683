package com.selvivo.qszj.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 支付宝支付. PayTask blocks until the payment ends, so it runs on its own thread; its result
 * string reaches handler as what 4.
 */
public class ZhiFuBaoZhifu {
	/** 支付宝同步回调 */
	private static final int SDK_PAY_FLAG = 4;

	/**
	 * 服务器签好的订单
	 */
	public static void pay(String sign, String orderInfo, Context context, Handler handler) {
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		pay(context, handler, orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"");
	}

	/**
	 * 按订单号和金额支付
	 */
	public static void pay(Context context, Handler handler, String orderno, String money) {
		pay(context, handler, "out_trade_no=\"" + orderno + "\"&total_fee=\"" + money + "\"");
	}

	private static void pay(final Context context, final Handler handler, final String payInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask((Activity) context);
				String result = alipay.pay(payInfo, true);
				handler.obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
			}
		}).start();
	}
}
