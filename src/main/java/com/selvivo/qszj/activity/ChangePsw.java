/*
 * Changes the account password: the user enters the old password and the new one twice, and the
 * title button submits them. Both new-password fields pass every edit through stringFilter and put
 * back the filtered text, so only filtered characters stay in them. onClick checks the inputs in a
 * fixed order and stops at the first failure with a toast; if all pass it posts to the server with
 * request code 1. handler closes the screen when that reply succeeds and otherwise shows the
 * error.
 */
package com.selvivo.qszj.activity;

import android.content.Intent;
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
import com.selvivo.qszj.utils.SharedPreferencesUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePsw extends BaseActivity {

	private RelativeLayout rl_title_fanhui;
	private TextView tv_title;
	private TextView tv_title_second;
	
	
	private EditText etchangepswoldpsw;
	private EditText etchangepswnewpsw1;
	private EditText etchangepswnewpsw2;
	
	
	
	/**
	 * what 0 is a failed request; what 1 with response code "00000" means the password changed and
	 * the screen closes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (pbDialog != null && pbDialog.isShowing())
				pbDialog.hide();
			if (msg.what == 0) {
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				String resulst = (String) msg.obj;
				if (!TextUtils.isEmpty(resulst)) {
					try {
						JSONObject jsonObject = new JSONObject(resulst);
						String responseCode = jsonObject.optString("responseCode", "");
						if ("00000".equals(responseCode)) {
							switch (msg.what) {
							case 1:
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
							Toast.makeText(context, jsonObject.optString("responseMsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Unlike the other paths, a reply that cannot be parsed also shows the
						// network error toast.
						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.activity_change_psw);
		initialize();
		myDialog(context);
	}

	@Override
	public void setTitle() {
		tv_title.setText("修改密码");
		// The second title button reads "完成" and submits the form.
		tv_title_second.setText("完成");
	}

	private void initialize() {
		rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_second = (TextView) findViewById(R.id.tv_title_second);
		
		rl_title_fanhui.setOnClickListener(this);
		tv_title_second.setOnClickListener(this);
		
		etchangepswoldpsw = (EditText) findViewById(R.id.et_change_psw_old_psw);
		etchangepswnewpsw1 = (EditText) findViewById(R.id.et_change_psw_new_psw1);
		// When filtering changes the text, setText writes it back and fires this watcher again;
		// the second pass finds nothing to change, which ends the loop. The cursor is then moved
		// to the end of the text.
		etchangepswnewpsw1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String editable = etchangepswnewpsw1.getText().toString();
				String str = stringFilter(editable.toString());  
		        if(!editable.equals(str)){  
		        	etchangepswnewpsw1.setText(str);  
		            //设置新的光标所在位置   
		        	etchangepswnewpsw1.setSelection(str.length());
		        } 
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		etchangepswnewpsw2 = (EditText) findViewById(R.id.et_change_psw_new_psw2);
		// Same filtering for the confirm field, so both fields hold only filtered characters
		// before they are compared.
		etchangepswnewpsw2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String editable = etchangepswnewpsw2.getText().toString();
				String str = stringFilter(editable.toString());  
		        if(!editable.equals(str)){  
		        	etchangepswnewpsw2.setText(str);  
		            //设置新的光标所在位置   
		        	etchangepswnewpsw2.setSelection(str.length());
		        } 
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_title_fanhui:
			finish();
			break;
		case R.id.tv_title_second:
			//完成
			String oldPsw = etchangepswoldpsw.getText().toString().trim();
			String newPsw1 = etchangepswnewpsw1.getText().toString().trim();
			String newPsw2 = etchangepswnewpsw2.getText().toString().trim();
			
			// The old password is only checked for being empty; the length and format rules apply
			// to the new one.
			if (TextUtils.isEmpty(oldPsw)) {
				Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(newPsw1)||TextUtils.isEmpty(newPsw2)) {
				Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// Equality is checked before length, so "abc123" against "abc124" gets the mismatch
			// message.
			if (!newPsw1.equals(newPsw2)) {
				Toast.makeText(context, "两个密码不一样", Toast.LENGTH_SHORT).show();
				break;
			}
			// The new password must have 6 to 16 characters: "abc12" fails, "abc123" passes this
			// check.
			if (newPsw1.length()<6||newPsw1.length()>16) {
				Toast.makeText(context, "密码长度不对", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!isPswType(newPsw1)) {
				Toast.makeText(context, "密码格式不正确", Toast.LENGTH_SHORT).show();
				break;
			}
			// The server gets the stored username and token with the old, new and repeated
			// passwords; the reply returns as request code 1.
			map = new HashMap<String, String>();
			map.put("channel", "ac");
			map.put("username", SharedPreferencesUtils.getString(context, "username", ""));
			map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
			map.put("oldpassword", oldPsw);
			map.put("newpassword",newPsw1);
			map.put("verifypassword", newPsw2);
			connectNet(1, handler,Globle.baseUrl + "user/modifyPassword.shtml",map);
			break;
		default:
			break;
		}
		
	}

}
