/*
 * Builds an order from the services and goods handed over in a shared global list, shows their
 * total, lets the user pick an address, a coupon and an appointment slot, and posts the order.
 * initDate asks the server for saved addresses; replies come back to the handler, tagged with the
 * code passed to connectNet, where case 2 fills in the default address and case 1 opens the
 * payment screen. The date popup is rebuilt each time it opens, and its wheel listeners push the
 * pick back to at least two days ahead. Address and coupon pickers return through
 * onActivityResult, which updates the address fields or reprices the order with the coupon.
 */
package com.selvivo.qszj.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.adaper.ServiceGoodsAdapter1;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.bean.AddrBean;
import com.selvivo.qszj.bean.ServiceGoodsBean;
import com.selvivo.qszj.utils.DateUtil;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.MyToast;
import com.selvivo.qszj.utils.SharedPreferencesUtils;
import com.selvivo.qszj.utils.Utility;
import com.selvivo.qszj.view.WheelView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单的界面
 */
public class SubmitOrderActivity extends BaseActivity {
	private TextView tv_title, tv_title_second;
	private RelativeLayout rl_title_fanhui;
	private String shangmenfei;
	private TextView tvsubmitorderaddrnameaddr;// 地址
	private TextView tvsubmitorderaddrmobile;// 地址手机
	private TextView tvsubmitorderaddrname;// 地址姓名
	private EditText et_submit_order_beizhu;// 备注
	private PopupWindow popupWindow;
	private WheelView wva_nian, wva_yue, wva_day, wva_time;
	private int mYear, mMonth, mDay;

