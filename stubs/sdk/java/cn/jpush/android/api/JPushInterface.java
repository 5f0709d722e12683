// Stand-in for the JPush SDK's JPushInterface: push can't be had here, so there is no registration id
// and the resume/pause hooks do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static String getRegistrationID(Context context) {
		return "";
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
