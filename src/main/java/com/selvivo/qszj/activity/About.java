/*
 * Shows an about page in a WebView under a title bar whose back area closes the screen. A progress
 * dialog shown before loading is dismissed by MyWebViewClient when the page finishes. When the
 * page calls jsObj.pingjia, a message goes to handler, which opens this package's store listing.
 */
package com.selvivo.qszj.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.base.BaseActivity;

/**
 * 关于我们
 */
public class About extends BaseActivity {
	private RelativeLayout rl_title_fanhui;
	private TextView tv_title;
	private TextView tv_title_second;
	private WebView wvabout;

	@Override
	public void initDate() {

	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_about);
		// Assigned here because myDialog below receives it.
		context = About.this;

		rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_second = (TextView) findViewById(R.id.tv_title_second);
		rl_title_fanhui.setOnClickListener(this);
		tv_title_second.setVisibility(View.GONE);
		wvabout = (WebView) findViewById(R.id.wvabout);
		wvabout.getSettings().setJavaScriptEnabled(true);
		wvabout.setWebViewClient(new MyWebViewClient());
		// JavaScript interface methods run off the main thread, so pingjia only posts to handler;
		// the page gets an empty string back.
		wvabout.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public String pingjia(String s) {
				handler.sendEmptyMessage(0);
				return "";
			}
		}, "jsObj");
		myDialog(context);
		pbDialog.show();

		wvabout.loadUrl("http://wx.appsite.example/aboutus_forapp.html");
	}

	@Override
	public void setTitle() {
		tv_title.setText("关于我们");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_title_fanhui:
				finish();
				break;
		}
	}

	public class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// The isShowing check makes repeat finish callbacks harmless.
			if (pbDialog != null && pbDialog.isShowing()) {
				pbDialog.dismiss();
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context, "不能打开应用宝", Toast.LENGTH_SHORT).show();
			}
		};
	};
}
