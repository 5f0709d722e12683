/*
 * Shows one service item. initView reads id, from, desc, name and url from the intent, sets the
 * title to name, shows the image at url and sets up a WebView. initDate then requests the details
 * for id, and the reply fills the WebView with the serviceDetailsApp HTML and loads the images
 * file into the same ImageView. Two tab rows switch between the WebView and a scroll view. The
 * button btn_serve_yuyuefuwu records the id in Globle and finishes.
 */
package com.selvivo.qszj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.SharedPreferencesUtils;
import com.selvivo.qszj.utils.VolleyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServeDetailActivity extends BaseActivity {

	private RelativeLayout rl_title_fanhui, rlservedetailjianjie,
			rlservedetailxuzhi;
	private TextView tv_title, tv_title_second;
	private ScrollView sv_serve_detail_xuzhi_info;
	private WebView tv_serve_detailjianjie_info;
	private ImageView viewPagerjingpin;
	private List<View> list;

	private View viewservedetailjianjie, viewservedetailxuzhi;
	private Button btnserveyuyuefuwu;

	private String id;
	/**
	 * Request tag passed to stringGet and matched in the handler's switch; both must stay equal
	 * for the reply to be parsed.
	 */
	private final int FUWU = 1;
	private String from,name,url,desc;

	@Override
	public void initDate() {
		// Shown before the request; the handler hides it when any reply arrives.
		pbDialog.show();
		VolleyUtils.stringGet(context, handler, Globle.baseUrl
				+ "service/getServiceDetails.shtml?id=" + id + "&channel=ac",
				FUWU);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_serve_detail);
		id = getIntent().getStringExtra("id");
		from = getIntent().getStringExtra("from");
		desc = getIntent().getStringExtra("desc");
		name = getIntent().getStringExtra("name");
		url = getIntent().getStringExtra("url");
		initialize();
		myDialog(context);
	}

	@Override
	public void setTitle() {

	}

	private void initialize() {
		rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_second = (TextView) findViewById(R.id.tv_title_second);
		rl_title_fanhui.setOnClickListener(this);
		tv_title_second.setVisibility(View.GONE);

		viewPagerjingpin = (ImageView) findViewById(R.id.viewPager_jingpin);
		// substring(1) drops the first character of url before appending it to Globle.baseUrl.
		// Example: a url of /a.png becomes baseUrl followed by a.png.
		ImageLoader.getInstance().displayImage(Globle.baseUrl+url.substring(1), viewPagerjingpin);
		viewservedetailjianjie = findViewById(R.id.view_serve_detail_jianjie);
		rlservedetailjianjie = (RelativeLayout) findViewById(R.id.rl_serve_detail_jianjie);
		rlservedetailjianjie.setOnClickListener(this);
		viewservedetailxuzhi = findViewById(R.id.view_serve_detail_xuzhi);
		rlservedetailxuzhi = (RelativeLayout) findViewById(R.id.rl_serve_detail_xuzhi);
		rlservedetailxuzhi.setOnClickListener(this);

		btnserveyuyuefuwu = (Button) findViewById(R.id.btn_serve_yuyuefuwu);
		btnserveyuyuefuwu.setOnClickListener(this);

		sv_serve_detail_xuzhi_info = (ScrollView) findViewById(R.id.sv_serve_detail_xuzhi_info);

		tv_serve_detailjianjie_info = (WebView) findViewById(R.id.tv_serve_detailjianjie_info);

		// Setting a WebViewClient keeps pages opened from the loaded HTML inside this WebView, and
		// JavaScript is enabled for that HTML.
		tv_serve_detailjianjie_info.setWebViewClient(new WebViewClient());
		tv_serve_detailjianjie_info.getSettings().setJavaScriptEnabled(true);

		// from must be non-null here because equals is called on it. Only the value
		// YuYueFuWuFragment hides the button.
		if (from.equals("YuYueFuWuFragment")) {
			btnserveyuyuefuwu.setVisibility(View.GONE);
		}

		tv_title.setText(name);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (pbDialog != null && pbDialog.isShowing()) {
				pbDialog.hide();
			}

			if (msg.what == 0) {
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				String resulst = (String) msg.obj;
				if (!TextUtils.isEmpty(resulst)) {
					try {
						JSONObject jsonObject = new JSONObject(resulst);
						String responseCode = jsonObject.optString(
								"responseCode", "");
						// 00000 fills the image and the WebView. 10024 clears isLogin and opens
						// LoginActivity, and any other code shows responseMsg.
						if ("00000".equals(responseCode)) {
							switch (msg.what) {
							case FUWU:
								String serviceDetails = jsonObject
										.optString("serviceDetailsApp");
								String serviceIconSmall = jsonObject
										.optString("images");
								ImageLoader.getInstance()
										.displayImage(
												Globle.baseUrl
														+ "uploadFile/serviceimg/"
														+ serviceIconSmall,
												viewPagerjingpin);
								// The listener also sets the loaded bitmap as the ImageView's
								// background; the other three callbacks do nothing.
								ImageLoader.getInstance().displayImage(
										Globle.baseUrl
												+ "uploadFile/serviceimg/"
												+ serviceIconSmall,
										viewPagerjingpin,
										new ImageLoadingListener() {

											@Override
											public void onLoadingStarted(
													String s, View view) {

											}

											@Override
											public void onLoadingFailed(
													String s, View view,
													FailReason failReason) {

											}

											@Override
											public void onLoadingComplete(
													String s, View view,
													Bitmap bitmap) {
												viewPagerjingpin
														.setBackground(new BitmapDrawable(
																bitmap));

											}

											@Override
											public void onLoadingCancelled(
													String s, View view) {

											}
										});
								// The HTML string is loaded directly as utf-8 text/html with
								// about:blank as its base URL rather than fetched by URL.
								tv_serve_detailjianjie_info.loadDataWithBaseURL(
										"about:blank", serviceDetails,
										"text/html", "utf-8", null);
								break;

							default:
								break;
							}
						} else if ("10024".equals(responseCode)) {
							SharedPreferencesUtils.saveBoolean(context,
									"isLogin", false);
							Toast.makeText(context, "登录时间过长，请重新登录",
									Toast.LENGTH_SHORT).show();
							startActivity(new Intent(context,
									LoginActivity.class));
						} else {
							Toast.makeText(context,
									jsonObject.optString("responseMsg"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A body that is not valid JSON shows the same network-error toast as a
						// failed request.
						e.printStackTrace();
						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_serve_detail_jianjie:
			// Each tab row shows its own content and indicator and hides the other pair, so after
			// a tap only one content view is visible.
			tv_serve_detailjianjie_info.setVisibility(View.VISIBLE);
			viewservedetailjianjie.setVisibility(View.VISIBLE);
			sv_serve_detail_xuzhi_info.setVisibility(View.GONE);
			viewservedetailxuzhi.setVisibility(View.GONE);
			break;
		case R.id.rl_serve_detail_xuzhi:
			tv_serve_detailjianjie_info.setVisibility(View.GONE);
			viewservedetailjianjie.setVisibility(View.GONE);
			sv_serve_detail_xuzhi_info.setVisibility(View.VISIBLE);
			viewservedetailxuzhi.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_serve_yuyuefuwu:
			// Stores the request in the shared Globle fields isToFuwu and fuwuId, then finishes
			// without setting a result.
			Globle.isToFuwu = true;
			Globle.fuwuId = id;
			finish();
			break;
		case R.id.rl_title_fanhui:
			finish();
			break;
		default:
			break;
		}
	}
}
