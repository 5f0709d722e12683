/*
 * Shows a web page whose address, service id and title come from intent extras. The "url" extra
 * holds JSON: its url field is loaded and its serviceId is kept, while "bannertitle" sets the
 * title text. When the page calls jsObj.HtmlcallJava2, handler copies the service id into
 * Globle.fuwuId, sets Globle.isToFuwu and closes the screen.
 */
package com.selvivo.qszj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvivo.qszj.R;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.utils.Globle;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Active extends BaseActivity {
	private RelativeLayout rl_title_fanhui;
	private TextView tv_title;
	private TextView tv_title_second;
	private WebView wvact;
	private String serviceid;

	@Override
	public void initDate() {
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_act);
		Bundle extras = getIntent().getExtras();
		context = Active.this;
		rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_second = (TextView) findViewById(R.id.tv_title_second);
		rl_title_fanhui.setOnClickListener(this);
		tv_title_second.setVisibility(View.GONE);
		myDialog(context);
		wvact = (WebView) findViewById(R.id.wvact);
		wvact.getSettings().setJavaScriptEnabled(true);
		wvact.setWebViewClient(new MyWebViewClient());
		// HtmlcallJava2 runs off the main thread, so it only signals handler and returns an empty
		// string to the page.
		wvact.addJavascriptInterface(
				new Object() {
					@JavascriptInterface
					public String HtmlcallJava2(String s) {
						handler.sendEmptyMessage(0);
						return "";
					}
				}, "jsObj");
		// Without extras nothing loads and the progress dialog is never shown.
		if (extras == null) {
			return;
		} else {
			Set<String> keys = extras.keySet();
			// Keys are handled independently, so their order does not matter. A url extra that is
			// not JSON is only logged and leaves serviceid null. JSON lacking serviceId gives an
			// empty string, since optString returns "" for missing keys.
			for (String s : keys) {
				if ("url".equals(s)) {
					JSONObject obj = null;
					try {
						obj = new JSONObject(extras.getString(s));
						pbDialog.show();
						wvact.loadUrl(obj.optString("url"));
						serviceid = obj.optString("serviceId");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				if ("bannertitle".equals(s)) {
					tv_title.setText(extras.getString(s));
				}
			}
		}
	}

	@Override
	public void setTitle() {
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
			if (pbDialog != null && pbDialog.isShowing()) {
				pbDialog.dismiss();
			}
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// serviceid may be null or empty here if the url extra was missing or lacked it.
			Globle.fuwuId = serviceid;
			Globle.isToFuwu = true;
			Active.this.finish();
		}
	};
}
