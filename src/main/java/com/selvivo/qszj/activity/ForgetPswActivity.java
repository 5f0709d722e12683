/*
 * Resets a car owner's login password using a mobile number, a verification code and a new
 * password typed twice. The get-code button checks the phone number and posts a request tagged
 * YANZHENGMA. A successful reply starts a one-second timer that counts the button label down from
 * 60 and keeps the button unclickable. The title's finish button checks every field and posts a
 * request tagged WANCHENG, and a successful reply closes the screen. Both replies and the timer
 * ticks reach one handler, which tells them apart by msg.what, and onDestroy cancels any running
 * timer.
 */
package com.selvivo.qszj.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.MyToast;
import com.selvivo.qszj.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPswActivity extends BaseActivity {

	private RelativeLayout rl_title_fanhui;
	private TextView tv_title;
	private TextView tv_title_second;

	private EditText etforgetphone;
	private EditText etforgetyanzhengma;
	private EditText etforgetpsw;
	private TextView tvforgethuoquyanzhengma;
	private EditText etforgetpsw1;

	@Override
	public void initDate() {
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_forget_psw);
		initialize();
		myDialog(context);
	}

	@Override
	public void setTitle() {
		tv_title.setText("忘记密码");
		tv_title_second.setText("完成");
	}

	private void initialize() {
		rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_second = (TextView) findViewById(R.id.tv_title_second);
		rl_title_fanhui.setOnClickListener(this);
		tv_title_second.setOnClickListener(this);

		etforgetphone = (EditText) findViewById(R.id.et_forget_phone);
		etforgetyanzhengma = (EditText) findViewById(R.id.et_forget_yanzhengma);
		tvforgethuoquyanzhengma = (TextView) findViewById(R.id.tv_forget_huoquyanzhengma);
		tvforgethuoquyanzhengma.setOnClickListener(this);
		etforgetpsw = (EditText) findViewById(R.id.et_forget_psw);
		// Each edit runs the text through stringFilter. If that changes it, the result is written
		// back and the cursor moved to the end; that write fires this callback again, but the text
		// now matches, so it does not loop.
		etforgetpsw.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String editable = etforgetpsw.getText().toString();
				String str = stringFilter(editable.toString());
				if (!editable.equals(str)) {
					etforgetpsw.setText(str);
					etforgetpsw.setSelection(str.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etforgetpsw1 = (EditText) findViewById(R.id.et_forget_psw1);
		// Applies the same filtering to the confirmation field.
		etforgetpsw1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String editable = etforgetpsw1.getText().toString();
				String str = stringFilter(editable.toString());
				if (!editable.equals(str)) {
					etforgetpsw1.setText(str);
					etforgetpsw1.setSelection(str.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Request codes passed to connectNet and matched in the handler's switch; the handler treats 0
	 * as a network failure and 4 as a timer tick.
	 */
	private final int YANZHENGMA = 2;
	private final int WANCHENG = 1;
	private String phone;
	/**
	 * Seconds left on the countdown. It is set to 60 for each code request and drops by one on
	 * each tick.
	 */
	private int i = 60;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_title_fanhui:
			finish();
			break;
		case R.id.tv_title_second:
			// Checks run in order and stop at the first failure with a toast. The phone must be
			// present and well formed, the code exactly 6 characters, and both passwords present
			// and equal, 6 to 16 long, and accepted by isPswType. So "abc12" typed twice passes
			// the match check but fails the length check.
			phone = etforgetphone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				MyToast.show(context, "手机号不能为空");
				return;
			}
			if (!isMobileNO(phone)) {
				MyToast.show(context, "手机号格式不正确");
				return;
			}
			String yanzhengma = etforgetyanzhengma.getText().toString().trim();
			if (TextUtils.isEmpty(yanzhengma)) {
				MyToast.show(context, "验证码不能为空");
				return;
			}
			if (yanzhengma.length() != 6) {
				MyToast.show(context, "验证码长度不对");
				return;
			}
			String psw1 = etforgetpsw.getText().toString().trim();
			String psw2 = etforgetpsw1.getText().toString().trim();
			if (TextUtils.isEmpty(psw1) || TextUtils.isEmpty(psw2)) {
				MyToast.show(context, "密码不能为空");
				return;
			}
			if (!psw1.equals(psw2)) {
				MyToast.show(context, "两个密码不一样");
				return;
			}
			if (psw1.length() < 6 || psw1.length() > 16) {
				MyToast.show(context, "密码长度不对");
				return;
			}
			if (!isPswType(psw1)) {
				MyToast.show(context, "密码格式不正确");
				return;
			}

			// map is not declared in this class; a new one is built for each request.
			map = new HashMap<String, String>();
			map.put("channel", "ac");
			map.put("mobile", phone);
			map.put("authCode", yanzhengma);
			map.put("password", psw1);
			map.put("verifypassword", psw2);
			map.put("userType", "carowner");
			connectNet(WANCHENG, handler, Globle.baseUrl
					+ "user/resetPasswordByMobile.shtml", map);
			break;
		case R.id.tv_forget_huoquyanzhengma:

			phone = etforgetphone.getText().toString().trim();
			// The count is reset before any check, so even a rejected phone number leaves 60 for
			// the next attempt.
			i = 60;
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!isMobileNO(phone)) {
				Toast.makeText(context, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			map = new HashMap<String, String>();
			map.put("channel", "ac");
			map.put("mobile", phone);
			map.put("authType", "find_login_password_by_mobile");
			connectNet(YANZHENGMA, handler, Globle.baseUrl
					+ "sendAuthCodeToMobile.shtml", map);

			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (pbDialog != null && pbDialog.isShowing()) {
				pbDialog.hide();
			}
			if (msg.what == 0) {
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				// 倒计时每秒一次
				if (msg.what == 4) {
					i--;
					tvforgethuoquyanzhengma.setText(i + "秒");
					// At 0 the task and the timer are cancelled and the button becomes clickable
					// again with its original label.
					if (i == 0) {
						task.cancel();
						timer.cancel();
						tvforgethuoquyanzhengma.setClickable(true);
						tvforgethuoquyanzhengma.setText("获取验证码");
					}
				}
				// Timer ticks carry no obj, so for what 4 the body is empty and the parsing below
				// is skipped.
				String resulst = (String) msg.obj;
				if (!TextUtils.isEmpty(resulst)) {
					try {
						JSONObject jsonObject = new JSONObject(resulst);
						String responseCode = jsonObject.optString(
								"responseCode", "");
						if ("00000".equals(responseCode)) {
							switch (msg.what) {
							case YANZHENGMA:
								// i was set to 60 when the request went out, so the label starts
								// at "60秒", and the first tick one second later shows 59.
								tvforgethuoquyanzhengma.setText(i + "秒");
								tvforgethuoquyanzhengma.setClickable(false);
								// Cancelling any earlier timer stops two countdowns from
								// decrementing i at once.
								if (timer != null) timer.cancel();
								timer = new Timer();
								i = 60;
								task = new TimerTask() {
									public void run() {
										// Ticks run on the timer's own thread, so they post to
										// handler instead of touching the label directly.
										Message message = new Message();
										message.what = 4;
										handler.sendMessage(message);
									}
								};
								// The first tick comes after one second and then one every second;
								// after 60 ticks i reaches 0 and the handler cancels both.
								timer.schedule(task, 1000, 1000);
								break;

							case WANCHENG:
								finish();
								break;
							}
						} else if ("10024".equals(responseCode)) {
							SharedPreferencesUtils.saveBoolean(context,
									"isLogin", false);
							Toast.makeText(context, "登录时间过长，请重新登录", Toast.LENGTH_SHORT)
									.show();
							// Here an expired session only clears isLogin and closes this screen;
							// no login screen is opened.
							finish();
						} else {
							Toast.makeText(context,
									jsonObject.optString("responseMsg"), 0)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
	};
	private Timer timer;
	private TimerTask task;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks so no more messages are posted after the screen is gone.
		if (timer != null) timer.cancel();
	}
}
