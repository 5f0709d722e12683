/*
 * Edits, sets as default, or deletes one saved address, which arrives as an AddrBean inside the
 * data bundle. The form is filled from that bean. The region field is changed through
 * SelectDetailAddr, whose result also overwrites the bean's province, city and area ids. Save,
 * set-default and confirmed delete each send username, token and the address id with request code
 * 1. The handler closes the screen on a 00000 reply, so the list screen reloads when it resumes.
 * Delete first asks for confirmation in a popup sized to four fifths of the screen width.
 */
package com.selvivo.qszj.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.bean.AddrBean;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterAddr extends BaseActivity {

	private EditText tvalteraddrname, tvalteraddrphone, tvalteraddraddr;
	private RelativeLayout rl_title_fanhui;
	private TextView tv_title, tv_title_second, tvalteraddrchengqu,
			tvalteraddrmoren, tvalteraddrshanchu;
	private LinearLayout llalteraddrchengqu;
	/**
	 * All three requests use code 1, so a successful save, set-default or delete simply finishes
	 * the activity. A failed request or any other response code keeps the user on the form.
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
						if ("00000".equals(responseCode)) {
							switch (msg.what) {
							case 1:
								finish();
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
	private String phone;
	private String name;
	private String dizhi;
	private String chengqu;
	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	/**
	 * The address being edited. Its id and region ids go out with every request, and
	 * onActivityResult overwrites the region ids.
	 */
	private AddrBean addrBean;
	/**
	 * Screen width in pixels, set in initialize and used to size the delete popup.
	 */
	private int width;

	@Override
	public void initView() {
		setContentView(R.layout.activity_alter_addr);
		initialize();
		myDialog(context);
	}

	@Override
	public void setTitle() {
		tv_title.setText("修改地址");
		tv_title_second.setText("保存");
	}

	private void initialize() {
		rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_second = (TextView) findViewById(R.id.tv_title_second);
		rl_title_fanhui.setOnClickListener(this);
		tv_title_second.setOnClickListener(this);
		tvalteraddrname = (EditText) findViewById(R.id.tv_alter_addr_name);
		tvalteraddrphone = (EditText) findViewById(R.id.tv_alter_addr_phone);
		tvalteraddrchengqu = (TextView) findViewById(R.id.tv_alter_addr_chengqu);
		llalteraddrchengqu = (LinearLayout) findViewById(R.id.ll_alter_addr_chengqu);
		llalteraddrchengqu.setOnClickListener(this);
		tvalteraddraddr = (EditText) findViewById(R.id.tv_alter_addr_addr);
		tvalteraddrmoren = (TextView) findViewById(R.id.tv_alter_addr_moren);
		tvalteraddrshanchu = (TextView) findViewById(R.id.tv_alter_addr_shanchu);
		tvalteraddrmoren.setOnClickListener(this);
		tvalteraddrshanchu.setOnClickListener(this);
		
		// The starting Intent must carry a bundle under data holding an AddrBean under bean, as
		// AddrManager sends it; without these the screen fails here while opening.
		addrBean = (AddrBean) getIntent().getBundleExtra("data").get("bean");
		tvalteraddrname.setText(addrBean.contactName);
		tvalteraddrphone.setText(addrBean.contactMobile);
		tvalteraddrchengqu.setText(addrBean.pcadetail);
		tvalteraddraddr.setText(addrBean.contactAddress);
		// The set-default button is hidden for an address whose isdefault is already y.
		if("y".equals(addrBean.isdefault)){
			tvalteraddrmoren.setVisibility(View.GONE);
		}else{
			tvalteraddrmoren.setVisibility(View.VISIBLE);
		}
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;

	}

	@Override
	public void onClick(View view) {
		Map<String, String> map1;
		switch (view.getId()) {
		case R.id.ll_alter_addr_chengqu:
			Intent intent = new Intent(context, SelectDetailAddr.class);
			// Request code 1 is the one onActivityResult checks for.
			startActivityForResult(intent, 1);
			break;
		case R.id.rl_title_fanhui:
			finish();
			break;
		case R.id.tv_title_second:
			name = tvalteraddrname.getText().toString().trim();
			chengqu = tvalteraddrchengqu.getText().toString();
			dizhi = tvalteraddraddr.getText().toString().trim();
			phone = tvalteraddrphone.getText().toString().trim();
			// All four fields must be non-empty (name, phone and address after trimming), and the
			// phone must pass isMobileNO. On a bad phone the break leaves the switch, so no
			// request is sent.
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone)
					&& !TextUtils.isEmpty(chengqu) && !TextUtils.isEmpty(dizhi)) {
				if (!isMobileNO(phone)) {
					Toast.makeText(context, "手机号格式不正确", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				map = new HashMap<String, String>();
				map.put("channel", "ac");
				map.put("username", SharedPreferencesUtils.getString(context, "username", ""));
				map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
				map.put("contactName", name);
				map.put("contactMobile", phone);
				map.put("contactAddress", dizhi);
				// Saving the text keeps the address default or not, as it was.
				map.put("isdefault", "y".equals(addrBean.isdefault) ? "y" : "n");
				map.put("pcadetail", chengqu);
				// Province, city and area come from the bean, not from the visible text; they stay
				// matched to pcadetail because onActivityResult updates both together.
				map.put("province", addrBean.province);
				map.put("city", addrBean.city);
				map.put("area", addrBean.area);
				map.put("id", addrBean.id);
				connectNet(1, handler, Globle.baseUrl
						+ "carowner/updateAddress.shtml", map);
			} else {
				Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_alter_addr_moren:
			phone = tvalteraddrphone.getText().toString().trim();
			name = tvalteraddrname.getText().toString().trim();
			chengqu = tvalteraddrchengqu.getText().toString();
			dizhi = tvalteraddraddr.getText().toString().trim();
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone)
					&& !TextUtils.isEmpty(chengqu) && !TextUtils.isEmpty(dizhi)) {
				if (!isMobileNO(phone)) {
					Toast.makeText(context, "手机号格式不正确", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				map1 = new HashMap<String, String>();
				map1.put("channel", "ac");
				map1.put("username", SharedPreferencesUtils.getString(context, "username", ""));
				map1.put("token", SharedPreferencesUtils.getString(context, "token", ""));
				map1.put("contactName", name);
				map1.put("contactMobile", phone);
				map1.put("contactAddress", dizhi);
				// The payload is the same as for saving, except that isdefault is forced to y; the
				// current form edits are sent as well, so this button also saves them.
				map1.put("isdefault", "y");
				map1.put("pcadetail", chengqu);
				map1.put("province", addrBean.province);
				map1.put("city", addrBean.city);
				map1.put("area", addrBean.area);
				map1.put("id", addrBean.id);
				connectNet(1, handler, Globle.baseUrl
						+ "carowner/updateAddress.shtml", map1);
			} else {
				Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.tv_alter_addr_shanchu:
			inflater = LayoutInflater.from(context);
			View v = inflater.inflate(R.layout.popw_delect_addr, null);
			TextView tv_popw_delect_addr_quxiao = (TextView) v
					.findViewById(R.id.tv_popw_delect_addr_quxiao);
			TextView tv_popw_delect_addr_quding = (TextView) v
					.findViewById(R.id.tv_popw_delect_addr_quding);
			// The cancel and confirm views use this activity as their click listener, so their
			// clicks come back into this same switch under their own ids.
			tv_popw_delect_addr_quxiao.setOnClickListener(this);
			tv_popw_delect_addr_quding.setOnClickListener(this);
			// Example: on a screen 1080 pixels wide the popup is 1080 * 4 / 5 = 864 pixels wide,
			// and its height fits the content; the last argument makes it focusable.
			popupWindow = new PopupWindow(v, width * 4 / 5,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			setActivityBackground();
			// Every dismissal runs closePopupWindow, whether it comes from cancel, from confirm or
			// from elsewhere, so it follows setActivityBackground after each popup.
			popupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					closePopupWindow(popupWindow);
				}
			});
			break;
		case R.id.tv_popw_delect_addr_quxiao:
			popupWindow.dismiss();
			break;
		case R.id.tv_popw_delect_addr_quding:
			// The popup is closed before the request is sent, and only the id plus the credentials
			// identify which address to delete.
			popupWindow.dismiss();
			Map<String, String> map2=new HashMap<String, String>();
			map2.put("channel", "ac");
			map2.put("username", SharedPreferencesUtils.getString(context, "username", ""));
			map2.put("token", SharedPreferencesUtils.getString(context, "token", ""));
			map2.put("id", addrBean.id);
			connectNet(1, handler, Globle.baseUrl + "carowner/deleteAddress.shtml", map2);
			break;
		}
	}

	@Override
	public void initDate() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The form updates only when the picker returns a non-empty shengfen, so a pick with no
		// data leaves both the text and the ids as they were. The visible region is the three
		// names joined with no separator, and the matching ids go into the bean for the next save.
		if (requestCode == 1 && data != null && !TextUtils.isEmpty(data.getStringExtra("shengfen"))) {
			tvalteraddrchengqu.setText(data.getStringExtra("shengfen")
					+ data.getStringExtra("shiqu")
					+ data.getStringExtra("xianqu"));
			addrBean.province = data.getStringExtra("shengfenid");
			addrBean.city = data.getStringExtra("shiquid");
			addrBean.area = data.getStringExtra("xianquid");
		}
	}
}