	private int height;// 屏幕高度
	private int width; // 屏幕宽度
	private Button popw_date_quding;// 日期弹框确定按钮
	private List<AddrBean> addrList = new ArrayList<AddrBean>();
	/**
	 * Receives server replies on the main thread; msg.what is the request code given to connectNet
	 * and msg.obj the raw JSON body.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is hidden before any branch, so an error reply or a parse
			// failure also clears it.
			if (pbDialog != null && pbDialog.isShowing()) {
				pbDialog.hide();
			}

			// Code 0 is handled as a network failure, before the body is read.
			if (msg.what == 0) {
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				String resulst = (String) msg.obj;
				if (!TextUtils.isEmpty(resulst)) {
					try {
						JSONObject jsonObject;
						jsonObject = new JSONObject(resulst);
						String responseCode = jsonObject.optString("responseCode", "");
						// Only "00000" runs the per-request branches; "10024" sends the user to
						// log in, and any other code shows the server's responseMsg.
						if ("00000".equals(responseCode)) {
							switch (msg.what) {
							case 1:
								// The order id is stored in a field and passed on to PayActivity,
								// together with the total as shown and the order number from the
								// reply.
								orderId = jsonObject.optString("id");
								Globle.carId = jsonObject.optString("carid");
								Intent it = new Intent(context, PayActivity.class);
								it.putExtra("orderId", orderId);
								it.putExtra("pAmount", "0");
								it.putExtra("money", tvsubmitorderzongji.getText().toString());
								it.putExtra("orderno", jsonObject.optString("orderno"));
								it.putExtra("from", "SubmitOrderActivity");
								startActivity(it);
								finish();
								// Set after finish() so other screens can see that an order was
								// created; finish() only ends this activity once the current call
								// returns.
								Globle.shengchengOrder = true;
								break;
							case 2:
								// The list is cleared first, so a repeated reply replaces the
								// addresses instead of adding to them.
								addrList.clear();
								JSONArray jsonArray = jsonObject.optJSONArray("records");
								Gson gson = new Gson();
								addrList.addAll(gson.fromJson(jsonArray.toString(), new TypeToken<List<AddrBean>>() {
								}.getType()));
								for (AddrBean bean : addrList) {
									// Every entry marked "y" overwrites the fields, so if several
									// are marked the last one wins; if none is, the address stays
									// empty and submit is blocked.
									if (bean.isdefault.equals("y")) {
										tvsubmitorderaddrname.setText(bean.contactName);
										tvsubmitorderaddrmobile.setText(bean.contactMobile);
										tvsubmitorderaddrnameaddr.setText(bean.pcadetail + bean.contactAddress);
										contactAddress = bean.contactAddress;
										pcadetail = bean.pcadetail;
										province = bean.province;
										city = bean.city;
										area = bean.area;
										addrId = bean.id;
									}
								}
								break;
							case 3:
								JSONArray records = jsonObject.optJSONArray("records");
								if (records.length() != 0) {
									for (int i = 0; i < records.length(); i++) {
										JSONObject act = (JSONObject)records.get(i);
										// Only type 3 records count; each match overwrites
										// activityId, ruleId and amount, so the last one wins.
										if (act.optInt("type") == 3) {
											activityId = act.optInt("activityId");
											ruleId = act.optInt("id");
											amount = act.optInt("amount");
											// A zero amount leaves the discount row hidden and the
											// total unchanged; otherwise, with zongji 180 and
											// amount 30, the total shows 150.0.
											if(amount != 0) {
												llyouhui.setVisibility(View.VISIBLE);
												tvyouhuipice.setText(""+amount);
												tvsubmitorderzongji.setText(""+(zongji-amount));
											}
										}
									}
								}
								
								break;
							}

						} else if ("10024".equals(responseCode)) {
							// Clearing isLogin makes the address and submit clicks send the user
							// to LoginActivity until they log in again.
							SharedPreferencesUtils.saveBoolean(context, "isLogin", false);
							Toast.makeText(context, "登录时间过长，请重新登录", Toast.LENGTH_SHORT).show();
							startActivity(new Intent(context, LoginActivity.class));
						} else {
							Toast.makeText(context, jsonObject.optString("responseMsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		};

	};
	private LinearLayout llsubmitorderaddr;
	private int year;
	private int month;
	private int day;
	private TextView tvsubmitordertime;
	private List<ServiceGoodsBean> list = new ArrayList<ServiceGoodsBean>();
	private int hour;
	private int ruleId;
	private TextView tvsubmitordercarname;
	private TextView tv_submit_youhuiquan_value;
	private TextView tv_submit_youhuiquan_select;
	/**
	 * Full price before any discount: service fees, goods and the call-out fee, computed in
	 * initialize.
	 */
	private float zongji;
	/**
	 * Code of the chosen coupon; sent as "coupons" only when not empty, and cleared when there is
	 * no service fee to offset.
	 */
	private String youhuiquanCode = "";
	private ServiceGoodsAdapter1 adapter;
	private ListView lvsubmitorderxiangqing;
	private TextView tv_submit_youhuiquan_money;
	/**
	 * The two slots on the time wheel; submit turns them into 11:00:00 and 13:00:00.
	 */
	public String[] HALF_DAYS = new String[] { "上午", "下午" };
	private String youhuiquanValue;
	private TextView tvsubmitordershangmenfei;
	private TextView tvsubmitorderzongji;
	private String carId;
	private String modelId;
	private String pinpai;
	private String chexi;
	private String chexing;
	private int amount;
	/**
	 * Zero means no activity applies; submit sends activityId and ruleId only when this is
	 * non-zero.
	 */
	private int activityId;
	private float goodsTotalMoney;
	private String contactAddress;
	private String pcadetail;
	private String province;
	private String city;
	private String area;
	/**
	 * Id of the address in use, passed to the address picker so it can mark the current choice.
	 */
	private String addrId = "";
	private String carname;
	private TextView tvsubmitordernext;
	private float serviceMoney;
	private String orderId;
	private TextView tvyouhuipice;
	private LinearLayout llyouhui;

	@Override
	protected void onResume() {
		super.onResume();
		// A payment finished on a later screen also closes this one when the user comes back; the
		// flag is reset so it acts once.
		if (Globle.paySucess) {
			Globle.paySucess = false;
			finish();
		}
	}

	@Override
	public void initDate() {
		// Request code 2 routes the address reply to case 2 of the handler.
		map = new HashMap<String, String>();
		map.put("channel", "ac");
		map.put("username", SharedPreferencesUtils.getString(context, "username", ""));
		map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
		connectNet(2, handler, Globle.baseUrl + "carowner/getAddress.shtml", map);
	}

	@Override
	public void initView() {
		// The layout must be set before initialize looks up its views.
		setContentView(R.layout.activity_submit_orderr);
		initialize();
		myDialog(context);
	}

	@Override
	public void setTitle() {
		// tv_title is bound in initialize, so this only works after initView has run.
		tv_title.setText("提交订单");
	}

