/*
 * Lets the user pick two levels from server lists: the list for pinpaiId loads first, a tap on it
 * stores chexi and chexiId and loads that item's children, and a tap on the second list stores
 * chexing and chexingId and returns all four with result code 2. num holds the step and drives the
 * title, the item-click branch and the title back button. The handler keeps shown and
 * requestPending up to date so num and the title stay matched to the rows on screen when a request
 * fails. Every load hits the same endpoint with a different pid, and each reply is posted to
 * handler.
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

public class SelectDetailCarXiByPid extends BaseActivity {

	private RelativeLayout rl_title_fanhui;
	private TextView tv_title, tv_title_second;
	private ListView lv_select_detail_car;
	/**
	 * The handler clears and refills this same instance rather than replacing it, and it is given
	 * to the adapter only once.
	 */
	private List<CarBean> list = new ArrayList<CarBean>();
	private SelectDetailCarAdapter adapter;
	private String pinpaiId, pinpai;
	private String chexiId, chexi;// 车系
	private String chexingId, chexing;
	/**
	 * Selection step: 0 while the first list is shown, 1 after a first-level tap, and reaching 2
	 * ends the activity. It is raised before the reply arrives, so a failed reply needs
	 * stayOnShownList to lower it again.
	 */
	private int num = 0;
	/** The step of the list on screen; a failed request puts num and the title back to it. */
	private int shown = 0;
	// true while a request is pending, so further item clicks are ignored
	private boolean requestPending = false;

	@Override
	public void initDate() {
		// Loads the first-level list for the pinpaiId read in initView; the last argument, 1,
		// matches the case the handler parses.
		VolleyUtils.stringGet(context, handler, Globle.baseUrl
				+ "service/getCarModel.shtml?channel=ac&pid=" + pinpaiId, 1);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_select_detail_car);
		pinpaiId = getIntent().getStringExtra("pinpaiId");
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
						// Taps are ignored until the handler clears requestPending. This keeps a second
						// tap from reading positions in a list that is about to be replaced.
						if (!requestPending) {
							requestPending = true;
							// num is read before it is raised, so 0 means the tap was on the
							// first-level list. The title changes now, ahead of the reply, and
							// stayOnShownList sets it back if the load fails.
							if (num == 0) {
								tv_title.setText("选择车型");
								chexi = list.get(position).carName;
								chexiId = list.get(position).id + "";
							} else if (num == 1) {
								chexing = list.get(position).carName;
								chexingId = list.get(position).id + "";
							}
							// Example: a tap at num 1 stores chexing, num becomes 2, and the
							// activity returns chexi, chexiId, chexing and chexingId with result
							// code 2 and an empty carId.
							num = num + 1;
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

							// Uses the tapped item's id as pid. list still holds the tapped rows
							// here because the handler replaces them only when the reply arrives.
							VolleyUtils.stringGet(context, handler,
									Globle.baseUrl
											+ "service/getCarModel.shtml?channel=ac&pid="
											+ list.get(position).id, 1);
						}
					}
				});
		myDialog(context);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Cleared before any other check, so every reply, failed or not, lets taps through
			// again.
			requestPending = false;
			if (pbDialog != null && pbDialog.isShowing()) {
				pbDialog.hide();
			}
			// what 0 marks a failed request.
			if (msg.what == 0) {
				stayOnShownList();
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				String resulst = (String) msg.obj;
				if (!TextUtils.isEmpty(resulst)) {
					try {
						JSONObject jsonObject = new JSONObject(resulst);
						String responseCode = jsonObject.optString(
								"responseCode", "");
						// Only 00000 replaces the list. 10024 clears isLogin and opens
						// LoginActivity, and any other code shows responseMsg; these last two
						// paths restore the shown step too. An empty body or a JSONException skips
						// all of these branches.
						if ("00000".equals(responseCode)) {
							switch (msg.what) {
							case 1:
								list.clear();
								// Example: after a first-level tap num is 1, this reply sets shown
								// to 1, and a later failed request puts num back to 1.
								shown = num;
								JSONArray jsonArray = jsonObject
										.optJSONArray("records");
								Gson gson = new Gson();
								list.addAll(gson
										.fromJson(
												jsonArray.toString(),
												new TypeToken<List<CarBean>>() {
												}.getType()));
								// The adapter is built on the first successful reply; later
								// replies only notify it, since list is the same object.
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
							stayOnShownList();
							SharedPreferencesUtils.saveBoolean(context,
									"isLogin", false);
							Toast.makeText(context, "登录时间过长，请重新登录",
									Toast.LENGTH_SHORT).show();
							startActivity(new Intent(context,
									LoginActivity.class));
						} else {
							stayOnShownList();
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
		tv_title.setText("选择车系");
	}

	/**
	 * Undoes the step change that the item click made before its request, picking the title text
	 * from the restored num.
	 */
	private void stayOnShownList() {
		num = shown;
		tv_title.setText(num == 0 ? "选择车系" : "选择车型");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_title_fanhui:
			// At the first level the title back button returns empty strings with result code 2.
			// At the second level it resets num to 0 and reloads the pinpaiId list instead of
			// leaving.
			if (num == 0) {
				Intent in = new Intent();
				in.putExtra("chexi", "");
				in.putExtra("chexiId", "");
				in.putExtra("chexing", "");
				in.putExtra("chexingId", "");
				in.putExtra("carId", "");
				setResult(2, in);
				finish();
			} else {
				tv_title.setText("选择车系");
				num = 0;
				VolleyUtils.stringGet(context, handler, Globle.baseUrl
						+ "service/getCarModel.shtml?channel=ac&pid=" + pinpaiId,
						1);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the same empty result as the title back button before the superclass handles the
		// key, so a cancel also yields result code 2.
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
