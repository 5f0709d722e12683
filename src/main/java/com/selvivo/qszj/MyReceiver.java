package com.selvivo.qszj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selvivo.qszj.activity.HomeActivity;
import com.selvivo.qszj.utils.Globle;

/**
 * 推送接收: 用户点开通知时保存通知的 extras, 再把主界面带到前台, HomeActivity 在 onResume 中按 msgtype 跳转。
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//用户点击打开了通知
		Globle.bundle = intent.getExtras();
		Intent i = new Intent(context, HomeActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
