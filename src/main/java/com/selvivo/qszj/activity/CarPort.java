/*
 * Lists the user's cars from the server and opens the add or edit screen for them. initDate shows
 * the loading dialog and requests the list under code 1. The handler parses records into CarBean
 * objects in the shared list, switches between the list and the empty text, and creates the
 * adapter once or refreshes it. Tapping a row passes that car's fields to AlterCar, and returning
 * from AlterCar or AddCar reloads the whole list.
 */
package com.selvivo.qszj.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.adaper.CarPortAdapter;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.bean.CarBean;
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
 * 我的车库
 */
public class CarPort extends BaseActivity {

	/**
	 * 标题栏控件 用于标题显示
	 */
	private TextView tv_title, tv_title_second;
	/**
	 * 标题栏布局
	 */
	private RelativeLayout rl_title_fanhui;

	private ListView lvcarport;
	private CarPortAdapter adapter;
	private Button btn_carport_add;

	private TextView tvnocar;
	/**
	 * The adapter is built on this same list object, so the list is cleared and refilled in place
	 * rather than replaced; notifyDataSetChanged then sees the new rows.
	 */
	private List<CarBean> list = new ArrayList<CarBean>();
	private Handler handler = new Handler() {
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
						String responseCode = jsonObject.optString("responseCode", "");
						if ("00000".equals(responseCode)) {
							switch (msg.what) {
							case 1:
								// Clearing first keeps a reload from adding the same cars twice.
								list.clear();
								// 解析车辆列表
								JSONArray jsonArray = jsonObject.optJSONArray("records");
								Gson gson = new Gson();
								List<CarBean> list1 = gson.fromJson(jsonArray.toString(), new TypeToken<List<CarBean>>() {
								}.getType());
								list.addAll(list1);
								// With zero cars the list is hidden and the no-car text is shown
								// instead.
								if (list.size() == 0) {
									tvnocar.setVisibility(View.VISIBLE);
									lvcarport.setVisibility(View.GONE);
								} else {
									tvnocar.setVisibility(View.GONE);
									lvcarport.setVisibility(View.VISIBLE);
									// 列表适配
									if (adapter == null) {
										adapter = new CarPortAdapter(list, context);
										lvcarport.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}
								}

								break;

							default:
								break;
							}

						} else if ("10024".equals(responseCode)) {
							// Code 10024 marks the login as invalid and opens the login screen.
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

	/**
	 * Also called from onActivityResult to reload. Username and token are read again each time and
	 * appended as query parameters.
	 */
	@Override
	public void initDate() {
		// 显示进度条
		pbDialog.show();
		// 获取数据
		VolleyUtils.stringGet(context, handler,
				Globle.baseUrl + "carowner/getMyCars.shtml?channel=ac&username="
						+ SharedPreferencesUtils.getString(context, "username", "") + "&token="
						+ SharedPreferencesUtils.getString(context, "token", ""), 1);

	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_carport);

		rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_second = (TextView) findViewById(R.id.tv_title_second);
		rl_title_fanhui.setOnClickListener(this);
		tv_title_second.setVisibility(View.GONE);

		// 初始化UI
		lvcarport = (ListView) findViewById(R.id.lv_carport);

		btn_carport_add = (Button) findViewById(R.id.btn_carport_add);
		btn_carport_add.setOnClickListener(this);

		tvnocar = (TextView) findViewById(R.id.tvnocar);

		lvcarport.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(context, AlterCar.class);
				// The id is turned into a String with "" + because AlterCar reads it with
				// getStringExtra.
				it.putExtra("carId", "" + list.get(position).id);
				it.putExtra("pinpai", list.get(position).carBrand);
				it.putExtra("chexi", list.get(position).carSeries);
				it.putExtra("chexing", list.get(position).carModel);
				it.putExtra("chexiId", list.get(position).modelId);
				it.putExtra("isdefault", list.get(position).isdefault);
				// Request code 2 makes onActivityResult reload the list when AlterCar closes,
				// picking up a default change, deletion or edit.
				startActivityForResult(it, 2);
			}
		});
		// 初始化加载对话框
		myDialog(context);
	}

	@Override
	public void setTitle() {
		tv_title.setText("我的车库");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_carport_add:
			Intent it = new Intent(context, AddCar.class);
			startActivityForResult(it, 1);
			break;
		case R.id.rl_title_fanhui:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes reload regardless of resultCode, so even backing out of AddCar or
		// AlterCar starts a new fetch.
		if (requestCode == 1) {
			// 刷新列表
			initDate();
		}
		if (requestCode == 2) {
			// 刷新列表
			initDate();
		}
	}
}
