/*
 * Walks the user through three list levels (brand, series, model) and returns the chosen names and
 * ids to the caller. The brand list is fetched with pid=-1 and grouped under letter header rows.
 * Each click on a non-header row advances num, sets the next title and fetches the children of the
 * clicked id. The shared handler then refills the one list the adapter shows. num moves ahead at
 * click time, but shown only moves when a list actually arrives, so a failed reply can fall back
 * to the list still on screen.
 */
package com.selvivo.qszj.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.adaper.SelectDetailCarAdapter;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.bean.CarBean;
import com.selvivo.qszj.bean.CarList;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.SharedPreferencesUtils;
import com.selvivo.qszj.utils.VolleyUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * <strong>选择车型</strong>
 * </p>
 *
 */
@SuppressWarnings("unused")
public class SelectDetailCar extends BaseActivity {
	private ListView lv_select_detail_car;// ListView
	private RelativeLayout rl_title_fanhui;// 返回

	private TextView tv_title;// 标题
	private TextView tv_title_second;// 二级标题

	private List<CarBean> list = new ArrayList<>();// 数据源
	private SelectDetailCarAdapter adapter;// 适配器
	/**
	 * Current level: 0 brand, 1 series, 2 model. It is incremented on click before the reply
	 * arrives, and reaching 3 ends the selection.
	 */
	private int num = 0;
	/** The level of the list on screen; a failed request puts num and the title back to it. */
	private int shown = 0;
	private String pinpai, pinpaiId;// 品牌、品牌Id
	private String chexi, chexiId;// 车系、车系Id
	private String chexing, chexingId;// 车型、车型Id
	

