/*
 * Shows one car-owner order, fetched by its id, and lets the user go on to pay it. initView binds
 * the views and reads the id extra, and initDate requests the order with the saved username and
 * token. The handler fills the screen from the JSON reply and keeps the order number and amounts
 * in fields. The next button hands those fields to PayActivity, and onResume closes the screen
 * once the shared pay flag is set. setTitle writes into a view that initialize binds, so it needs
 * initView to have run first.
 */
package com.selvivo.qszj.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.adaper.OrderServiceGoodsAdapter;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.bean.ServiceGoodsBean;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.SharedPreferencesUtils;
import com.selvivo.qszj.utils.Utility;
import com.selvivo.qszj.utils.VolleyUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DingDanDetail extends BaseActivity {

	private RelativeLayout rl_title_fanhui;
	private TextView tv_title;
	private TextView tv_title_second;

	private TextView tvdingdandetailordercarname;
	private TextView tvdingdandetailtime;
	private TextView tvdingdandetailname;
	private TextView tvdingdandetailmobile;
	private TextView tvdingdandetailaddr;
	private TextView etdingdandetailbeizhu;
	private ListView lvdingdandetailxiangqing;
	private TextView tvdingdandetailshangmenfei;
	private TextView tvdingdandetailyouhuiquanvalue;
	private TextView tvdingdandetailyouhuiquanmoney;
	private TextView tvdingdandetailorderzongji;
	private TextView tvdingdandetailordernext;
	private LinearLayout ll_dingdan_detail_youhuijuan;

	private RelativeLayout ra_dingdan_detial;// 待支付显示，已支付隐藏

	/**
	 * Set from the reply's orderno. It stays null until a successful reply arrives, and onClick
	 * passes it to PayActivity as it is.
	 */
	private String orderno;

	// 优惠
	private LinearLayout llyouhui;
	private TextView tvyouhuipice;

	/**
	 * Read from the launching intent's id extra and used twice: in the request URL and as the
	 * orderId extra for PayActivity.
	 */
	private String orderId;

	/**
	 * Both stay "0" until a successful reply replaces them, so PayActivity gets zero amounts if
	 * next is tapped before then.
	 */
	private String pAmount = "0";
	private String zongjine = "0";

	/**
	 * Once the adapter exists it reads this same list, so the handler appends parsed items here
	 * and then only notifies the adapter.
	 */
	private List<ServiceGoodsBean> list = new ArrayList<ServiceGoodsBean>();
	private OrderServiceGoodsAdapter adapter;

	@Override
	public void initDate() {
		// The handler hides this dialog on every reply, including failures, before it looks at the
		// message.
		pbDialog.show();
		// The trailing 1 is the message code that the handler's case 1 fills the screen from.
		VolleyUtils.stringGet(context, handler, Globle.baseUrl
				+ "order/carowner/orderInfo.shtml" + "?channel=ac&username="
				+ SharedPreferencesUtils.getString(context, "username", "")
				+ "&token="
				+ SharedPreferencesUtils.getString(context, "token", "")
				+ "&id=" + orderId, 1);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_dingdan_detial);
		// Must come after setContentView, because every findViewById in it looks in this layout.
		initialize();
		myDialog(context);
	}

	@Override
	public void setTitle() {
		tv_title.setText("订单详情");
	}

	private void initialize() {
		orderId = getIntent().getStringExtra("id");
		rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_second = (TextView) findViewById(R.id.tv_title_second);
		// The back area and the next button both go to this activity's own onClick.
		rl_title_fanhui.setOnClickListener(this);
		tv_title_second.setVisibility(View.GONE);

		// 优惠
		llyouhui = (LinearLayout) findViewById(R.id.llyouhui);
		tvyouhuipice = (TextView) findViewById(R.id.tvyouhuipice);

		tvdingdandetailordercarname = (TextView) findViewById(R.id.tv_dingdan_detail_order_carname);
		tvdingdandetailtime = (TextView) findViewById(R.id.tv_dingdan_detail_time);
		tvdingdandetailname = (TextView) findViewById(R.id.tv_dingdan_detail_name);
		tvdingdandetailmobile = (TextView) findViewById(R.id.tv_dingdan_detail_mobile);
		tvdingdandetailaddr = (TextView) findViewById(R.id.tv_dingdan_detail_addr);
		etdingdandetailbeizhu = (TextView) findViewById(R.id.et_dingdan_detail_beizhu);
		lvdingdandetailxiangqing = (ListView) findViewById(R.id.lv_dingdan_detail_xiangqing);
		tvdingdandetailshangmenfei = (TextView) findViewById(R.id.tv_dingdan_detail_shangmenfei);
		tvdingdandetailyouhuiquanvalue = (TextView) findViewById(R.id.tv_dingdan_detail_youhuiquan_value);
		tvdingdandetailyouhuiquanmoney = (TextView) findViewById(R.id.tv_dingdan_detail_youhuiquan_money);
		tvdingdandetailorderzongji = (TextView) findViewById(R.id.tv_dingdan_detail_order_zongji);
		tvdingdandetailordernext = (TextView) findViewById(R.id.tv_dingdan_detail_order_next);
		tvdingdandetailordernext.setOnClickListener(this);

		ll_dingdan_detail_youhuijuan = (LinearLayout) findViewById(R.id.ll_dingdan_detail_youhuijuan);
		ra_dingdan_detial = (RelativeLayout) findViewById(R.id.ra_dingdan_detial);
	}

	private int rebate;

	/**
	 * A what of 0 is treated as a network failure; any other what expects the response body as a
	 * String in obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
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
						String responseCode = jsonObject
								.optString("responseCode");
						// Only "00000" fills the screen. "10024" is treated as an expired login,
						// and any other code shows the server's responseMsg.
						if ("00000".equals(responseCode)) {
							switch (msg.what) {
							case 1:

								// Brand, series and model are joined with no separator, so "B",
								// "S" and "M" show as "BSM".
								tvdingdandetailordercarname
										.setText(jsonObject
												.optString("carBrand")
												+ jsonObject
														.optString("carSeries")
												+ jsonObject
														.optString("carModel"));

								tvdingdandetailtime.setText(jsonObject
										.optString("expectTime"));

								tvdingdandetailname.setText(jsonObject
										.optString("contactName"));

								tvdingdandetailmobile.setText(jsonObject
										.optString("contactMobile"));

								tvdingdandetailaddr.setText(jsonObject
										.optString("pcadetail")
										+ jsonObject.optString("contactAddress"));

								etdingdandetailbeizhu.setText(jsonObject
										.optString("remark"));

								// Taken as sent, cents included, and "0" when a key is missing.
								// These two values are what onClick passes to PayActivity.
								pAmount = jsonObject.optString("pAmount", "0");
								zongjine = jsonObject.optString("actualAmount", "0");

								// optInt truncates a numeric fee, so 15.5 shows as 15, and a
								// missing key shows 0.
								tvdingdandetailshangmenfei.setText(""
										+ jsonObject.optInt("otherAmount"));
								tvdingdandetailorderzongji.setText(zongjine);
								orderno = jsonObject.optString("orderno");
								// 优惠
								if (!TextUtils.isEmpty(jsonObject
										.optString("couponValue"))) {
									tvdingdandetailyouhuiquanvalue
											.setText(jsonObject
													.optString("couponValue")
													+ "元优惠券");
									tvdingdandetailyouhuiquanmoney.setText(""
											+ (jsonObject.optDouble("amount") - jsonObject
													.optDouble("actualAmount")));
								} else {
									ll_dingdan_detail_youhuijuan
											.setVisibility(View.GONE);
								}

								// Only the status waitPay makes ra_dingdan_detial visible; every
								// other status, or a missing one, hides it.
								if ("waitPay".equals(jsonObject
										.optString("status"))) {
									ra_dingdan_detial.setVisibility(View.VISIBLE);
								} else {
									ra_dingdan_detial.setVisibility(View.GONE);
								}

								JSONArray jsonArray = jsonObject
										.optJSONArray("serviceList");
								Gson gson = new Gson();
								// Gson maps each serviceList entry onto a ServiceGoodsBean, and
								// the results are appended to list.
								list.addAll(gson
										.fromJson(
												jsonArray.toString(),
												new TypeToken<List<ServiceGoodsBean>>() {
												}.getType()));
								// The adapter is created on the first reply and wraps list. Later
								// replies only notify it, because it already reads the same list.
								if (adapter == null) {
									adapter = new OrderServiceGoodsAdapter(
											list, context, null, null);
									lvdingdandetailxiangqing.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}

								// Runs after the data is in place, so the height helper measures
								// the new rows.
								Utility.setListViewHeightBasedOnChildren(lvdingdandetailxiangqing);
								break;
							}
						} else if ("10024".equals(responseCode)) {
							// Marks the user as logged out in preferences before opening
							// LoginActivity.
							SharedPreferencesUtils.saveBoolean(context,
									"isLogin", false);
							Toast.makeText(context, "登录时间过长，请重新登录", Toast.LENGTH_SHORT)
									.show();
							startActivity(new Intent(context,
									LoginActivity.class));
						} else {
							Toast.makeText(context,
									jsonObject.optString("responseMsg"), 0)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_dingdan_detail_order_next:
			// Passes the order number, the actual amount as money, the order id, pAmount and a
			// from marker that names this screen.
			Intent in = new Intent(context, PayActivity.class);
			in.putExtra("orderno", orderno);
			in.putExtra("money", zongjine);
			in.putExtra("orderId", orderId);
			in.putExtra("pAmount", pAmount);
			in.putExtra("from", "DingDanDetail");
			context.startActivity(in);
			break;
		case R.id.rl_title_fanhui:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Globle.paySucess is a static flag. If it is set when this screen comes back to the
		// front, the screen closes itself.
		if (Globle.paySucess) {
			finish();
		}
	}
}
