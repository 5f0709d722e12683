/*
 * Shows the signed-in user's saved addresses in a list and reloads them from the server each time
 * the screen resumes. getAddr sends the stored username and token, and the handler parses the JSON
 * reply on the main thread. It then refills the list that the adapter shares and shows either the
 * list or the empty-state text. Tapping a row opens AlterAddr with that row's AddrBean, and the
 * add button opens NewAddr; because loading happens in onResume, changes made there show up on
 * return.
 */
package com.selvivo.qszj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.adaper.AddMangerAdapter;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.bean.AddrBean;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddrManager extends BaseActivity {

	private RelativeLayout rl_title_fanhui;
	private TextView tv_title, tvaddr, tv_title_second, tvaddradd;
	private String from;
	/**
	 * A what of 0 means the request failed; any other value carries the reply body as a String in
	 * obj. The progress dialog is hidden first in both cases, so it never stays up after a reply.
	 */
	private Handler handler = new Handler() {
		@Override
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
						String responseCode = jsonObject
								.optString("responseCode", "");
						// Only responseCode 00000 updates the list. 10024 marks the user logged
						// out and opens the login screen, and any other code toasts the server's
						// responseMsg. An empty body is ignored, and a body that is not JSON only
						// prints a stack trace.
						if ("00000".equals(responseCode)) {
							switch (msg.what) {
							case 1:
								// Clearing before addAll replaces the rows instead of appending
								// them, so repeated onResume reloads don't duplicate entries.
								list.clear();
								JSONArray jsonArray = jsonObject
										.optJSONArray("records");
								Gson gson = new Gson();
								list.addAll(gson.fromJson(jsonArray.toString(),
										new TypeToken<List<AddrBean>>() {
										}.getType()));
								if (list.size() == 0) {
									lvaddr.setVisibility(View.GONE);
									tvaddr.setVisibility(View.VISIBLE);
								} else {
									lvaddr.setVisibility(View.VISIBLE);
									tvaddr.setVisibility(View.GONE);
									// The adapter is created on the first non-empty reply and is
									// only notified after that; it holds this same list object, so
									// list must not be reassigned.
									if (adapter == null) {
										adapter = new AddMangerAdapter(list,context);
										lvaddr.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}
								}
								break;
							}
						} else if ("10024".equals(responseCode)) {
							SharedPreferencesUtils.saveBoolean(context, "isLogin", false);
							Toast.makeText(context, "登录时间过长，请重新登录", Toast.LENGTH_SHORT).show();
							startActivity(new Intent(context, LoginActivity.class));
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
	private ListView lvaddr;
	private AddMangerAdapter adapter;
	/**
	 * Shared by the handler, the adapter and the row click listener, so a row position indexes
	 * straight into it.
	 */
	private List<AddrBean> list = new ArrayList<AddrBean>();

	@Override
	public void initView() {
		setContentView(R.layout.activity_select_addr);
		from = getIntent().getStringExtra("from");
		rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tvaddr = (TextView) findViewById(R.id.tvaddr);
		tv_title_second = (TextView) findViewById(R.id.tv_title_second);
		rl_title_fanhui.setOnClickListener(this);
		tv_title_second.setVisibility(View.GONE);
		lvaddr = (ListView) findViewById(R.id.lv_addr);
		tvaddradd = (TextView) findViewById(R.id.tv_addr_add);
		tvaddradd.setOnClickListener(this);
		lvaddr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle bundle=new Bundle();
				// The position matches an index in list because the adapter draws from the same
				// list; putSerializable compiles here only because AddrBean is Serializable.
				bundle.putSerializable("bean", list.get(position));
				Intent it=new Intent(context,AlterAddr.class);
				it.putExtra("data",bundle);
				startActivity(it);
			}
		});
		myDialog(context);
	}

	@Override
	public void setTitle() {
		tv_title.setText("地址管理");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_addr_add:
			Intent intent=new Intent(context,NewAddr.class);
			startActivity(intent);
			break;
		case R.id.rl_title_fanhui:
			finish();
			break;
		}
	}

	@Override
	public void initDate() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in initView refreshes the list after AlterAddr or NewAddr
		// closes.
		getAddr();
	}

	public void getAddr() {
		// A new map is built on each call; username and token fall back to empty strings if
		// nothing was stored.
		map = new HashMap<String, String>();
		map.put("channel", "ac");
		map.put("username", SharedPreferencesUtils.getString(context, "username", ""));
		map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
		connectNet(1, handler, Globle.baseUrl + "carowner/getAddress.shtml",
				map);
	}
}