	@Override
	public void initDate() {
		pbDialog.show();
		// Top-level brand list; what=1 tells the handler to build the letter-grouped list.
		VolleyUtils.stringGet(context, handler, Globle.baseUrl + "service/getCarModel.shtml?pid=-1", 1);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Cleared on every reply, success or not, so the next row click can send a request.
			requestPending = false;
			// 判断是否接口成功
			if (msg.what == 0) {
				if (pbDialog != null && pbDialog.isShowing()) {
					pbDialog.hide();
				}
				// The click already advanced num and the title; this rolls both back to the list
				// still on screen.
				stayOnShownList();
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				String resulst = (String) msg.obj;
				if (!TextUtils.isEmpty(resulst)) {// 如果请求成功
					try {
						JSONObject jsonObject = new JSONObject(resulst);
						String responseCode = jsonObject.optString("responseCode", "");
						if ("00000".equals(responseCode)) {
							switch (msg.what) {
							case 1:
								list.clear();
								// Record that the level num points at is now the one displayed.
								shown = num;
								Gson gson1 = new Gson();
								CarList bean = gson1.fromJson(jsonObject.toString(), CarList.class);
								// Each non-null letter group gets a one-letter CarBean header
								// followed by its cars, in A to T order. For example, groups A and
								// C give [A, A cars..., C, C cars...]. Letters past T are not
								// read.
								if (bean.A != null) {
									list.add(new CarBean("A"));
									list.addAll(bean.A);
								}
								if (bean.B != null) {
									list.add(new CarBean("B"));
									list.addAll(bean.B);
								}
								if (bean.C != null) {
									list.add(new CarBean("C"));
									list.addAll(bean.C);
								}
								if (bean.D != null) {
									list.add(new CarBean("D"));
									list.addAll(bean.D);
								}
								if (bean.E != null) {
									list.add(new CarBean("E"));
									list.addAll(bean.E);
								}
								if (bean.F != null) {
									list.add(new CarBean("F"));
									list.addAll(bean.F);
								}
								if (bean.G != null) {
									list.add(new CarBean("G"));
									list.addAll(bean.G);
								}
								if (bean.H != null) {
									list.add(new CarBean("H"));
									list.addAll(bean.H);
								}
								if (bean.I != null) {
									list.add(new CarBean("I"));
									list.addAll(bean.I);
								}
								if (bean.J != null) {
									list.add(new CarBean("J"));
									list.addAll(bean.J);
								}
								if (bean.K != null) {
									list.add(new CarBean("K"));
									list.addAll(bean.K);
								}
								if (bean.L != null) {
									list.add(new CarBean("L"));
									list.addAll(bean.L);
								}
								if (bean.M != null) {
									list.add(new CarBean("M"));
									list.addAll(bean.M);
								}
								if (bean.N != null) {
									list.add(new CarBean("N"));
									list.addAll(bean.N);
								}
								if (bean.O != null) {
									list.add(new CarBean("O"));
									list.addAll(bean.O);
								}
								if (bean.P != null) {
									list.add(new CarBean("P"));
									list.addAll(bean.P);
								}
								if (bean.Q != null) {
									list.add(new CarBean("Q"));
									list.addAll(bean.Q);
								}
								if (bean.R != null) {
									list.add(new CarBean("R"));
									list.addAll(bean.R);
								}
								if (bean.S != null) {
									list.add(new CarBean("S"));
									list.addAll(bean.S);
								}
								if (bean.T != null) {
									list.add(new CarBean("T"));
									list.addAll(bean.T);
								}
								// The adapter holds this same list, so later refills need only a
								// notify.
								if (adapter == null) {
									adapter = new SelectDetailCarAdapter(list, context);
									lv_select_detail_car.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
								if (pbDialog != null && pbDialog.isShowing()) {
									pbDialog.hide();
								}
								break;
							case 2:
								list.clear();
								shown = num;
								// Child levels come as a flat records array with no letter
								// headers. This case relies on the adapter created by the first
								// case 1 load.
								JSONArray jsonArray = jsonObject.optJSONArray("records");
								Gson gson = new Gson();
								list.addAll(gson.fromJson(jsonArray.toString(), new TypeToken<List<CarBean>>() {
								}.getType()));
								adapter.notifyDataSetChanged();
								break;
							}
						} else if ("10024".equals(responseCode)) {
							if (pbDialog != null && pbDialog.isShowing()) {
								pbDialog.hide();
							}
							// Roll back the level so the title matches the list still shown, then
							// mark the user logged out and open the login screen.
							stayOnShownList();
							SharedPreferencesUtils.saveBoolean(context, "isLogin", false);
							Toast.makeText(context, "登录时间过长，请重新登录", Toast.LENGTH_SHORT).show();
							startActivity(new Intent(context, LoginActivity.class));
						} else {// 不成功
							if (pbDialog != null && pbDialog.isShowing()) {
								pbDialog.hide();
							}
							stayOnShownList();
							Toast.makeText(context, jsonObject.optString("responseMsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	/**
	 * Set by a row click and cleared in the handler, so rows ignore clicks while a request is in
	 * flight.
	 */
	private boolean requestPending = false;

	@Override
	public void initView() {
		setContentView(R.layout.activity_select_detail_car);
		rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_second = (TextView) findViewById(R.id.tv_title_second);
		rl_title_fanhui.setOnClickListener(this);
		tv_title_second.setVisibility(View.GONE);
		lv_select_detail_car = (ListView) findViewById(R.id.lv_select_detail_car);
		lv_select_detail_car.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Letter header rows have one-character names and are not selectable.
				if (list.get(position).carName.length() != 1) {
					if (!requestPending) {
						requestPending = true;
						lv_select_detail_car.setClickable(false);
						// The title is set for the level being requested before the reply comes;
						// stayOnShownList undoes it on failure.
						if (num == 0) {// 品牌
							tv_title.setText("选择车系");
							pinpai = list.get(position).carName;
							pinpaiId = list.get(position).id + "";
						} else if (num == 1) {// 车系
							tv_title.setText("选择车型");
							chexi = list.get(position).carName;
							chexiId = list.get(position).id + "";
						} else if (num == 2) {// 车型
							chexing = list.get(position).carName;
							chexingId = list.get(position).id + "";
						}
						num++;
						// After the model pick, all six values go back with result code 1 and the
						// activity finishes; the request below is still sent.
						if (num == 3) {
							Intent in = new Intent();
							in.putExtra("pinpai", pinpai);
							in.putExtra("pinpaiId", pinpaiId);
							in.putExtra("chexi", chexi);
							in.putExtra("chexiId", chexiId);
							in.putExtra("chexing", chexing);
							in.putExtra("chexingId", chexingId);
							in.putExtra("carId", "");
							setResult(1, in);
							finish();
						}

						// Fetch the children of the clicked id; what=2 makes the handler load them
						// as a flat list.
						VolleyUtils.stringGet(context, handler, Globle.baseUrl + "service/getCarModel.shtml?channel=ac&pid=" + list.get(position).id, 2);
					}
				}
			}
		});
		myDialog(context);
	}

	@Override
	public void setTitle() {
		tv_title.setText("选择品牌");
	}

	/**
	 * Copies shown back into num and picks the matching title. For example, a brand click moves
	 * num to 1, and a failed reply sets it back to 0 and the title to 选择品牌.
	 */
	private void stayOnShownList() {
		num = shown;
		tv_title.setText(new String[] { "选择品牌", "选择车系", "选择车型" }[num]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_title_fanhui:
			// At the brand level, back cancels: every field is returned empty with result code 1.
			if (num == 0) {
				Intent in = new Intent();
				in.putExtra("pinpai", "");
				in.putExtra("pinpaiId", "");
				in.putExtra("chexi", "");
				in.putExtra("chexiId", "");
				in.putExtra("chexing", "");
				in.putExtra("chexingId", "");
				in.putExtra("carId", "");
				setResult(1, in);
				finish();
			} else if (num == 1) {
				// Deeper levels step up one level and reload it: the brand list with pid=-1, or
				// the series list of the stored pinpaiId.
				tv_title.setText("选择品牌");
				num = 0;
				VolleyUtils.stringGet(context, handler, Globle.baseUrl + "service/getCarModel.shtml?pid=-1", 1);
			} else if (num == 2) {
				tv_title.setText("选择车系");
				num = 1;
				VolleyUtils.stringGet(context, handler, Globle.baseUrl + "service/getCarModel.shtml?channel=ac&pid=" + pinpaiId, 2);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key returns an empty result at any level and lets the base handling
		// proceed, unlike the title button, which steps up one level.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent in = new Intent();
			in.putExtra("pinpai", "");
			in.putExtra("pinpaiId", "");
			in.putExtra("chexi", "");
			in.putExtra("chexiId", "");
			in.putExtra("chexing", "");
			in.putExtra("chexingId", "");
			in.putExtra("carId", "");
			setResult(1, in);
		}
		return super.onKeyDown(keyCode, event);
	}

}
