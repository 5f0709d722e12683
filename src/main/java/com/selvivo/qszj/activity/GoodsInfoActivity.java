/*
 * Shows one product's image, name, price and HTML description, all taken from the launching
 * intent's extras; initDate fetches nothing. initView binds and fills the views, so setTitle needs
 * it to have run first.
 */
package com.selvivo.qszj.activity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvivo.qszj.R;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.utils.Globle;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GoodsInfoActivity extends BaseActivity {

	private RelativeLayout rl_title_fanhui;
	private TextView tv_title;
	private TextView tv_title_second;

	private ImageView ivgoodsinfoicon;
	private TextView tvgoodsinfoname;
	private TextView tvgoodsinfoprice;
	private WebView tvgoodsinfodes;

	@Override
	public void initDate() {
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_goodsinfo);

		initialize();
	}

	@Override
	public void setTitle() {
		tv_title.setText("产品介绍");
	}

	private String url;
	private String goodsname;
	private String goodsprice;
	private String goodsdes;

	private void initialize() {
		url = getIntent().getStringExtra("url");
		goodsname = getIntent().getStringExtra("goodsname");
		goodsprice = getIntent().getStringExtra("goodsprice");
		goodsdes = getIntent().getStringExtra("goodsdes");
		rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_second = (TextView) findViewById(R.id.tv_title_second);
		// The back area gets its own listener here rather than going through an onClick override.
		rl_title_fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		tv_title_second.setVisibility(View.GONE);
		ivgoodsinfoicon = (ImageView) findViewById(R.id.ivgoodsinfo_icon);
		// The url extra is a path appended after baseUrl and uploadFile/goodsimg/. If it is empty
		// or missing, no image load starts.
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(
					Globle.baseUrl + "uploadFile/goodsimg/" + url,
					ivgoodsinfoicon);
		}

		tvgoodsinfoname = (TextView) findViewById(R.id.tvgoodsinfoname);
		tvgoodsinfoname.setText(goodsname);

		tvgoodsinfoprice = (TextView) findViewById(R.id.tvgoodsinfoprice);
		tvgoodsinfoprice.setText("￥" + goodsprice);
		tvgoodsinfodes = (WebView) findViewById(R.id.tvgoodsinfodes);
		// With a WebViewClient set, tapped links load inside this view instead of being handed to
		// another app.
		tvgoodsinfodes.setWebViewClient(new WebViewClient());
		// JavaScript is turned on for the description HTML. That HTML is loaded with about:blank
		// as its base, so relative links in it have no server to resolve against.
		tvgoodsinfodes.getSettings().setJavaScriptEnabled(true);
		// 商品描述为HTML内容
		tvgoodsinfodes.loadDataWithBaseURL("about:blank", goodsdes,
				"text/html", "utf-8", null);
	}
}
