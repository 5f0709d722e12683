/*
 * Lets a logged-in user move the account to a new phone number in two steps: request a
 * verification code for the number, then submit the number, the code and the password. Both
 * requests go out through connectNet with a request code, and handler reacts by code: 1 starts a
 * 60-second countdown on the code button, 2 closes the screen. The countdown runs on a Timer
 * thread that posts what 4 messages back to the same handler, and the shared counter i holds the
 * seconds left. onDestroy cancels the timer so no ticks arrive once the screen is gone.
 */
package com.selvivo.qszj.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhone extends BaseActivity {

	private RelativeLayout rl_title_fanhui;
	private TextView tv_title;
	private TextView tv_title_second;
	private EditText etchangephonephone;
	private EditText etchanggephoneyanzhengma;
	private TextView tvchangephonehuoquyanzhengma;
	private EditText etchangephonemima;
	
	/**
	 * A new timer and task are made each time a code is sent, so the previous pair is replaced.
	 */
	private Timer timer;
	private TimerTask task;
	/**
	 * Seconds left on the code button; it is reset to 60 both when the button is tapped and when
	 * the code is sent.
	 */
	private int i = 60;
	private String phone;
	
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// This runs for countdown ticks too, so each tick also hides the dialog if it is
			// showing.
			if (pbDialog != null && pbDialog.isShowing())
				pbDialog.hide();
			if (msg.what == 0) {
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			} else if(msg.what == 4){
				//自动调用倒计时
				i--;
				tvchangephonehuoquyanzhengma.setText(i+"秒");
				if (i==0) {
					// Stops further ticks and the timer's thread once the count reaches 0.
					task.cancel();
					timer.cancel();
					tvchangephonehuoquyanzhengma.setClickable(true);
					tvchangephonehuoquyanzhengma.setText("获取验证码");
				}
			}else {
				String resulst = (String) msg.obj;
				if (!TextUtils.isEmpty(resulst)) {
					try {
						JSONObject jsonObject = new JSONObject(resulst);
						String responseCode = jsonObject.optString("responseCode", "");
						if ("00000".equals(responseCode)) {
							switch (msg.what) {
							case 1:
								//验证码倒计时
								tvchangephonehuoquyanzhengma.setText(i+"秒");
								tvchangephonehuoquyanzhengma.setClickable(false);
								// Any earlier timer is stopped first, so two timers never count
								// down i together.
								if (timer != null) timer.cancel();
								timer = new Timer();
								i = 60;
								task = new TimerTask() {
									public void run() {
										Message message = new Message();
										message.what = 4;
										handler.sendMessage(message);
									}
								};
								// The first tick comes after one second, then one each second
								// after that.
								timer.schedule(task,1000,1000);
								break;
								// Request code 2 is the phone change; on success the screen
								// closes.
								case 2: 
									finish();
									break;
							default:
								break;
							}
						}else if("10024".equals(responseCode)){
							//需要登录
							SharedPreferencesUtils.saveBoolean(context, "isLogin", false);
							Toast.makeText(context, "登录时间过长，请重新登录", Toast.LENGTH_SHORT).show();
							startActivity(new Intent(context, LoginActivity.class));
						}else {
							// Any other response code shows the server's responseMsg.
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
	 * Nothing is loaded when the screen opens.
	 */
	@Override
	public void initDate() {
		
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_change_phone);
		initialize();
		myDialog(context);
	}

	@Override
	public void setTitle() {
		tv_title.setText("更换手机");
		// The second title button is the save action handled in onClick.
		tv_title_second.setText("保存");
	}

	private void initialize() {
		rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_second = (TextView) findViewById(R.id.tv_title_second);
		
		rl_title_fanhui.setOnClickListener(this);
		tv_title_second.setOnClickListener(this);
		
		etchangephonephone = (EditText) findViewById(R.id.et_change_phone_phone);
		etchanggephoneyanzhengma = (EditText) findViewById(R.id.et_changge_phone_yanzhengma);
		tvchangephonehuoquyanzhengma = (TextView) findViewById(R.id.tv_change_phone_huoquyanzhengma);
		tvchangephonehuoquyanzhengma.setOnClickListener(this);
		etchangephonemima = (EditText) findViewById(R.id.et_change_phone_mima);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_title_fanhui:
			finish();
			break;
			
		case R.id.tv_change_phone_huoquyanzhengma:
			//获取验证码
			i = 60;
			phone = etchangephonephone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!isMobileNO(phone)) {
				Toast.makeText(context, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				break;
			}
			// The code request sends the number with an authType for changing the bound number;
			// request code 1 starts the countdown when the reply succeeds.
			map = new HashMap<String, String>();
			map.put("channel", "ac");
			map.put("mobile", phone);
			map.put("authType","change_binding_mobile_number");
			connectNet(1, handler,Globle.baseUrl + "sendAuthCodeToMobile.shtml",map);
			break;
		case R.id.tv_title_second:
			//保存
			phone = etchangephonephone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!isMobileNO(phone)) {
				Toast.makeText(context, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				break;
			}
			String yanzhengma = etchanggephoneyanzhengma.getText().toString().trim();
			if (TextUtils.isEmpty(yanzhengma)) {
				Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// The code must be exactly 6 characters, and the password must be 6 to 16 characters
			// and pass isPswType; a 5-character password such as "abc12" is refused.
			if (yanzhengma.length()!=6) {
				Toast.makeText(context, "验证码长度不对", Toast.LENGTH_SHORT).show();
				break;
			}
			String psw = etchangephonemima.getText().toString().trim();
			if (TextUtils.isEmpty(psw)) {
				Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (psw.length()<6||psw.length()>16) {
				Toast.makeText(context, "密码长度不对", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!isPswType(psw)) {
				Toast.makeText(context, "密码格式不正确", Toast.LENGTH_SHORT).show();
				break;
			}
			map = new HashMap<String, String>();
			map.put("channel", "ac");
			map.put("username", SharedPreferencesUtils.getString(context, "username", ""));
			map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
			map.put("mobile", phone);
			map.put("authCode", yanzhengma);
			map.put("password", psw);
			// The screen has only one password field, so the same value is sent as both password
			// and verifypassword.
			map.put("verifypassword",psw);
			connectNet(2,handler,Globle.baseUrl + "user/changeMobile.shtml",map);
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further what 4 messages from reaching the handler after the screen is destroyed.
		if (timer != null) timer.cancel();
	}

}
