/*
 * Shows the services picked for a car as an itemized list with a running total, and lets the user
 * delete a service, swap a part, change the car, or go on to order submission. initDate first asks
 * the server for the call fee, and that reply triggers a second request for the goods of each
 * service in Globle.serverIdList, so the fee is set before the goods load. MingXiAdapter draws the
 * rows and reports row actions through three handlers: mhandler for deletion, mhandler1 for
 * recounts and part swaps, and numHandler for a plain redraw. Other screens are started for
 * results under request codes 1 to 5, and shared Globle fields carry selections between screens.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.adaper.MingXiAdapter;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.bean.ServerBean;
import com.selvivo.qszj.bean.ServiceGoodsBean;
import com.selvivo.qszj.bean.ServiceGoodsBean.GoodsBean;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.SharedPreferencesUtils;
import com.selvivo.qszj.utils.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerList extends BaseActivity {
	private RelativeLayout rl_title_fanhui;
	private TextView tv_title;
	private TextView tv_title_second;
	private ListView lvserverlist;
	private TextView tv_service_list_servicenum;// 服务个数
	private TextView tv_server_list_shangmenfei;//上门费
	private TextView tv_server_list_zongji;//总价
	private TextView tvserverlistchexing;
	private TextView tv_server_list_next;
	/**
	 * Grand total shown in tv_server_list_zongji; every change rebuilds it from scratch over the
	 * whole list instead of adjusting the old value.
	 */
	public float zongji;
	private Button btnserverlistgenhuang;
	private LinearLayout btn_foot_add_server;
	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	private int width;
	/**
	 * Car description from the launching intent, replaced when the user picks another car; modelId
	 * also chooses which goods the server returns.
	 */
	private String modelId, carName, pinpai, chexi, chexing, carId;

	private MingXiAdapter adapter;
	/**
	 * Backing list shared with MingXiAdapter; handler messages address rows by index into this
	 * list, so removals must happen here and not on a copy.
	 */
	private List<ServiceGoodsBean> list = new ArrayList<ServiceGoodsBean>();
	private List<GoodsBean> goodslist = new ArrayList<GoodsBean>();
	/**
	 * Service row and goods position of the part being swapped, saved by mhandler1 before starting
	 * ChangePeiJianActivity and read back when request 3 returns.
	 */
	private int changeService, changeGoods;
	private String goodsModelId, goodsName, goodsId,goodsPrice;
	/**
	 * Row index of the pending deletion, kept in a field because the confirm click runs after
	 * handleMessage has returned.
	 */
	private int myWhat,servicePriceFlag;
	/**
	 * Redraws the rows without recomputing the total.
	 */
	private Handler numHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	};
	/**
	 * Call fee text from getCallPrice; every total adds it with Integer.valueOf, so it must be a
	 * whole-number string by the time the goods load.
	 */
	private String shangmenfei;
	/**
	 * Asks to confirm deleting the row whose index arrives as msg.what; on confirmation the
	 * service leaves both the row list and Globle.serverIdList.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			myWhat = msg.what;
			Log.i("DDDD", "myWhat.........................1111111111..." + myWhat);
			View contentView = LayoutInflater.from(context).inflate(R.layout.popw_delect_service, null);
			TextView tv_popw_delect_service_quxiao = (TextView) contentView.findViewById(R.id.tv_popw_delect_service_quxiao);
			TextView tv_popw_delect_service_queding = (TextView) contentView.findViewById(R.id.tv_popw_delect_service_queding);

			Log.i("DDDD", "myWhat.........................33333333333333..." + myWhat);
			tv_popw_delect_service_queding.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("DDDD", "myWhat.........................44444444444444..." + myWhat);
					popupWindow.dismiss();
					// Removing from a copy while iterating the global list avoids
					// ConcurrentModificationException; every entry matching the row's service id
					// is dropped, then the copy replaces the global contents.
					List<ServerBean> mlist = new ArrayList<ServerBean>();
					mlist.addAll(Globle.serverIdList);

					Log.i("DDDD", "myWhat.........................2222222222..." + myWhat);
					Log.i("DDDD", "myWhat............................" + myWhat);
					Log.i("DDDD", "list.size()....................." + list.size());
					for (ServerBean bean : Globle.serverIdList) {
						if (bean.id.equals(list.get(myWhat).serviceId)) {
							mlist.remove(bean);
						}
					}
					Globle.serverIdList.clear();
					Globle.serverIdList.addAll(mlist);
					mlist.clear();

					// The row is removed only after the loop above, which still reads its
					// serviceId through the same index.
					list.remove(myWhat);
					// An empty list flags Globle.noserver and finishes the screen, but the code
					// below still runs once against the finishing activity's views.
					if (list.size() == 0) {
						Globle.noserver = true;
						finish();
					}
					adapter.notifyDataSetChanged();
					Utility.setListViewHeightBasedOnChildren(lvserverlist);
					tv_service_list_servicenum.setText(list.size() + "");
					zongji = 0;
					// Total rule: a priceModel 2 service is charged once per unit of its first
					// goods item, and any other service is charged once. Each goods item with a
					// price adds price times goodcount, and the call fee comes last. Example:
					// service "100" with priceModel 2 and goodcount 2, plus one goods item "30" at
					// count 2, plus fee "20", gives 200 + 60 + 20 = 280.0. Goods prices may carry
					// cents; empty prices are skipped.
					for (ServiceGoodsBean serviceGoodsBean : list) {
						if(serviceGoodsBean.priceModel==2){
							zongji=zongji+Float.valueOf(serviceGoodsBean.serviceActualPrice)*serviceGoodsBean.goodsList.get(0).goodcount;
						}else{
							zongji = zongji + Float.valueOf(serviceGoodsBean.serviceActualPrice);
						}
						for (GoodsBean goodsBean : serviceGoodsBean.goodsList) {
							if (!TextUtils.isEmpty(goodsBean.goodsActualPrice)) {
								zongji = zongji + Float.valueOf(goodsBean.goodsActualPrice)*goodsBean.goodcount;
							}
						}
					}
					zongji = zongji + Integer.valueOf(shangmenfei);
					tv_server_list_zongji.setText(zongji + "");
				}
			});
			tv_popw_delect_service_quxiao.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});

			// Popup is three quarters of the screen width measured in initView; its dismiss
			// listener hands it to closePopupWindow, pairing with the setActivityBackground call
			// below.
			popupWindow = new PopupWindow(contentView, width * 3 / 4, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			popupWindow.showAtLocation(tvserverlistchexing, Gravity.CENTER, 0, 0);
			setActivityBackground();
			popupWindow.setOnDismissListener(new OnDismissListener() {
				public void onDismiss() {
					closePopupWindow(popupWindow);
				}
			});
		}
	};

	/**
	 * A what of 1 means only quantities changed, so just the total is rebuilt with the same rule
	 * as deletion; any other what carries a part-swap request.
	 */
	private Handler mhandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				zongji = 0;
				for (ServiceGoodsBean serviceGoodsBean : list) {
					if(serviceGoodsBean.priceModel==2){
						zongji=zongji+Float.valueOf(serviceGoodsBean.serviceActualPrice)*serviceGoodsBean.goodsList.get(0).goodcount;
					}else{
						zongji = zongji + Float.valueOf(serviceGoodsBean.serviceActualPrice);
					}
					for (GoodsBean goodsBean : serviceGoodsBean.goodsList) {
						if (!TextUtils.isEmpty(goodsBean.goodsActualPrice)) {
							zongji = zongji + Float.valueOf(goodsBean.goodsActualPrice)*goodsBean.goodcount;
						}
					}
				}
				zongji = zongji + Integer.valueOf(shangmenfei);
				tv_server_list_zongji.setText(zongji + "");
			} else {
				// msg.obj is "goodsModelId,serviceIndex,goodsIndex,servicePrice"; for example
				// "g9,0,2,80" saves changeService 0 and changeGoods 2 and passes "80" as
				// servicePrice. Fewer than four fields throws ArrayIndexOutOfBoundsException.
				String[] ss = ((String) msg.obj).split(",");
				goodsModelId = ss[0];
				changeService = Integer.valueOf(ss[1]);
				changeGoods = Integer.valueOf(ss[2]);
				Intent it = new Intent(context, ChangePeiJianActivity.class);
				it.putExtra("carModelId", modelId);
				it.putExtra("goodsModelId", goodsModelId);
				it.putExtra("servicePrice", ss[3]);
				ServerList.this.startActivityForResult(it, 3);
			}
		}
	};

	@Override
	public void initDate() {
		map = new HashMap<String, String>();
		map.put("channel", "ac");
		connectNet(2, handler, Globle.baseUrl + "service/getCallPrice.shtml", map);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_server_list);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		modelId = getIntent().getStringExtra("modelId");
		carName = getIntent().getStringExtra("carName");
		pinpai = getIntent().getStringExtra("pinpai");
		chexi = getIntent().getStringExtra("chexi");
		chexing = getIntent().getStringExtra("chexing");
		carId = getIntent().getStringExtra("carId");
		Globle.selectService.clear();
		rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_second = (TextView) findViewById(R.id.tv_title_second);
		rl_title_fanhui.setOnClickListener(this);
		tv_title_second.setVisibility(View.GONE);
		tvserverlistchexing = (TextView) findViewById(R.id.tv_server_list_chexing);
		tv_service_list_servicenum = (TextView) findViewById(R.id.tv_service_list_servicenum);
		tvserverlistchexing.setText(carName);
		btnserverlistgenhuang = (Button) findViewById(R.id.btn_server_list_genhuang);
		btnserverlistgenhuang.setOnClickListener(this);
		btn_foot_add_server = (LinearLayout) findViewById(R.id.btn_foot_add_server);
		btn_foot_add_server.setOnClickListener(this);
		lvserverlist = (ListView) findViewById(R.id.lv_server_list);
		tv_server_list_shangmenfei = (TextView) findViewById(R.id.tv_server_list_shangmenfei);
		tv_server_list_zongji = (TextView) findViewById(R.id.tv_server_list_zongji);
		tv_server_list_next = (TextView) findViewById(R.id.tv_server_list_next);
		tv_server_list_next.setOnClickListener(this);
		myDialog(context);
	}

	@Override
	public void setTitle() {
		tv_title.setText("服务明细");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Change-car button opens a confirmation popup whose two buttons route back into this same
		// onClick.
		case R.id.btn_server_list_genhuang:
			inflater = LayoutInflater.from(context);
			View v = inflater.inflate(R.layout.popw_change_car, null);
			TextView tv_popw_change_car_quding = (TextView) v.findViewById(R.id.tv_popw_change_car_quding);
			TextView tv_popw_change_car_quxiao = (TextView) v.findViewById(R.id.tv_popw_change_car_quxiao);
			tv_popw_change_car_quding.setOnClickListener(this);
			tv_popw_change_car_quxiao.setOnClickListener(this);
			popupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			setActivityBackground();
			popupWindow.setOnDismissListener(new OnDismissListener() {
				public void onDismiss() {
					closePopupWindow(popupWindow);
				}
			});
			break;
		// Adding a service and going back both return to the previous screen.
		case R.id.btn_foot_add_server:
		case R.id.rl_title_fanhui:
			finish();
			break;
		case R.id.tv_server_list_next:
			// Without login, the login screen runs as request 5 and onActivityResult continues to
			// the order screen if login succeeded; when logged in, an empty list does nothing.
			if (!SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
				startActivityForResult(new Intent(context, LoginActivity.class), 5);
			} else {
				if (list.size() != 0) {
					// The order screen gets the rows through Globle.serviceListInfo rather than
					// the intent.
					Globle.serviceListInfo.clear();
					Globle.serviceListInfo.addAll(list);
					Intent it = new Intent(context, SubmitOrderActivity.class);
					it.putExtra("shangmenfei", shangmenfei);
					it.putExtra("carId", carId);
					it.putExtra("carname", pinpai + "   " + chexi + "   " + chexing);
					it.putExtra("pinpai", pinpai);
					it.putExtra("chexi", chexi);
					it.putExtra("chexing", chexing);
					it.putExtra("modelId", modelId);
					it.putExtra("shangmenfei", shangmenfei);
					startActivityForResult(it, 2);
				}
			}

			break;
		case R.id.tv_popw_change_car_quxiao:
			popupWindow.dismiss();
			break;
		case R.id.tv_popw_change_car_quding:
			popupWindow.dismiss();
			// Logged-in users choose through SelectCarActivity (request 4, which also returns a
			// carId); others choose through SelectDetailCar (request 1).
			if (SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
				Intent in = new Intent(context, SelectCarActivity.class);
				in.putExtra("carId", carId);
				startActivityForResult(in, 4);
			} else {
				startActivityForResult(new Intent(context, SelectDetailCar.class), 1);
			}
			break;
		}
	}

	/**
	 * Handles both network replies: what 0 means the request failed, otherwise what is the request
	 * tag given to connectNet.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The progress dialog is hidden first so it clears on every reply, failures included.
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
						String responseCode = jsonObject.optString("responseCode");
						// 00000 is success; 10024 marks the user logged out and opens login; any
						// other code shows the server's responseMsg.
						if ("00000".equals(responseCode)) {
							switch (msg.what) {
							case 1:
								// Reply to tag 1 replaces all rows; the adapter is created once
								// and later only notified, so it keeps holding this same list
								// object.
								list.clear();
								JSONArray jsonArray = jsonObject.optJSONArray("records");
								Gson gson = new Gson();
								Log.i("DDD", jsonArray.toString());
								list.addAll(gson.fromJson(jsonArray.toString(), new TypeToken<List<ServiceGoodsBean>>() {
								}.getType()));
								if (adapter == null) {
									adapter = new MingXiAdapter(list, context, mhandler, mhandler1, numHandler);
									lvserverlist.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
								Utility.setListViewHeightBasedOnChildren(lvserverlist);
								tv_service_list_servicenum.setText(list.size() + "");
								// This first total adds each service price and each non-empty
								// goods price once, ignoring priceModel and goodcount; service
								// "100", goods "30" and fee "20" give 150.0.
								zongji = 0;
								for (ServiceGoodsBean serviceGoodsBean : list) {
									zongji = zongji + Float.valueOf(serviceGoodsBean.serviceActualPrice);
									for (GoodsBean goodsBean : serviceGoodsBean.goodsList) {
										if (!TextUtils.isEmpty(goodsBean.goodsActualPrice)) {
											zongji = zongji + Float.valueOf(goodsBean.goodsActualPrice);
										}
									}
								}
								zongji = zongji + Integer.valueOf(shangmenfei);
								tv_server_list_zongji.setText(zongji + "");
								break;
							case 2:
								// Reply to tag 2 stores the fee, then requests goods for every
								// selected service as a JSON array such as
								// [{"serviceId":"s1","serviceName":"wash"}].
								shangmenfei = jsonObject.optString("value");
								tv_server_list_shangmenfei.setText(shangmenfei);
								JSONArray array = new JSONArray();
								for (ServerBean bean : Globle.serverIdList) {
									JSONObject json = new JSONObject();
									try {
										json.put("serviceId", bean.id);
										json.put("serviceName", bean.serviceName);
										array.put(json);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								map = new HashMap<String, String>();
								map.put("channel", "ac");
								map.put("modelId", modelId);
								map.put("services", array.toString());
								connectNet(1, handler, Globle.baseUrl + "service/getAllServiceGoods.shtml", map);
								break;
							}
						} else if ("10024".equals(responseCode)) {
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

	@Override
	protected void onResume() {
		super.onResume();
		if (Globle.paySucess) {
			Globle.paySucess = false;
			Globle.serverIdList.clear();
			if (Globle.isExistDingDanActivity) {
				startActivity(new Intent(context, DingDan.class));
			}
			finish();
		}
		// 提交订单成功
		if (Globle.shengchengOrder) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 updates the model but keeps the current carId, while request 4 also replaces
		// carId; both copy the car into Globle and reload fee and goods.
		if (requestCode == 1 && data != null && !TextUtils.isEmpty(data.getStringExtra("pinpai"))) {
			pinpai = data.getStringExtra("pinpai");
			chexi = data.getStringExtra("chexi");
			chexing = data.getStringExtra("chexing");
			modelId = data.getStringExtra("chexiId");
			Globle.pinpai = pinpai;
			Globle.chexi = chexi;
			Globle.chexiId = modelId;
			Globle.chexing = chexing;
			Globle.carId = carId;
			tvserverlistchexing.setText(pinpai + chexi + chexing);
			initDate();
		}
		if (requestCode == 4 && data != null && !TextUtils.isEmpty(data.getStringExtra("pinpai"))) {
			carId = data.getStringExtra("carId");
			pinpai = data.getStringExtra("pinpai");
			chexi = data.getStringExtra("chexi");
			chexing = data.getStringExtra("chexing");
			modelId = data.getStringExtra("chexiId");
			Globle.pinpai = pinpai;
			Globle.chexi = chexi;
			Globle.chexiId = modelId;
			Globle.chexing = chexing;
			Globle.carId = carId;
			tvserverlistchexing.setText(pinpai + chexi + chexing);
			initDate();
		}
		// Request 3 writes the chosen part into the row saved by mhandler1, resets its count to 1
		// and rebuilds the total.
		if (requestCode == 3 && data != null && !TextUtils.isEmpty(data.getStringExtra("goodsName"))) {
			goodsId = data.getStringExtra("goodsId");
			goodsName = data.getStringExtra("goodsName");
			goodsPrice = data.getStringExtra("goodsPrice");
			list.get(changeService).goodsList.get(changeGoods).goodsid = goodsId;
			list.get(changeService).goodsList.get(changeGoods).goodsName = goodsName;
			list.get(changeService).goodsList.get(changeGoods).goodsActualPrice = goodsPrice;
			list.get(changeService).goodsList.get(changeGoods).goodsPrice = goodsPrice;
			list.get(changeService).goodsList.get(changeGoods).goodsDesc = data.getStringExtra("goodsDesc");
			list.get(changeService).goodsList.get(changeGoods).goodsIconSmall = data.getStringExtra("url");
			list.get(changeService).goodsList.get(changeGoods).servicePriceFlag = data.getIntExtra("flag", 0);
			list.get(changeService).goodsList.get(changeGoods).goodcount = 1;
			adapter.notifyDataSetChanged();
			zongji = 0;
			for (ServiceGoodsBean serviceGoodsBean : list) {
				if(serviceGoodsBean.priceModel==2){
					zongji=zongji+Float.valueOf(serviceGoodsBean.serviceActualPrice)*serviceGoodsBean.goodsList.get(0).goodcount;
				}else{
					zongji = zongji + Float.valueOf(serviceGoodsBean.serviceActualPrice);
				}
				for (GoodsBean goodsBean : serviceGoodsBean.goodsList) {
					if (!TextUtils.isEmpty(goodsBean.goodsActualPrice)) {
						zongji = zongji + Float.valueOf(goodsBean.goodsActualPrice)*goodsBean.goodcount;
					}
				}
			}
			zongji = zongji + Integer.valueOf(shangmenfei);
			tv_server_list_zongji.setText(zongji + "");
		}
		// Request 5 continues to the order screen only if login left isLogin true.
		if (requestCode == 5 && SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
			Globle.serviceListInfo.clear();
			Globle.serviceListInfo.addAll(list);
			Intent it = new Intent(context, SubmitOrderActivity.class);
			it.putExtra("shangmenfei", shangmenfei);
			it.putExtra("carId", carId);
			it.putExtra("carname", pinpai + "   " + chexi + "   " + chexing);
			it.putExtra("pinpai", pinpai);
			it.putExtra("chexi", chexi);
			it.putExtra("chexing", chexing);
			it.putExtra("modelId", modelId);
			startActivityForResult(it, 2);
		}
	}
}
