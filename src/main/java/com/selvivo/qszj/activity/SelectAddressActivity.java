/*
 * Lists the signed-in user's saved addresses and returns the chosen one to the caller through
 * setResult with code 1. getAddr fetches the list on every onResume, so it refreshes after
 * returning from the add-address screen. The reply comes back to the handler as what 1, is parsed
 * with Gson into list, and is shown either in the ListView or, when empty, as placeholder text.
 * Leaving by the title back area or the hardware back key also sets result 1, but with empty
 * strings.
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
import com.selvivo.qszj.adaper.SelectAddAdapter;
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

public class SelectAddressActivity extends BaseActivity {

	private RelativeLayout rl_title_fanhui;
	private TextView tv_title, tv_title_second;
	private ListView lvaddr;
	/**
	 * Shared by the adapter and the item click listener; refilled in place, so the adapter created
	 * on the first reply keeps seeing current data.
	 */
	private List<AddrBean> list = new ArrayList<AddrBean>();
	private TextView tv_addr_select_add,tvaddr;
	private SelectAddAdapter adapter;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (pbDialog != null) {
				if (pbDialog.isShowing()) {
					pbDialog.hide();
				}
			}
			// what 0 is treated as a network failure; other codes fall through to parsing.
			if (msg.what == 0) {
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				if (msg.what == 4) {
					adapter.notifyDataSetChanged();
				}
				String resulst = (String) msg.obj;
				if (!TextUtils.isEmpty(resulst)) {
					try {
						JSONObject jsonObject = new JSONObject(resulst);
						String responseCode = jsonObject.optString("responseCode", "");
						if ("00000".equals(responseCode)) {
							switch (msg.what) {
							case 1:
								list.clear();
								JSONArray jsonArray = jsonObject.optJSONArray("records");
								Gson gson = new Gson();
								// records is turned back into a string and parsed by Gson into
								// AddrBean objects; the clear above makes a repeat fetch replace
								// the entries rather than append to them.
								list.addAll(gson.fromJson(jsonArray.toString(), new TypeToken<List<AddrBean>>() {
								}.getType()));
								// An empty result swaps the list for the tvaddr placeholder.
								if(list.size()==0){
									tvaddr.setVisibility(View.VISIBLE);
									lvaddr.setVisibility(View.GONE);
								}else{
									tvaddr.setVisibility(View.GONE);
									lvaddr.setVisibility(View.VISIBLE);
									// The adapter is built once, on the first non-empty reply, and
									// given the id extra this screen was started with; later
									// replies only notify it.
									if (adapter == null) {
										adapter = new SelectAddAdapter(list, context, this);
										adapter.id=getIntent().getStringExtra("id");
										lvaddr.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}
								}
								
								break;
							default:
								break;
							}
						} else {
							// 10024 clears the stored isLogin flag and opens the login screen;
							// this screen is not finished, so it stays underneath.
							if("10024".equals(responseCode)){
								SharedPreferencesUtils.saveBoolean(context, "isLogin", false);
								Toast.makeText(context, "登录时间过长，请重新登录", Toast.LENGTH_SHORT).show();
								startActivity(new Intent(context, LoginActivity.class));
							}else{
								Toast.makeText(context, jsonObject.optString("responseMsg"), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}

	};

	@Override
	public void initView() {
		setContentView(R.layout.activity_select_addr);
		initialize();
		myDialog(context);
	}

	@Override
	public void initDate() {

	}

	@Override
	public void setTitle() {
		tv_title.setText("选择地址");
		tv_title_second.setText("选择");
	}

	private void initialize() {
		rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_second = (TextView) findViewById(R.id.tv_title_second);
		rl_title_fanhui.setOnClickListener(this);
		tv_title_second.setVisibility(View.GONE);
		lvaddr = (ListView) findViewById(R.id.lv_addr);
		tvaddr = (TextView) findViewById(R.id.tvaddr);
		lvaddr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hands the tapped address's fields and id back with result code 1, then closes.
				Intent in = new Intent();
				in.putExtra("name", list.get(position).contactName);
				in.putExtra("mobile", list.get(position).contactMobile);
				in.putExtra("pcadetail", list.get(position).pcadetail);
				in.putExtra("contactAddress", list.get(position).contactAddress);
				in.putExtra("province", list.get(position).province);
				in.putExtra("city", list.get(position).city);
				in.putExtra("area", list.get(position).area);
				in.putExtra("id", list.get(position).id);
				setResult(1, in);
				finish();
			}
		});
		tv_addr_select_add = (TextView) findViewById(R.id.tv_addr_add);
		tv_addr_select_add.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in initDate reloads the list each time the screen returns to
		// the foreground, for example after NewAddr closes.
		getAddr();
	}
	
	public void getAddr(){
		map=new HashMap<String, Object>();
		map.put("channel", "ac");
		// username and token are read from SharedPreferences, with empty strings as defaults when
		// absent.
		map.put("username", SharedPreferencesUtils.getString(context, "username", ""));
		map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
		connectNet(1, handler, Globle.baseUrl+"carowner/getAddress.shtml", map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_addr_add:
			Intent in=new Intent(context, NewAddr.class);
			// NewAddr is started without asking for a result; the new address appears through the
			// onResume refetch.
			startActivity(in);
			break;
		case R.id.rl_title_fanhui:
			// Back from the title bar returns result 1 with every field empty and no id extra.
			in=new Intent();
			in.putExtra("name", "");
			in.putExtra("mobile", "");
			in.putExtra("addr", "");
			in.putExtra("province", "");
			in.putExtra("city", "");
			in.putExtra("area", "");
			setResult(1, in);
			finish();
			break;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
//		按返回键
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent in =new Intent();
			in.putExtra("name", "");
			in.putExtra("mobile", "");
			in.putExtra("addr", "");
			in.putExtra("province", "");
			in.putExtra("city", "");
			in.putExtra("area", "");
			setResult(1, in);
		}
		return super.onKeyDown(keyCode, event);
	}

}
