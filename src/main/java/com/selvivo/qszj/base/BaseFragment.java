/*
 * Abstract base for fragments that handle their own view clicks. onCreateView hands view building
 * to the subclass's initView. The class also supplies a shared loading dialog, background network
 * posts and window dimming for popups. The dialog sits in pbDialog once myDialog runs, and
 * onDestroy cancels it. connectNet starts a new thread that passes the context, request code,
 * handler, URL and parameters to VolleyUtils.stringPost. setActivityBackground and
 * closePopupWindow act as a pair on the host window's alpha.
 */
package com.selvivo.qszj.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.selvivo.qszj.R;
import com.selvivo.qszj.utils.VolleyUtils;

import java.util.Map;

/***
 * 基类 fragment
 * 
 * 
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	/**
	 * Null until myDialog runs, so every use of it in these files checks for null first.
	 */
	public Dialog pbDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflater, container and saved state are ignored; initView alone builds the root view.
		return initView();
	}

	/**
	 * 初始化自定义loading
	 * 
	 * @param context
	 */
	public void myDialog(Context context) {
		pbDialog = loadingDialog(context);
	}

	/**
	 * The loading dialog, not yet shown. BaseActivity builds its own with it too.
	 */
	public static Dialog loadingDialog(Context context) {
		Dialog pbDialog = new Dialog(context, R.style.progress);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.progress_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView loadingImage = (ImageView) v.findViewById(R.id.img);
		// 加载动画
		Animation loadingAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		// 使用ImageView显示动画
		loadingImage.startAnimation(loadingAnimation);
		pbDialog.setContentView(layout);
		// Back presses cannot close it, so code must hide or cancel it, as onDestroy does.
		pbDialog.setCancelable(false);
		return pbDialog;
	}

	/**
	 * 联网
	 * 
	 * @param context
	 * @param what
	 * @param handler
	 * @param url
	 * @param map
	 */
	public void connectNet(final Context context, final int what,
			final Handler handler, final String url,
			final Map<String, String> map) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				VolleyUtils.stringPost(context, what, handler, url, map);
			}
		}).start();
	}

	/**
	 * 设置背景透明度
	 */
	public void setActivityBackground(Context context) {
		// The cast throws ClassCastException unless context is an Activity.
		WindowManager.LayoutParams params = ((Activity) context).getWindow()
				.getAttributes();
		params.alpha = 0.5f;
		((Activity) context).getWindow().setAttributes(params);
	}

	/**
	 * 关闭pop
	 */
	public void closePopupWindow(PopupWindow popupWindow, Context context) {
		// Alpha goes back to 1 only when this call dismisses a popup that is showing.
		if (popupWindow == null || !popupWindow.isShowing()) {
			return;
		}
		popupWindow.dismiss();
		WindowManager.LayoutParams params = ((Activity) context).getWindow()
				.getAttributes();
		params.alpha = 1f;
		((Activity) context).getWindow().setAttributes(params);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (pbDialog != null) {
			pbDialog.cancel();
		}
	}

	public abstract void setTitle();

	public abstract View initView();

	public abstract void initDate();
}
