/*
 * Shows the models for a series id passed in the intent and returns the picks to the caller with
 * result code 2. initView reads chexiId, which initDate then posts with the stored username and
 * token to load the first list. Later lists come from getCarModel by the clicked id. The first row
 * click fills chexi and chexiId, the second fills chexing and chexingId and finishes.
 * requestPending, set on click and cleared in the handler, blocks a second click while a request
 * runs, and both back paths return every field empty.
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
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.SharedPreferencesUtils;
import com.selvivo.qszj.utils.VolleyUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p><strong>根据车系ID获取车型</strong></p>
 *
 */
@SuppressWarnings("unused")
public class SelectDetailCarXiByChexiId extends BaseActivity{

	private ListView lv_select_detail_car;// ListView
	private RelativeLayout rl_title_fanhui;// 返回
	
	private TextView tv_title;// 标题
	private TextView tv_title_second;// 二级标题
	
	private List<CarBean> list = new ArrayList<>();// 数据源
	private SelectDetailCarAdapter adapter;// 适配器
	/**
	 * Count of picks made: 0 before any, 1 after the first, and 2 returns the result.
	 */
	private int num = 0;
	private String pinpai, pinpaiId;// 品牌、品牌Id
	private String chexi, chexiId;// 车系、车系Id
	private String chexing, chexingId;// 车型、车型Id
	@Override
	public void initDate() {  
		// chexiId must already hold the intent value, so initView has to run before this.
		map = new HashMap<>();
		map.put("channel", "ac");
		map.put("username", SharedPreferencesUtils.getString(context, "username", ""));
		map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
		map.put("id", chexiId);
		connectNet(1, handler, Globle.baseUrl + "service/getCarModelListById.shtml", map);
	}

	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Every reply, failed or not, reopens row clicks and hides the progress dialog.
			requestPending = false;
			if (pbDialog != null && pbDialog.isShowing()) {
				pbDialog.hide();
			}
			// 判断是否接口成功
			if (msg.what == 0) {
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
								// Each load replaces the whole list in place. The adapter keeps
								// this same list, so after its creation only a notify is needed.
								list.clear();
								JSONArray jsonArray = jsonObject.optJSONArray("records");
								Gson gson = new Gson();
								list.addAll(gson.fromJson(jsonArray.toString(), new TypeToken<List<CarBean>>(){}.getType()));
								if (adapter == null) {
									adapter = new SelectDetailCarAdapter(list, context);
									lv_select_detail_car.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
								break;
							}
						} else if ("10024".equals(responseCode)) {// 请重新登录
							// Expired login: mark the user logged out and open the login screen.
							SharedPreferencesUtils.saveBoolean(context, "isLogin", false);
							Toast.makeText(context, "登录时间过长，请重新登录", Toast.LENGTH_SHORT).show();
							startActivity(new Intent(context, LoginActivity.class));
						} else {// 不成功
							Toast.makeText(context, jsonObject.optString("responseMsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	private boolean requestPending = false;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_select_detail_car);
		chexiId = getIntent().getStringExtra("chexiId");
		rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_second = (TextView) findViewById(R.id.tv_title_second);
		rl_title_fanhui.setOnClickListener(this);
		tv_title_second.setVisibility(View.GONE);
		lv_select_detail_car = (ListView) findViewById(R.id.lv_select_detail_car);
		lv_select_detail_car.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// No header rows are built here, so every row is accepted.
				if(!requestPending) {
					requestPending = true;
					if (num == 0) {// 车系
						chexi = list.get(position).carName;
						// Overwrites the series id that came in the intent with the clicked row's
						// id.
						chexiId = list.get(position).id + "";
					} else if (num == 1) {// 车型
						chexing = list.get(position).carName;
						chexingId = list.get(position).id + "";
					}
					num++;
					// Two picks complete the selection; the fetch below still runs for the clicked
					// id.
					if (num == 2) {
						Intent in = new Intent();
						in.putExtra("chexi", chexi);
						in.putExtra("chexiId", chexiId);
						in.putExtra("chexing", chexing);
						in.putExtra("chexingId", chexingId);
						in.putExtra("carId", "");
						setResult(2, in);
						finish();
					}
					VolleyUtils.stringGet(context, handler, Globle.baseUrl + "service/getCarModel.shtml?channel=ac&pid=" + list.get(position).id, 1);
				}
			}
		});
		myDialog(context);
	}

	@Override
	public void setTitle() {
		tv_title.setText("选择车型");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_title_fanhui:
			// The title back button cancels at any level, returning empty fields with result code
			// 2.
			Intent in = new Intent();
			in.putExtra("chexi", "");
			in.putExtra("chexiId", "");
			in.putExtra("chexing", "");
			in.putExtra("chexingId", "");
			in.putExtra("carId", "");
			setResult(2, in);
			finish();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same empty result for the hardware back key; the base handling then runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent in = new Intent();
			in.putExtra("chexi", "");
			in.putExtra("chexiId", "");
			in.putExtra("chexing", "");
			in.putExtra("chexingId", "");
			in.putExtra("carId", "");
			setResult(2, in);
		}
		return super.onKeyDown(keyCode, event);
	}

}