	private void initialize() {
		rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_second = (TextView) findViewById(R.id.tv_title_second);
		rl_title_fanhui.setOnClickListener(this);
		tv_title_second.setVisibility(View.GONE);
		
		// shangmenfei must be a numeric string, because Float.valueOf parses it for the total
		// below and a null or non-numeric value throws.
		shangmenfei = getIntent().getStringExtra("shangmenfei");
		carId = getIntent().getStringExtra("carId");
		modelId = getIntent().getStringExtra("modelId");
		pinpai = getIntent().getStringExtra("pinpai");
		chexi = getIntent().getStringExtra("chexi");
		chexing = getIntent().getStringExtra("chexing");

		// The shared list is copied and then emptied, so this screen owns the items and a later
		// screen starts from an empty list.
		list.addAll(Globle.serviceListInfo);
		Globle.serviceListInfo.clear();

		llyouhui = (LinearLayout) findViewById(R.id.llyouhui);
		tvyouhuipice = (TextView) findViewById(R.id.tvyouhuipice);
		tvsubmitordercarname = (TextView) findViewById(R.id.tv_submit_order_carname);// 车型
		tvsubmitordercarname.setFocusable(true);
		tvsubmitordercarname.setText(getIntent().getStringExtra("carname"));
		tvsubmitordertime = (TextView) findViewById(R.id.tv_submit_order_time);// 时间
		tvsubmitordertime.setOnClickListener(this);
		llsubmitorderaddr = (LinearLayout) findViewById(R.id.ll_submit_order_addr);
		llsubmitorderaddr.setOnClickListener(this);
		lvsubmitorderxiangqing = (ListView) findViewById(R.id.lv_submit_order_xiangqing);// 详情
		tvsubmitordershangmenfei = (TextView) findViewById(R.id.tv_submit_order_shangmenfei);// 上门费
		tvsubmitordershangmenfei.setText(shangmenfei);

		tv_submit_youhuiquan_value = (TextView) findViewById(R.id.tv_submit_youhuiquan_value);
		tv_submit_youhuiquan_value.setVisibility(View.GONE);
		tv_submit_youhuiquan_select = (TextView) findViewById(R.id.tv_submit_youhuiquan_select);
		tv_submit_youhuiquan_select.setOnClickListener(this);
		tv_submit_youhuiquan_money = (TextView) findViewById(R.id.tv_submit_youhuiquan_money);// 优惠券金额
		tvsubmitorderzongji = (TextView) findViewById(R.id.tv_submit_order_zongji);// 总计
		tvsubmitordernext = (TextView) findViewById(R.id.tv_submit_order_next);
		tvsubmitordernext.setOnClickListener(this);
		// 获取屏幕高度
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度
		height = metric.heightPixels; // 屏幕高度
		tvsubmitorderaddrnameaddr = (TextView) findViewById(R.id.tv_submit_order_addr_name_addr);// 地址
		tvsubmitorderaddrmobile = (TextView) findViewById(R.id.tv_submit_order_addr_mobile);// 地址手机
		tvsubmitorderaddrname = (TextView) findViewById(R.id.tv_submit_order_addr_name);// 地址姓名
		et_submit_order_beizhu = (EditText) findViewById(R.id.et_submit_order_beizhu);
		et_submit_order_beizhu.clearFocus();
		// 更新下面的listview
		if (adapter == null) {
			adapter = new ServiceGoodsAdapter1(list, context, null, null);
			lvsubmitorderxiangqing.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Called after the adapter is set, so the rows it measures are the ones just loaded.
		Utility.setListViewHeightBasedOnChildren(lvsubmitorderxiangqing);
		
		// A service with goods is charged serviceActualPrice times the first goods' count, booked
		// as goods money when that goods' servicePriceFlag is 2 and as service money otherwise; a
		// service without goods adds its price once. Each goods with a price then adds price times
		// count to goodsTotalMoney.
		serviceMoney=0;
		goodsTotalMoney=0;
		for (ServiceGoodsBean serviceGoodsBean : list) {
			if (serviceGoodsBean.goodsList.size()!=0) {
				if (serviceGoodsBean.goodsList.get(0).servicePriceFlag == 2) {
					goodsTotalMoney +=(Float.valueOf(serviceGoodsBean.serviceActualPrice)*serviceGoodsBean.goodsList.get(0).goodcount);
				}else{
					serviceMoney +=(Float.valueOf(serviceGoodsBean.serviceActualPrice)*serviceGoodsBean.goodsList.get(0).goodcount);
				}
			}else {
				serviceMoney += Float.valueOf(serviceGoodsBean.serviceActualPrice);
			}
			for (ServiceGoodsBean.GoodsBean goodsBean :serviceGoodsBean.goodsList) {
				if (!TextUtils.isEmpty(goodsBean.goodsActualPrice)) {
					goodsTotalMoney += (Float.valueOf(goodsBean.goodsActualPrice)*goodsBean.goodcount);
				}
			}
		}
		// Example: one service at "50" with one goods of count 2 at "30", flag 1, and a call-out
		// fee of "20": service 100, goods 60, total 180.0.
		zongji = serviceMoney+goodsTotalMoney+Float.valueOf(shangmenfei);
		tvsubmitorderzongji.setText(""+zongji);
	}

	private void initPopw() {
		// Today's year, month (1 to 12), day and hour are kept in fields that every wheel listener
		// and the confirm button compare with.
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DATE);
		hour = c.get(Calendar.HOUR_OF_DAY);
		// A new view and PopupWindow are built on each call, so wheel positions never carry over
		// between openings.
		View v1 = LayoutInflater.from(context).inflate(R.layout.popw_date, null);
		DatePicker datepicker = (DatePicker) v1.findViewById(R.id.datepicker);
		datepicker.setVisibility(View.GONE);
		LinearLayout ll_popw_date = (LinearLayout) v1.findViewById(R.id.ll_popw_date);
		ll_popw_date.setVisibility(View.VISIBLE);
		wva_nian = (WheelView) v1.findViewById(R.id.whv_popw_date_nian);

		wva_nian.setOffset(1);// 年
		// nianfen holds the same year strings as the wheel, so an index in one is the same entry
		// in the other.
		wva_nian.setItems(Arrays.asList(getResources().getStringArray(R.array.nian)));// 年
		nianfen = Arrays.asList(getResources().getStringArray(R.array.nian));
		for (int i = 0; i < nianfen.size(); i++) {
			if (nianfen.get(i).equals(String.valueOf(year))) {
				wva_nian.setSeletion(i);
			}
		}
		wva_yue = (WheelView) v1.findViewById(R.id.whv_popw_date_yue);
		wva_yue.setOffset(1);// 月
		wva_yue.setItems(Arrays.asList(getResources().getStringArray(R.array.yue)));// 月
		wva_yue.setSeletion(month - 1);
		wva_day = (WheelView) v1.findViewById(R.id.whv_popw_date_day);
		wva_day.setOffset(1);// 日
		// The day wheel's items follow the current month: one list for 31-day months, two for
		// February chosen by year % 4, and one for the rest.
		if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
			wva_day.setItems(Arrays.asList(getResources().getStringArray(R.array.bigyue_day)));// 日
		} else if (month == 2) {
			if (year % 4 == 0) {// 闰年
				wva_day.setItems(Arrays.asList(getResources().getStringArray(R.array.smallyue_day)));// 日
			} else {
				wva_day.setItems(Arrays.asList(getResources().getStringArray(R.array.littleyue_day)));// 日
			}
		} else {
			wva_day.setItems(Arrays.asList(getResources().getStringArray(R.array.normalyue_day)));// 日
		}
		wva_day.setSeletion(day - 1);
		wva_time = (WheelView) v1.findViewById(R.id.whv_popw_date_time);// 时间断
		wva_time.setOffset(1);// 时间断
		wva_time.setItems(Arrays.asList(HALF_DAYS));// 时间断
		// The day index is day - 1 + 3 from noon on and day - 1 + 2 before it, with the slot set
		// to 上午 or 下午; on the 10th at 14:00 the index is 12 and the slot 上午.
		if (hour >= 12) {
			wva_day.setSeletion(day - 1 + 3);
			wva_time.setSeletion(0);
		} else {
			wva_day.setSeletion(day - 1 + 2);
			wva_time.setSeletion(1);
		}
		// At a month's end the earliest slot falls in the next month, or the next year.
		Calendar first = Calendar.getInstance();
		first.add(Calendar.DATE, hour >= 12 ? 3 : 2);
		if (first.get(Calendar.MONTH) + 1 != month) {
			wva_nian.setSeletion(nianfen.indexOf(String.valueOf(first.get(Calendar.YEAR))));
			wva_yue.setSeletion(first.get(Calendar.MONTH));
			wva_day.setSeletion(first.get(Calendar.DATE) - 1);
		}

