/*
 * Registers a car-owner account by mobile number in two server round trips: a tap on the code link
 * sends the phone number to request an SMS code, and the register button sends the phone, the code
 * and the password. Both requests go through connectNet with the shared handler, which tells them
 * apart by msg.what (YANZHENGMA or ZHUCE), treats what 0 as a network failure and treats what 4 as
 * a countdown tick. A successful code request starts a Timer whose ticks are posted back to the
 * handler, so the label countdown runs on the handler's thread. A successful registration closes
 * the screen.
 */
package com.selvivo.qszj.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.MyToast;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	private EditText etregisterphone, etregisteryanzhengma, etregistermima;
	private Button btnregisterregister;
	private TextView tvregisterhuoquyanzhengma;
	/**
	 * Request codes passed to connectNet and read back as msg.what; 0 and 4 stay free for the
	 * failure and tick cases that the handler checks first.
	 */
	private final int YANZHENGMA = 1, ZHUCE = 2;
	private String phone;
	private RelativeLayout rl_title_fanhui;
	private TextView tv_title, tv_title_second;
	private String from;

	/**
	 * Seconds left before the code link can be tapped again; reset to 60 on every tap and on every
	 * successful code reply.
	 */
	private int countdown = 60;
	private Timer timer;
	private TimerTask task;
	
	/**
	 * Every message first hides the progress dialog, including the once-per-second ticks.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (pbDialog != null) {
				if (pbDialog.isShowing()) {
					pbDialog.hide();
				}
			}
			if (msg.what == 0) {
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 4) {
				// Ticks arrive every 1000 ms, starting 1000 ms after the reply, so from 60 the
				// label reads 59秒 down to 1秒; the sixtieth tick reaches 0, stops the timer and
				// restores the link text.
				countdown--;
				tvregisterhuoquyanzhengma.setText(countdown + "秒");
				if (countdown == 0) {
					task.cancel();
					timer.cancel();
					tvregisterhuoquyanzhengma.setClickable(true);
					tvregisterhuoquyanzhengma.setText("获取验证码");
				}
			}

			else {

				String resulst = (String) msg.obj;
				if (!TextUtils.isEmpty(resulst)) {
					try {
						JSONObject jsonObject = new JSONObject(resulst);
						String responseCode = jsonObject.optString("responseCode", "");
						// Only "00000" counts as success; any other code shows the server's
						// responseMsg instead.
						if ("00000".equals(responseCode)) {
							switch (msg.what) {
							case YANZHENGMA:
								tvregisterhuoquyanzhengma.setText(countdown + "秒");
								// The link stays unclickable while the countdown runs, so repeat
								// taps are blocked until it reaches 0.
								tvregisterhuoquyanzhengma.setClickable(false);

								// A second reply, after a second tap, restarts the one countdown.
								if (timer != null) {
									timer.cancel();
								}
								timer = new Timer();
								countdown = 60;
								task = new TimerTask() {
									@Override
									public void run() {
										Message message = new Message();
										message.what = 4;
										// Posting through the handler moves the decrement and the
										// setText off the Timer thread.
										handler.sendMessage(message);
									}
								};
								timer.schedule(task, 1000, 1000);
								break;
							case ZHUCE:
								// A successful registration just closes this screen.
								finish();
								break;
							default:
								break;
							}
						} else {
							Toast.makeText(context, jsonObject.optString("responseMsg"), Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	@Override
	public void initView() {
		setContentView(R.layout.activity_register);
		initialize();
		myDialog(context);
	}

	@Override
	public void initDate() {
		
	}

	@Override
	public void setTitle() {
		tv_title_second.setText("登录");
		tv_title.setText("注册");
	}

	private void initialize() {
		from = getIntent().getStringExtra("from");
		rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_second = (TextView) findViewById(R.id.tv_title_second);
		etregisterphone = (EditText) findViewById(R.id.et_register_phone);

		etregisteryanzhengma = (EditText) findViewById(R.id.et_register_yanzhengma);
		tvregisterhuoquyanzhengma = (TextView) findViewById(R.id.tv_register_huoquyanzhengma);
		etregistermima = (EditText) findViewById(R.id.et_register_mima);
		// setText re-fires this listener; the equality check skips the rewrite when stringFilter
		// leaves the text unchanged.
		etregistermima.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String editable = etregistermima.getText().toString();
				String str = stringFilter(editable.toString());
				if (!editable.equals(str)) {
					etregistermima.setText(str);
					//设置新的光标所在位置  
					etregistermima.setSelection(str.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		btnregisterregister = (Button) findViewById(R.id.btn_register_register);
		tvregisterhuoquyanzhengma.setOnClickListener(this);
		btnregisterregister.setOnClickListener(this);
		rl_title_fanhui.setOnClickListener(this);
		tv_title_second.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_register_huoquyanzhengma:
			// Reset before validation, so the label on a successful reply starts at 60秒.
			countdown = 60;
			phone = etregisterphone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				MyToast.show(context, "手机号不能为空");
			} else if (!isMobileNO(phone)) {
				MyToast.show(context, "手机号格式不正确");
			}

			else {
				map = new HashMap<String, Object>();
				map.put("channel", "ac");
				map.put("mobile", phone);
				map.put("userType", "carowner");
				map.put("authType", "register_by_mobile_number");
				connectNet(YANZHENGMA, handler, Globle.baseUrl + "sendAuthCodeToMobile.shtml", map);
			}
			break;
		case R.id.btn_register_register:

			String psw;
			phone = etregisterphone.getText().toString().trim();
			psw = etregistermima.getText().toString().trim();
			// The three password checks share one message: the field is empty, its length is
			// outside 6 to 16 (for example 5 or 17 characters), or isPswType rejects it.
			if (TextUtils.isEmpty(psw)) {
				MyToast.show(context, "请输入6-16位数字和字母的组合");
			} else if (psw.length() < 6 || psw.length() > 16) {
				MyToast.show(context, "请输入6-16位数字和字母的组合");
			} else if (!isPswType(psw)) {
				MyToast.show(context, "请输入6-16位数字和字母的组合");
			} else {
				String yanzhengma = etregisteryanzhengma.getText().toString().trim();
				if (TextUtils.isEmpty(yanzhengma)) {
					MyToast.show(context, "验证码不能为空");
				} else if (yanzhengma.length() != 6) {
					MyToast.show(context, "验证码长度不对");
				} else {
					map = new HashMap<String, Object>();
					map.put("channel", "ac");
					map.put("mobile", phone);
					map.put("authCode", yanzhengma);
					map.put("password", psw);
					// The one password field is sent as both password and verifypassword.
					map.put("verifypassword", psw);
					connectNet(ZHUCE, handler, Globle.baseUrl + "register/registerCarownerByMobile.shtml", map);
				}
			}

			break;
		case R.id.rl_title_fanhui:
			finish();
			break;
		case R.id.tv_title_second:
			// Only when opened with from equal to "shouye" does this open the login screen first;
			// in every case this screen then finishes.
			if("shouye".equals(from)) {
				Intent in = new Intent(context, LoginActivity.class);
				startActivity(in);
			}
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Timer so no tick is posted to the handler after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
	}
}
