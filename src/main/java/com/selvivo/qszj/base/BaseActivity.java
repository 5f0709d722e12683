package com.selvivo.qszj.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.selvivo.qszj.utils.VolleyUtils;
import com.selvivo.qszj.view.PullToRefreshView;

import java.util.Map;
import java.util.regex.Pattern;

/***
 * 基类 activity
 * 
 * 
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Set to this activity in onCreate, before initView runs.
	 */
	public Context context;
	/**
	 * Request parameters. Raw, because subclasses assign HashMaps of several type arguments.
	 */
	public Map map;
	/**
	 * Null until myDialog runs. onDestroy cancels it, and the handlers hide it when a reply
	 * arrives.
	 */
	public Dialog pbDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// initView sets the content view and binds the views that setTitle and initDate use.
		initView();
		setTitle();
		initDate();
	}

	/**
	 * 初始化自定义loading
	 * 
	 * @param context
	 */
	public void myDialog(Context context) {
		pbDialog = BaseFragment.loadingDialog(context);
	}

	/**
	 * 联网
	 * 
	 * @param what
	 * @param handler
	 * @param url
	 * @param map
	 */
	public void connectNet(final int what, final Handler handler, final String url,
			final Map<String, String> map) {
		// The loading dialog stays up until the handler hides it on the reply.
		if (pbDialog != null) {
			pbDialog.show();
		}
		// Each call starts a new thread. The result reaches the caller through handler, tagged
		// with the given what; a failure arrives as what 0.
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
	public void setActivityBackground() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
	}

	/**
	 * 关闭pop
	 */
	public void closePopupWindow(PopupWindow popupWindow) {
		// Callers run this from the popup's OnDismissListener, when isShowing() is already false,
		// so the opacity is restored whether or not the popup still shows.
		if (popupWindow == null) {
			return;
		}
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 1f;
		getWindow().setAttributes(params);
	}

	/**
	 * 验证手机号：11位，以1开头
	 */
	public boolean isMobileNO(String mobiles) {
		return mobiles != null && Pattern.matches("^1\\d{10}$", mobiles);
	}

	/**
	 * 验证邮箱
	 */
	public boolean isEmail(String email) {
		return email != null
				&& Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/**
	 * 密码：数字和字母的组合
	 */
	public boolean isPswType(String psw) {
		return psw != null && Pattern.matches("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]+$", psw);
	}

	/**
	 * 只允许输入数字和字母
	 */
	public String stringFilter(String str) {
		// Removing characters cannot create new ones to remove, so a second pass changes nothing.
		return str.replaceAll("[^0-9A-Za-z]", "");
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Screens with a pull-to-refresh list override these. The defaults end the refresh at once.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		view.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		view.onFooterRefreshComplete();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pbDialog != null) {
			pbDialog.cancel();
		}
	}

	public abstract void setTitle();

	public abstract void initView();

	public abstract void initDate();
}