		// The year wheel snaps back to this year when an earlier year is picked, and when this
		// year is picked it moves the month and day forward if they are too early; a later year
		// only adjusts February.
		wva_nian.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// The toast shows every time the current year is picked, even when no wheel moved.
				if (year == Integer.valueOf(item)) {
					for (int i = 0; i < nianfen.size(); i++) {
						if (nianfen.get(i).equals(String.valueOf(year))) {
							wva_nian.setSeletion(i);
						}
					}
					if (month > Integer.valueOf(wva_yue.getSeletedItem())) {
						wva_yue.setSeletion(month - 1);
						if (hour >= 12) {
							wva_day.setSeletion(day - 1 + 3);
							wva_time.setSeletion(0);
						} else {
							wva_day.setSeletion(day - 1 + 2);
							wva_time.setSeletion(1);
						}
					} else if (month == Integer.valueOf(wva_yue.getSeletedItem())) {
						if (hour >= 12) {
							Log.i("DD", "day: " + day);
							if (Integer.valueOf(wva_day.getSeletedItem()) <= day - 1 + 3) {
								wva_day.setSeletion(day - 1 + 3);
								wva_time.setSeletion(0);
							}
						} else {
							Log.i("DD", "day:。。。。。hour " + day);
							if (Integer.valueOf(wva_day.getSeletedItem()) <= day - 1 + 2) {
								wva_day.setSeletion(day - 1 + 2);
								wva_time.setSeletion(1);
							}
						}
					}
					MyToast.show(context, "只能预约两天后的服务");
				} else if (year > Integer.valueOf(item)) {
					for (int i = 0; i < nianfen.size(); i++) {
						if (nianfen.get(i).equals(String.valueOf(year))) {
							wva_nian.setSeletion(i);
						}
					}
					wva_yue.setSeletion(month - 1);
					if (hour >= 12) {
						wva_day.setSeletion(day - 1 + 3);
						wva_time.setSeletion(0);
					} else {
						wva_day.setSeletion(day - 1 + 2);
						wva_time.setSeletion(1);
					}
					MyToast.show(context, "只能预约两天后的服务");
				} else {
					// When the month is 2, the day is moved onto a valid index before the item
					// list is swapped: index 28 (day 29) in a year divisible by 4, otherwise index
					// 27 (day 28).
					if (wva_yue.getSeletedItem().equals("2")) {
						if (Integer.valueOf(wva_nian.getSeletedItem()) % 4 == 0) {// 闰年，2月29天
							if (wva_day.getSeletedItem().equals("30") || wva_day.getSeletedItem().equals("31")) {
								wva_day.setSeletion(28);
							}
							wva_day.setItems(Arrays.asList(getResources().getStringArray(R.array.smallyue_day)));// 日
						} else {
							if (wva_day.getSeletedItem().equals("30") || wva_day.getSeletedItem().equals("31")
									|| wva_day.getSeletedItem().equals("29")) {
								wva_day.setSeletion(27);
							}
							wva_day.setItems(Arrays.asList(getResources().getStringArray(R.array.littleyue_day)));// 日
						}

					}
				}

			}
		});
		// Within this year, an earlier month is snapped back to today's month and the earliest
		// day, and stops there; the current month only moves a day that is too early. Every other
		// path then loads the day list for the chosen month.
		wva_yue.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				if (year == Integer.valueOf(wva_nian.getSeletedItem())) {
					if (month > Integer.valueOf(item)) {
						wva_yue.setSeletion(month - 1);
						if (hour >= 12) {
							wva_day.setSeletion(day - 1 + 3);
							wva_time.setSeletion(0);
						} else {
							wva_day.setSeletion(day - 1 + 2);
							wva_time.setSeletion(1);
						}
						MyToast.show(context, "只能预约两天后的服务");
						return;
					}
					if (month == Integer.valueOf(item)) {
						if (hour >= 12) {
							Log.i("DD", "day: " + day);
							if (Integer.valueOf(wva_day.getSeletedItem()) <= day - 1 + 3) {
								wva_day.setSeletion(day - 1 + 3);
								wva_time.setSeletion(0);
							}
						} else {
							Log.i("DD", "day:。。。。。hour " + day);
							if (Integer.valueOf(wva_day.getSeletedItem()) <= day - 1 + 2) {
								wva_day.setSeletion(day - 1 + 2);
								wva_time.setSeletion(1);
							}
						}
					}
				}

				if ("1".equals(item) || "3".equals(item) || "5".equals(item) || "7".equals(item) || "8".equals(item)
						|| "10".equals(item) || "12".equals(item)) {
					wva_day.setItems(Arrays.asList(getResources().getStringArray(R.array.bigyue_day)));// 日
				} else if ("2".equals(item)) {
					if (Integer.valueOf(wva_nian.getSeletedItem()) % 4 == 0) {// 闰年，2月29天
						if (wva_day.getSeletedItem().equals("30") || wva_day.getSeletedItem().equals("31")) {
							wva_day.setSeletion(28);
						}
						wva_day.setItems(Arrays.asList(getResources().getStringArray(R.array.smallyue_day)));// 日
					} else {
						if (wva_day.getSeletedItem().equals("30") || wva_day.getSeletedItem().equals("31")
								|| wva_day.getSeletedItem().equals("29")) {
							wva_day.setSeletion(27);
						}
						wva_day.setItems(Arrays.asList(getResources().getStringArray(R.array.littleyue_day)));// 日
					}
				} else {
					// Index 29 is day 30, the last item in a 30-day month, so the selection stays
					// in range once the list is swapped.
					if (wva_day.getSeletedItem().equals("31")) {
						wva_day.setSeletion(29);
					}
					wva_day.setItems(Arrays.asList(getResources().getStringArray(R.array.normalyue_day)));// 日
				}
			}
		});

		wva_day.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.i("DD", "selectedIndex: " + selectedIndex + ", item: " + item);
				// The check runs only in this year for a month not after today's, so a day in a
				// later month is never pulled back.
				if (year == Integer.valueOf(wva_nian.getSeletedItem()) && month >= Integer.valueOf(wva_yue.getSeletedItem())) {
					if (hour >= 12) {
						// From noon on, any day number up to day - 1 + 3 is reset; on the 10th
						// that means days 12 and below move to 12 with the 上午 slot.
						if (Integer.valueOf(item) <= day - 1 + 3) {
							wva_day.setSeletion(day - 1 + 3);
							wva_time.setSeletion(0);
							MyToast.show(context, "只能预约两天后的服务");
						}
					} else {
						if (Integer.valueOf(item) <= day - 1 + 2) {
							wva_day.setSeletion(day - 1 + 2);
							wva_time.setSeletion(1);
							MyToast.show(context, "只能预约两天后的服务");
						}
					}
				}

			}
		});
		wva_time.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// In this year and month, the time wheel is forced back to 上午 on the day after
				// noon, and to 下午 on day + 2 before noon.
				if (year == Integer.valueOf(wva_nian.getSeletedItem()) && month == Integer.valueOf(wva_yue.getSeletedItem())) {
					if (hour >= 12) {
						if (Integer.valueOf(wva_day.getSeletedItem()) == day - 1 + 3) {
							wva_time.setSeletion(0);
						}
					} else {
						if (Integer.valueOf(wva_day.getSeletedItem()) == day + 2) {
							wva_time.setSeletion(1);
						}
					}
				}
			}
		});

		popw_date_quding = (Button) v1.findViewById(R.id.popw_date_quding);
		Button popw_date_quxiao = (Button) v1.findViewById(R.id.popw_date_quxiao);
		popw_date_quxiao.setOnClickListener(this);
		popw_date_quding.setOnClickListener(this);

		// The popup is four fifths of the screen width, measured in initialize, and tall enough
		// for its content; the true flag makes it focusable.
		popupWindow = new PopupWindow(v1, width * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Whether the popup closes by a button or by a touch outside, the background is
				// restored.
				closePopupWindow(popupWindow);
			}
		});
	}

	/**
	 * The year strings from the resource array, filled each time initPopw runs and read by the
	 * year listener.
	 */
	private List<String> nianfen;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_title_fanhui:
			finish();
			break;
		case R.id.tv_submit_order_time://弹出窗口
			initPopw();
			// The anchor view only supplies the window for showAtLocation; the popup is centred on
			// the screen.
			popupWindow.showAtLocation(tv_submit_youhuiquan_select, Gravity.CENTER, 0, 0);
			setActivityBackground();
			break;
		case R.id.ll_submit_order_addr://地址
			if (!SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
				startActivity(new Intent(context, LoginActivity.class));
			} else {
				Intent it = new Intent(context, SelectAddressActivity.class);
				it.putExtra("from", "SubmitOrderActivity");
				it.putExtra("id", addrId);
				// Request code 1 sends the picked address back to onActivityResult.
				startActivityForResult(it, 1);
			}
			break;
		case R.id.tv_submit_youhuiquan_select://优惠券
			Intent it = new Intent(context, MineYouhuijuan.class);
			it.putExtra("from", "submit");
			// The full total and the service fee are passed as floats so the coupon screen can
			// judge the order; the result comes back under request code 2.
			it.putExtra("money", zongji);
			it.putExtra("serviceMoney", serviceMoney);
			it.putExtra("youhuiquanCode", youhuiquanCode);
			startActivityForResult(it, 2);
			break;
		case R.id.tv_submit_order_next:// 下一步
			if (!SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
				startActivity(new Intent(context, LoginActivity.class));
			} else {
				String time = tvsubmitordertime.getText().toString();
				String name = tvsubmitorderaddrname.getText().toString();
				String mobile = tvsubmitorderaddrmobile.getText().toString();
				String addr = tvsubmitorderaddrnameaddr.getText().toString();
				String beizhu = et_submit_order_beizhu.getText().toString().trim();
				// An empty time opens the picker and stops the submit.
				if (TextUtils.isEmpty(time)) {
					Toast.makeText(context, "请填写预约时间", Toast.LENGTH_SHORT).show();
					initPopw();
					popupWindow.showAtLocation(tv_submit_youhuiquan_select, Gravity.CENTER, 0, 0);
					setActivityBackground();
					break;
				}
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(addr)) {
					Toast.makeText(context, "请填写地址信息", Toast.LENGTH_SHORT).show();
					break;
				}
				String ids = "";
				// 循环服务的id，组合成字符串，(,隔开)
				if (list.size() == 1) {
					ids = list.get(0).serviceId;
				} else {
					for (int i = 0; i < list.size(); i++) {
						if (i != list.size() - 1) {
							ids = ids + list.get(i).serviceId + ",";
						} else {
							ids = ids + list.get(i).serviceId;
						}
					}
				}
				// 组合goods和serviceid
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < list.size(); i++) {
					for (ServiceGoodsBean.GoodsBean goodsBean : list.get(i).goodsList) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("serviceId", list.get(i).serviceId + "");
							jsonObject.put("goodsId", goodsBean.goodsid + "");
							jsonObject.put("goodsCount", goodsBean.goodcount + "");

							jsonArray.put(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				map = new HashMap<String, String>();
				map.put("channel", "ac");
				map.put("username", SharedPreferencesUtils.getString(context, "username", ""));
				map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
				map.put("contactName", name);// 姓名
				map.put("contactMobile", mobile);// 电话
				// These address fields come from the default address in the reply or from the
				// address picker, not from the text views.
				map.put("pcadetail", pcadetail);// 地址
				map.put("province", province);
				map.put("city", city);
				map.put("area", area);
				map.put("contactAddress", contactAddress);// 地址
				// The time sent is the one shown, as the popup's confirm button set it; the wheels may
				// have moved since. 上午 maps to 11:00 and 下午 to 13:00.
				if (time.endsWith("上午")) {
					map.put("expectTime", time.replace("上午", "11:00:00"));// 预约时间
				}
				if (time.endsWith("下午")) {
					map.put("expectTime", time.replace("下午", "13:00:00"));// 预约时间
				}
				map.put("serviceids", ids);// 服务id
				map.put("paystatus", "n");
				if (!TextUtils.isEmpty(youhuiquanCode)) {
					map.put("coupons", youhuiquanCode);
				}
				map.put("remark", beizhu);// 备注
				if (jsonArray.length() != 0) {
					map.put("goods", jsonArray.toString());// 配件信息
				}
				// 车型数据
				map.put("modelId", modelId);
				map.put("carBrand", pinpai);
				map.put("carSeries", chexi);
				map.put("carModel", chexing);
				if (!TextUtils.isEmpty(carId)) {
					map.put("carId", carId);
				}
				//添加活动的id
				if(activityId!=0) {
					map.put("activityId",""+activityId);
					map.put("ruleId",""+ruleId);
				} 
				// Request code 1 routes the reply to handler case 1, which opens payment and
				// closes this screen.
				connectNet(1, handler, Globle.baseUrl + "order/carowner/orderAddForWeb.shtml", map);
			}
			break;
		case R.id.popw_date_quding:// 弹窗的确定按钮
			// The wheel items are parsed as numbers, so the year, month and day lists must hold
			// plain integers.
			mYear = Integer.valueOf(wva_nian.getSeletedItem());
			mMonth = Integer.valueOf(wva_yue.getSeletedItem());
			mDay = Integer.valueOf(wva_day.getSeletedItem());
			DateUtil.data(mYear + "年" + mMonth + "月" + mDay + "日00时00分00秒");
			DateUtil.data(year + "年" + month + "月" + day + "日24时00分00秒");
			long shijianchuo = DateUtil.data(mYear + "年" + mMonth + "月" + mDay + "日00时00分00秒");
			long nowtime = DateUtil.data(year + "年" + month + "月" + day + "日00时00分00秒");
			// Midnight of the picked date minus midnight today, in whole days; picking the 13th on
			// the 10th gives 3, which passes whatever the slot.
			int daysAhead = (int) ((shijianchuo - nowtime) / 1000 / 60 / 60 / 24);
			if (daysAhead < 2) {
				MyToast.show(context, "只能预约两天后的服务");
				break;
			} else if (daysAhead == 2) {
				// Two days ahead is refused from 12 o'clock on, and a morning slot is refused in any
				// case. Only the afternoon two days ahead passes before noon.
				if (hour >= 12) {
					MyToast.show(context, "只能预约两天后的服务");
					break;
				}
				if (daysAhead < 12) {
					if (wva_time.getSeletedItem().equals("上午")) {
						MyToast.show(context, "只能预约两天后的服务");
						break;
					}
				}
			}
			// The popup closes only once the pick passes the checks; a refused pick keeps it open
			// with the toast.
			popupWindow.dismiss();
			// The text is year-month-day, two spaces, then 上午 or 下午; submit reads the slot from
			// that suffix.
			tvsubmitordertime.setText(mYear + "-" + mMonth + "-" + mDay + "  " + wva_time.getSeletedItem());
			break;
		case R.id.popw_date_quxiao:
			popupWindow.dismiss();
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回时未带数据
		if (data == null) {
			return;
		}
		if (requestCode == 1) {
			// An empty name means no address was chosen, and the current address is kept.
			if (!TextUtils.isEmpty(data.getStringExtra("name"))) {
				pcadetail = data.getStringExtra("pcadetail");
				contactAddress = data.getStringExtra("contactAddress");
				tvsubmitorderaddrname.setText(data.getStringExtra("name"));
				tvsubmitorderaddrmobile.setText(data.getStringExtra("mobile"));
				province = data.getStringExtra("province");
				city = data.getStringExtra("city");
				area = data.getStringExtra("area");
				tvsubmitorderaddrnameaddr.setText(pcadetail + contactAddress);
				addrId = data.getStringExtra("id");
			}
		}
		if (requestCode == 2) {
			// An empty coupon value leaves the coupon and total as they were.
			if (!TextUtils.isEmpty(data.getStringExtra("youhuiquanValue"))) {
				tv_submit_youhuiquan_value.setVisibility(View.VISIBLE);
				youhuiquanValue = data.getStringExtra("youhuiquanValue");
				youhuiquanCode = data.getStringExtra("youhuiquanCode");
				tv_submit_youhuiquan_value.setText(youhuiquanValue + "元优惠券");
				tv_submit_youhuiquan_select.setText("换一张");
				
				// The fees are recomputed from list with the same rule as initialize, so the
				// coupon is checked against the current service fee.
				serviceMoney=0;
				goodsTotalMoney=0;
				for (ServiceGoodsBean serviceGoodsBean : list) {
					if (serviceGoodsBean.goodsList.size()!=0) {
						if (serviceGoodsBean.goodsList.get(0).servicePriceFlag == 2) {
							goodsTotalMoney +=(Float.valueOf(serviceGoodsBean.serviceActualPrice)*serviceGoodsBean.goodsList.get(0).goodcount);
						}else{
							serviceMoney +=(Float.valueOf(serviceGoodsBean.serviceActualPrice)*serviceGoodsBean.goodsList.get(0).goodcount);
						}
					}else {
						serviceMoney += Float.valueOf(serviceGoodsBean.serviceActualPrice);
					}
					for (ServiceGoodsBean.GoodsBean goodsBean :serviceGoodsBean.goodsList) {
						if (!TextUtils.isEmpty(goodsBean.goodsActualPrice)) {
							goodsTotalMoney += (Float.valueOf(goodsBean.goodsActualPrice)*goodsBean.goodcount);
						}
					}
				}
				// With no service fee the coupon has nothing to offset, so its code is cleared and
				// not sent with the order.
				if(serviceMoney==0) {
					youhuiquanCode = "";
				}
				// A coupon larger than the service fee only cancels that fee: a 50 coupon on a 30
				// fee shows -￥30.0 and a total of call-out fee plus goods; otherwise the full
				// coupon value is taken off the total.
				if (serviceMoney < Float.valueOf(youhuiquanValue)) {
					MyToast.show(context, "优惠券只能抵扣工时费");
					tvsubmitorderzongji
							.setText("" + (Integer.valueOf(shangmenfei) + goodsTotalMoney));
					tv_submit_youhuiquan_money.setText("－￥"+serviceMoney+"元");
				} else {
					tv_submit_youhuiquan_money.setText("－￥"+youhuiquanValue+"元");
					tvsubmitorderzongji.setText(""+(serviceMoney + goodsTotalMoney+Float.valueOf(shangmenfei) -Float.valueOf(youhuiquanValue)));
				}
			}
		}
	}
}
