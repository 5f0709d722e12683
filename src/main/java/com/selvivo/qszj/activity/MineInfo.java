/*
 * Shows and edits the signed-in user's profile (real name, sex, birthday, email), filling the
 * fields from Globle.currentUser when it is set. Sex and birthday are picked in popup windows
 * whose buttons send their clicks back into the same onClick switch, and the shared popupWindow
 * field holds whichever popup is open. The title-bar save action checks the fields, maps the sex
 * label to a one-letter code and posts the form with the stored username and token through
 * connectNet under request id 1. The handler then closes the screen on success, sends the user to
 * LoginActivity on the session-timeout code, or shows the server's message.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineInfo extends BaseActivity {
	private RelativeLayout rl_title_fanhui;
	private TextView tv_title,tv_title_second;
	private EditText etmineinfoname;
	private TextView tvmineinfosex;
	private TextView tvmineinforiqi;
	private EditText etmineinfoyouxiang;
	private String sex;
	private int width;
	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	private int mYear, mMonth, mDay;
	@Override
	public void initDate() {
	}

	@Override
	public void initView() {
		// The content view must be set before initialize looks up any view ids, or every
		// findViewById would return null.
		setContentView(R.layout.activity_mine_info);
		// Binds and prepares the views, including tv_title, which setTitle relies on.
		initialize();
		myDialog(context);
	}

	@Override
	public void setTitle() {
		// tv_title is only assigned in initialize, so this needs initView to have run first.
		tv_title.setText("个人资料");
		tv_title_second.setText("保存");
	}

	private void initialize() {
		rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_second=(TextView) findViewById(R.id.tv_title_second);
		rl_title_fanhui.setOnClickListener(this);
		tv_title_second.setOnClickListener(this);
		etmineinfoname = (EditText) findViewById(R.id.et_mine_info_name);
		tvmineinfosex = (TextView) findViewById(R.id.tv_mine_info_sex);
		tvmineinfosex.setOnClickListener(this);
		tvmineinforiqi = (TextView) findViewById(R.id.tv_mine_info_riqi);
		tvmineinforiqi.setOnClickListener(this);
		etmineinfoyouxiang = (EditText) findViewById(R.id.et_mine_info_youxiang);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Screen width in pixels, kept so the date popup can be sized to four fifths of it.
		width = metric.widthPixels;
		inflater = LayoutInflater.from(context);
		if(Globle.currentUser!=null){
			etmineinfoname.setText(Globle.currentUser.trueName);
			// Turns the stored code into a label: "m" gives "男" and "f" gives "女". Any other code
			// leaves the layout's default text, so saving is refused until a sex is picked.
			if("m".equals(Globle.currentUser.sex)){
				tvmineinfosex.setText("男");
			}else  if("f".equals(Globle.currentUser.sex)){
				tvmineinfosex.setText("女");
			}
			tvmineinforiqi.setText(Globle.currentUser.birthday);
			etmineinfoyouxiang.setText(Globle.currentUser.email);
		}
		
	}
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_title_fanhui:
			finish();
			break;
		case R.id.tv_title_second:
			String name = etmineinfoname.getText().toString().trim();
			// Saving needs the label to be exactly one of the two values that the popup buttons
			// write.
			sex = tvmineinfosex.getText().toString();
			if ("男".equals(sex) || "女".equals(sex)) {
			} else {
				Toast.makeText(context, "请选择性别", Toast.LENGTH_SHORT).show();
				return;
			}
			String date = tvmineinforiqi.getText().toString();
			
			final String email = etmineinfoyouxiang.getText().toString().trim();
			// The email format is checked before the emptiness check below, so an empty email is
			// handled by isEmail and may be reported as a format error.
			if(!isEmail(email)){
				Toast.makeText(context, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// sex cannot be empty at this point because of the label check above; the check still
			// guards name, date and email.
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(sex)
					&& !TextUtils.isEmpty(date) && !TextUtils.isEmpty(email)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("channel", "ac");
				map.put("username",
						SharedPreferencesUtils.getString(context, "username",""));
				map.put("token",
						SharedPreferencesUtils.getString(context, "token",""));
				map.put("trueName", name);
				map.put("nickname", "");
				// Labels are sent as codes: "男" becomes "m" and "女" becomes "f".
				if ("男".equals(sex)) {
					map.put("sex", "m");
				} else if ("女".equals(sex)) {
					map.put("sex", "f");
				} else {
					map.put("sex", "s");
				}
				map.put("email", email);
				map.put("birthday", date);
				// Request id 1 is the value the handler matches to close the screen once the save
				// succeeds.
				connectNet(1, handler,Globle.baseUrl+ "user/updateUserBaseInfo.shtml",
						map);
			} else {
				Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_mine_info_sex:
			// The current label is read so the popup can highlight the matching button; if no sex
			// is set, both buttons keep their layout backgrounds.
			sex = tvmineinfosex.getText().toString().trim();
			View v = inflater.inflate(R.layout.popw_sex, null);
			// 设置按钮的点击事件
			Button btn_nan = (Button) v.findViewById(R.id.btn_nan);
			// The buttons use this activity as their listener, so their clicks land in the btn_nan
			// and btn_nv cases below.
			btn_nan.setOnClickListener(this);
			Button btn_nv = (Button) v.findViewById(R.id.btn_nv);
			btn_nv.setOnClickListener(this);

			if ("男".equals(sex)) {
				btn_nan.setBackgroundResource(R.drawable.circle_green);
				btn_nv.setBackgroundResource(R.drawable.circle_grey);
			} else if ("女".equals(sex)) {
				btn_nan.setBackgroundResource(R.drawable.circle_grey);
				btn_nv.setBackgroundResource(R.drawable.circle_red);
			}
			// The popup spans the full width and is focusable, so it takes input until it is
			// dismissed.
			popupWindow = new PopupWindow(v, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			setActivityBackground();
			// Each time it closes, by a button or by touching outside, closePopupWindow is called,
			// pairing with the setActivityBackground call made when it opened.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					closePopupWindow(popupWindow);
				}
			});
			break;
		case R.id.btn_nan:
			// Dismisses whichever popup popupWindow currently holds, which is the sex popup when
			// this button is visible.
			popupWindow.dismiss();
			tvmineinfosex.setText("男");
			break;
		case R.id.btn_nv:
			popupWindow.dismiss();
			tvmineinfosex.setText("女");
			break;
		case R.id.tv_mine_info_riqi:
			View v1 = inflater.inflate(R.layout.popw_date, null);
			DatePicker datepicker = (DatePicker) v1.findViewById(R.id.datepicker);
			// 获取当前日期
			Calendar calendar = Calendar.getInstance();
			// The picker starts at today's date every time it opens, not at the birthday already
			// shown.
			mYear = calendar.get(Calendar.YEAR);
			mMonth = calendar.get(Calendar.MONTH);
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
			// The listener copies every change into the mYear, mMonth and mDay fields, because the
			// confirm button reads them after the picker is gone.
			datepicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					mYear = year;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
				}
			});
			Button popw_date_quding = (Button) v1.findViewById(R.id.popw_date_quding);
			Button popw_date_quxiao = (Button) v1.findViewById(R.id.popw_date_quxiao);
			popw_date_quxiao.setOnClickListener(this);
			popw_date_quding.setOnClickListener(this);
			// On a 1080-pixel-wide screen the popup is 1080*4/5 = 864 pixels wide.
			popupWindow = new PopupWindow(v1, width*4/5, LinearLayout.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			setActivityBackground();
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					closePopupWindow(popupWindow);
				}
			});
			break;
		// Cancelling only closes the popup, so the birthday text stays as it was.
		case R.id.popw_date_quxiao:
			popupWindow.dismiss();
			break;
		case R.id.popw_date_quding:
			popupWindow.dismiss();
			// Calendar months start at 0, hence the +1. There is no zero padding, so mMonth 2 and
			// mDay 5 give "<year>-3-5".
			tvmineinforiqi.setText(mYear + "-" + (mMonth + 1) + "-" + mDay);
			break;
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hides the progress dialog whatever the outcome, so it does not stay on screen after
			// a failure.
			if (pbDialog != null && pbDialog.isShowing()) {
				pbDialog.hide();
			}
			// what 0 means the request itself failed; any other value is the request id passed to
			// connectNet, with the response text in obj.
			if (msg.what == 0) {
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				String resulst = (String) msg.obj;
				if (!TextUtils.isEmpty(resulst)) {
					try {
						JSONObject jsonObject = new JSONObject(resulst);
						String responseCode = jsonObject.optString("responseCode", "");
						// 请求成功
						if ("00000".equals(responseCode)) {
							switch (msg.what) {
							case 1:
								// Request 1 is the profile save; on success the screen simply
								// closes.
								finish();
								break;

							default:
								break;
							}
						} 
						// 登录超时，需重新登录
						else if ("10024".equals(responseCode)) {
							// Clears the login flag before opening LoginActivity, so the app
							// treats the user as logged out.
							SharedPreferencesUtils.saveBoolean(context,"isLogin", false);
							Toast.makeText(context, "登录时间过长，请重新登录", Toast.LENGTH_SHORT).show();
							startActivity(new Intent(context,LoginActivity.class));
						} 
						else {
							Toast.makeText(context,jsonObject.optString("responseMsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	};

}
