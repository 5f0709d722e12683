/*
 * Runs the phone-and-password login screen. Tapping the login button collects the fields and the
 * JPush registration id into a map and posts it through connectNet. The result comes back to the
 * handler, which parses the JSON, stores the session fields in preferences and Globle, and
 * finishes. The title bar doubles as navigation: the left area goes back and the second title
 * opens registration, while another link opens the forgot-password screen.
 */
package com.selvivo.qszj.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.selvivo.qszj.R;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.MyToast;
import com.selvivo.qszj.utils.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private RelativeLayout rl_title_fanhui;
	private TextView tv_title;
	private TextView tv_title_second;
	private EditText etloginphone, etloginpsw;
	private Button btnloginlogin;
	private final int LOGIN = 1;

	/**
	 * Receives connectNet results. what 0 signals a network failure; any other value carries the
	 * response string in obj and selects the request type.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress dialog is hidden first, so it closes on success, on a server error and
			// on a parse failure alike.
			if (pbDialog != null && pbDialog.isShowing()) {
				pbDialog.hide();
			}
			if (msg.what == 0) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				String resulst = (String) msg.obj;
				// An empty response does nothing beyond hiding the dialog: no toast appears and
				// the screen stays open.
				if (!(TextUtils.isEmpty(resulst))) {
					JSONObject jsonObject;

					try {
						jsonObject = new JSONObject(resulst);
						String responseCode = jsonObject.optString("responseCode", "");

						// Only a responseCode of exactly "00000" counts as success; any other code
						// shows the server's responseMsg text.
						if ("00000".equals(responseCode)) {//如果code为00000 成功
							switch (msg.what) {

								case LOGIN:
									SharedPreferencesUtils.saveString(context, "token", jsonObject.optString("token"));
									SharedPreferencesUtils.saveString(context, "username", jsonObject.optString("username"));
									// trueName is stored only when it is neither empty nor the
									// literal text "null", so a missing name on the server does
									// not overwrite a previously saved value.
									if(!"null".equals(jsonObject.optString("trueName")) && !TextUtils.isEmpty(jsonObject.optString("trueName"))) {
										SharedPreferencesUtils.saveString(context, "trueName", jsonObject.optString("trueName"));
									}
									SharedPreferencesUtils.saveString(context, "mobile", jsonObject.optString("mobile"));
									
									// The in-memory login flag and the persisted "isLogin"
									// preference are both set. Clearing currentUser leaves later
									// code to load the user details fresh.
									Globle.isLogin = true;
									Globle.currentUser = null;
									
									SharedPreferencesUtils.saveBoolean(context, "isLogin", true);
									finish();
									break;
							}
						}else{
                            MyToast.show(context, jsonObject.optString("responseMsg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	};

	private TextView tv_login_wangjimima;
	
	public String[] nian = new String[] {
	        "上  午","下  午"
	        };


	@Override
	public void initDate() {
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_login);
		initialize();
		myDialog(context);

	}
	
	@Override
	public void setTitle() {
		tv_title_second.setText("注册");
		tv_title.setText("登录");
	}

	private void initialize() {
		rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_second = (TextView) findViewById(R.id.tv_title_second);

		etloginphone = (EditText) findViewById(R.id.et_login_phone);
		etloginpsw = (EditText) findViewById(R.id.et_login_psw);

		etloginpsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit is run through stringFilter. When characters are removed, the text is
                // rewritten and the cursor is moved to the end. Calling setText fires this
                // callback again, but with the filtered text, so it only rewrites when filtering
                // changes something.
                String editable = etloginpsw.getText().toString();
                String str=stringFilter(editable.toString());
                if(!editable.equals(str)){
                    etloginpsw.setText(str);
                    //设置新的光标所在位置
                    etloginpsw.setSelection(str.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

		btnloginlogin = (Button) findViewById(R.id.btn_login_login);

		tv_login_wangjimima = (TextView) findViewById(R.id.tv_login_wangjimima);

		btnloginlogin.setOnClickListener(this);
		rl_title_fanhui.setOnClickListener(this);
		tv_title_second.setOnClickListener(this);
		tv_login_wangjimima.setOnClickListener(this);
		myDialog(context);
	}

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog ad;
	private Calendar calendar = Calendar.getInstance();
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 登录
		case R.id.btn_login_login:
			boolean isShowing = pbDialog.isShowing();// 获取当前进度条是否打开
			String psw = etloginpsw.getText().toString().trim();
			String phone = etloginphone.getText()
					.toString().trim();

			// A new map is built on each tap. The request is sent even when the phone or password
			// is empty, and any checking is left to the server's response.
			map = new HashMap<String, String>();
			map.put("channel", "ac");
			map.put("mobile", phone);
			map.put("password", psw);
			// The JPush registration id is sent with the credentials, which lets the server
			// address push messages to this device.
			String jId = JPushInterface.getRegistrationID(context);
			map.put("registrationId", jId);
			connectNet(LOGIN, handler, Globle.baseUrl+"carowner/loginByMobile.shtml", map);

			break;
		//忘记密码
		case R.id.tv_login_wangjimima:
			startActivity(new Intent(context, ForgetPswActivity.class));
			
			break;
			//左上角返回键
		case R.id.rl_title_fanhui:
			finish();
			break;
			//左上角注册按钮
		case R.id.tv_title_second:
			Intent it = new Intent(context, RegisterActivity.class);
			// Tags the registration screen with its origin, "login", so that screen can tell it
			// was opened from here.
			it.putExtra("from", "login");
			startActivity(it);

			break;

		default:
			break;
		}
	}
}
