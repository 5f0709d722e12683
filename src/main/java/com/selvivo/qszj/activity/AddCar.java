/*
 * Lets the user pick a car brand, series and model through three picker screens and save them.
 * Each row starts its picker with its own request code: 1 for brand, 2 for series, 3 for model.
 * The series picker needs a brand id and the model picker needs a series id. onActivityResult
 * copies the returned names and ids into fields and labels. Saving posts them with the stored
 * username and token through connectNet, and handler reads the JSON reply.
 */
package com.selvivo.qszj.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.MyToast;
import com.selvivo.qszj.utils.SharedPreferencesUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 添加车型界面
 */
public class AddCar extends BaseActivity {
	private RelativeLayout rl_title_fanhui;
	private TextView tv_title;
	private TextView tv_title_second;//存放标题右边内容
	private LinearLayout lladdcarpinpai;
	private LinearLayout lladdcarchexi;
	private LinearLayout lladdcarchexing;
	private Button btnaddcarbaocun;
	private TextView tvaddcarpinpai, tvaddcarchexi, tvaddcarchexing;

	/**
	 * The current choice. The names are sent on save, and the ids are passed to the next picker.
	 */
	private String pinpai, pinpaiId, chexi, chexiId, chexing, chexingId;
	private String selectcar;

	@Override
	public void initDate() {
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_add_car);

		rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_second = (TextView) findViewById(R.id.tv_title_second);
		rl_title_fanhui.setOnClickListener(this);
		tv_title_second.setVisibility(View.GONE);
		lladdcarpinpai = (LinearLayout) findViewById(R.id.ll_addcar_pinpai);
		lladdcarchexi = (LinearLayout) findViewById(R.id.ll_addcar_chexi);
		lladdcarchexing = (LinearLayout) findViewById(R.id.ll_addcar_chexing);

		btnaddcarbaocun = (Button) findViewById(R.id.btn_addcar_baocun);
		tvaddcarpinpai = (TextView) findViewById(R.id.tv_add_car_pinpai);
		tvaddcarchexi = (TextView) findViewById(R.id.tv_add_car_chexi);
		tvaddcarchexing = (TextView) findViewById(R.id.tv_add_car_chexing);
		/**
		 * 点击事件
		 */
		lladdcarpinpai.setOnClickListener(this);
		lladdcarchexi.setOnClickListener(this);
		lladdcarchexing.setOnClickListener(this);
		btnaddcarbaocun.setOnClickListener(this);

		myDialog(context);
	}

	@Override
	public void setTitle() {
		tv_title.setText("增加车型");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_title_fanhui:
				finish();
				break;
			case R.id.ll_addcar_pinpai://品牌
				Intent in4 = new Intent(context, SelectDetailCar.class);
				startActivityForResult(in4, 1);
				break;
			case R.id.ll_addcar_chexi://车系
				// The series picker needs the brand id from a request-1 result; without it only a
				// toast appears.
				if (TextUtils.isEmpty(pinpaiId)) {
					Toast.makeText(context, "请选择品牌", Toast.LENGTH_SHORT).show();
				} else {
					Intent in5 = new Intent(context, SelectDetailCarXiByPid.class);
					in5.putExtra("pinpaiId", pinpaiId);
					startActivityForResult(in5, 2);
				}
				break;
			case R.id.ll_addcar_chexing://车型
				// The model picker needs chexiId, which a brand or series result sets.
				if (TextUtils.isEmpty(chexiId)) {
					Toast.makeText(context, "请选择车系", Toast.LENGTH_SHORT).show();
				} else {
					Intent in6 = new Intent(context, SelectDetailCarXingByPid.class);
					in6.putExtra("chexiId", chexiId);
					startActivityForResult(in6, 3);
				}
				break;
			case R.id.btn_addcar_baocun:
				// All three names must be non-empty before anything is sent.
				if (TextUtils.isEmpty(pinpai) || TextUtils.isEmpty(chexi) || TextUtils.isEmpty(chexing))
					MyToast.show(context,"请选择车辆");
				else {
					// A new map replaces the previous one, so no keys from an earlier save carry
					// over.
					map = new HashMap<>();
					map.put("channel", "ac");
					map.put("username", SharedPreferencesUtils.getString(context, "username", ""));
					map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
					map.put("carBrand", pinpai);
					map.put("carSeries", chexi);
					map.put("carModel", chexing);
					map.put("modelId", chexiId);
					// The 1 passed here matches case 1 in handler's success branch, which closes
					// the screen.
					connectNet(1, handler, Globle.baseUrl + "carowner/addCar.shtml", map);
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker that ends without a result hands back no data.
		if (data == null) {
			return;
		}
		// A brand result replaces all six values, so series and model become whatever the picker
		// returned, or null for extras it did not set. An empty brand name leaves everything
		// unchanged.
		if (requestCode == 1) {
			if (!TextUtils.isEmpty(data.getStringExtra("pinpai"))) {
				pinpai = data.getStringExtra("pinpai");
				pinpaiId = data.getStringExtra("pinpaiId");
				chexi = data.getStringExtra("chexi");
				chexiId = data.getStringExtra("chexiId");
				chexing = data.getStringExtra("chexing");
				chexingId = data.getStringExtra("chexingId");
				tvaddcarpinpai.setText(pinpai);
				tvaddcarchexi.setText(chexi);
				tvaddcarchexing.setText(chexing);
			}
		}
		// A series result keeps the brand and replaces the series and model pairs.
		if (requestCode == 2) {
			if (!TextUtils.isEmpty(data.getStringExtra("chexi"))) {
				chexi = data.getStringExtra("chexi");
				chexiId = data.getStringExtra("chexiId");
				chexing = data.getStringExtra("chexing");
				chexingId = data.getStringExtra("chexingId");
				tvaddcarchexi.setText(chexi);
				tvaddcarchexing.setText(chexing);
			}
		}
		// A model result replaces only the model pair.
		if (requestCode == 3) {
			if (!TextUtils.isEmpty(data.getStringExtra("chexing"))) {
				chexing = data.getStringExtra("chexing");
				chexingId = data.getStringExtra("chexingId");
				tvaddcarchexing.setText(chexing);
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is hidden before both failure and reply handling.
			if (pbDialog != null && pbDialog.isShowing()) {
				pbDialog.hide();
			}
			// what 0 means network failure; any other what carries the reply text in msg.obj.
			if (msg.what == 0) {
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			}
			else {
				String resulst = (String) msg.obj;
				// An empty reply is ignored; invalid JSON only prints a stack trace.
				if (!TextUtils.isEmpty(resulst)) {
					JSONObject obj = null;
					try {
						obj = new JSONObject(resulst);
						String code = obj.optString("responseCode", "");
						// 00000 is success, and only what 1 acts on it.
						if ("00000".equals(code)) {
							switch (msg.what) {
								case 1:
									finish();
									break;
							}
						} else if ("10024".equals(code)) {
							SharedPreferencesUtils.saveBoolean(context, "isLogin", false);
							Toast.makeText(context, "登录时间过长，请重新登录", Toast.LENGTH_SHORT).show();
							startActivity(new Intent(context, LoginActivity.class));
						} else {
							// An absent responseMsg shows an empty toast, since optString returns
							// "".
							Toast.makeText(context, obj.optString("responseMsg"), Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
	};
}
