/*
 * Shows the items whose pid is the chexiId passed in the intent. A tap returns that item's carName
 * and id as chexing and chexingId with result code 3. initView reads the extra and wires the
 * views, initDate sends the single request, and handler fills list from the reply. The title back
 * button and the back key both return result code 3 with empty strings.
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDetailCarXingByPid extends BaseActivity {

	private RelativeLayout rl_title_fanhui;
	private TextView tv_title, tv_title_second;
	private ListView lv_select_detail_car;
	/**
	 * Refilled in place by the handler, so the adapter created on the first reply keeps showing
	 * this instance.
	 */
	private List<CarBean> list = new ArrayList<CarBean>();
	private SelectDetailCarAdapter adapter;
	private String pinpaiId, pinpai;
	private String chexiId, chexi;// 车系
	private String chexingId, chexing;
	private int num = 0;

	@Override
	public void initDate() {
		// chexiId must already be read in initView. A null value would be concatenated as the text
		// null into the pid parameter.
		VolleyUtils.stringGet(
				context,
				handler,
				Globle.baseUrl + "service/getCarModel.shtml?channel=ac&pid="
						+ chexiId, 1);
	}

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
		lv_select_detail_car
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes list directly. This works because the handler changes
						// list only when a reply arrives. carId is always sent empty.
						chexing = list.get(position).carName;
						chexingId = list.get(position).id + "";
						Intent in = new Intent();
						in.putExtra("chexing", chexing);
						in.putExtra("chexingId", chexingId);
						in.putExtra("carId", "");
						setResult(3, in);
						finish();
					}
				});
		myDialog(context);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (pbDialog != null && pbDialog.isShowing()) {
				pbDialog.hide();
			}
			// what 0 marks a failed request; the list stays as it was.
			if (msg.what == 0) {
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				String resulst = (String) msg.obj;
				if (!TextUtils.isEmpty(resulst)) {
					try {
						JSONObject jsonObject = new JSONObject(resulst);
						String responseCode = jsonObject.optString(
								"responseCode", "");
						// Only 00000 replaces the list. 10024 clears isLogin and opens
						// LoginActivity, and any other code shows responseMsg. An empty body or a
						// JSONException leaves everything unchanged.
						if ("00000".equals(responseCode)) {
							switch (msg.what) {
							case 1:
								// Cleared first so the records from the reply replace the old rows
								// instead of being appended to them; Gson parses the records array
								// into CarBean objects.
								list.clear();
								JSONArray jsonArray = jsonObject
										.optJSONArray("records");
								Gson gson = new Gson();
								list.addAll(gson
										.fromJson(
												jsonArray.toString(),
												new TypeToken<List<CarBean>>() {
												}.getType()));
								// Created once on the first successful reply; after that only
								// notifyDataSetChanged is needed.
								if (adapter == null) {
									adapter = new SelectDetailCarAdapter(list,
											context);
									lv_select_detail_car.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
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
						e.printStackTrace();
					}
				}
			}
		}
	};

	@Override
	public void setTitle() {
		// Depends on tv_title, which initView assigns.
		tv_title.setText("选择车型");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_title_fanhui:
			// Leaving by the title button returns empty values with result code 3, the same as the
			// back key.
			Intent in = new Intent();
			in.putExtra("chexing", "");
			in.putExtra("chexingId", "");
			in.putExtra("carId", "");
			setResult(3, in);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only sets the result; the superclass still handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent in = new Intent();
			in.putExtra("chexing", "");
			in.putExtra("chexingId", "");
			in.putExtra("carId", "");
			setResult(3, in);
		}
		return super.onKeyDown(keyCode, event);
	}

}
