/*
 * Account tab that shows one of three panels depending on login and profile state, and routes row
 * taps to account screens. initView binds every clickable view to this fragment's onClick and
 * creates the loading dialog. On each onResume, the stored isLogin flag decides what happens. If
 * the flag is false, the not-logged-in panel is shown. If it is true, username and token are
 * posted to user/getUserBaseInfo.shtml with request code 1, and the handler parses the reply to
 * pick the complete or incomplete profile panel. Taps made while logged out open LoginActivity for
 * a result, and onActivityResult reopens the tapped screen once the flag reads true.
 */
package com.selvivo.qszj.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.activity.AddrManager;
import com.selvivo.qszj.activity.CarPort;
import com.selvivo.qszj.activity.ChangePhone;
import com.selvivo.qszj.activity.ChangePsw;
import com.selvivo.qszj.activity.DingDan;
import com.selvivo.qszj.activity.LoginActivity;
import com.selvivo.qszj.activity.MineInfo;
import com.selvivo.qszj.activity.MineYouhuijuan;
import com.selvivo.qszj.activity.MineYuE;
import com.selvivo.qszj.activity.Setting;
import com.selvivo.qszj.activity.SystemNotification;
import com.selvivo.qszj.base.BaseFragment;
import com.selvivo.qszj.bean.User;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.GsonUtils;
import com.selvivo.qszj.utils.SharedPreferencesUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MineFragment extends BaseFragment {

	/**
	 * Set from getActivity in initView and used by every later callback, so nothing here may run
	 * before onCreateView.
	 */
	private Context context;
	private ImageView tvminexitongxiaoxi;
	private ImageView ivmineshezhi;
	private TextView tvminelogin;
	/**
	 * llminenologin, llminenoinfo and llmineinfo are alternative panels; each code path sets one
	 * VISIBLE and the other two GONE.
	 */
	private LinearLayout llminenologin;
	private LinearLayout llminenoinfo;
	/**
	 * Shows the mobile number inside the incomplete-profile panel.
	 */
	private TextView minenoinfophone;
	private LinearLayout llmineinfo;
	private TextView tvminename;
	private TextView tvminephone;
	private TextView tvminedate;
	private TextView tvminesex;
	private LinearLayout llminecheku;
	private LinearLayout llmineyouhuijuan;
	private LinearLayout llminedizhi;
	private LinearLayout llminechangephone;
	private LinearLayout llminechangemima;
	private LinearLayout ll_mine_yue;
	private LinearLayout ll_mine_dingdan;
	private TextView tv_mine_email;

	@Override
	public View initView() {
		context = getActivity();
		// Inflated without a parent, so this call does not apply the root layout params from the
		// XML.
		View v = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.fragment_mine, null);

		tvminexitongxiaoxi = (ImageView) v
				.findViewById(R.id.tv_mine_xitongxiaoxi);
		tvminexitongxiaoxi.setOnClickListener(this);

		ivmineshezhi = (ImageView) v.findViewById(R.id.iv_mine_shezhi);
		ivmineshezhi.setOnClickListener(this);

		tvminelogin = (TextView) v.findViewById(R.id.tv_mine_login);
		tvminelogin.setOnClickListener(this);

		llminenologin = (LinearLayout) v.findViewById(R.id.ll_mine_no_login);

		minenoinfophone = (TextView) v.findViewById(R.id.mine_no_info_phone);

		llminenoinfo = (LinearLayout) v.findViewById(R.id.ll_mine_no_info);
		llminenoinfo.setOnClickListener(this);

		tvminename = (TextView) v.findViewById(R.id.tv_mine_name);
		tvminephone = (TextView) v.findViewById(R.id.tv_mine_phone);
		tvminedate = (TextView) v.findViewById(R.id.tv_mine_date);
		tvminesex = (TextView) v.findViewById(R.id.tv_mine_sex);
		llmineinfo = (LinearLayout) v.findViewById(R.id.ll_mine_info);
		llmineinfo.setOnClickListener(this);

		llminecheku = (LinearLayout) v.findViewById(R.id.ll_mine_cheku);
		llminecheku.setOnClickListener(this);

		llmineyouhuijuan = (LinearLayout) v
				.findViewById(R.id.ll_mine_youhuijuan);
		llmineyouhuijuan.setOnClickListener(this);

		llminedizhi = (LinearLayout) v.findViewById(R.id.ll_mine_dizhi);
		llminedizhi.setOnClickListener(this);

		llminechangephone = (LinearLayout) v
				.findViewById(R.id.ll_mine_change_phone);
		llminechangephone.setOnClickListener(this);

		llminechangemima = (LinearLayout) v
				.findViewById(R.id.ll_mine_change_mima);
		llminechangemima.setOnClickListener(this);

		ll_mine_yue = (LinearLayout) v.findViewById(R.id.ll_mine_yue);
		ll_mine_dingdan = (LinearLayout) v.findViewById(R.id.ll_mine_dingdan);
		ll_mine_dingdan.setOnClickListener(this);
		ll_mine_yue.setOnClickListener(this);
		// The email text has no click listener; only the handler fills it.
		tv_mine_email = (TextView) v.findViewById(R.id.tv_mine_email);

		// Creates pbDialog, which the handler hides before it handles each reply.
		myDialog(context);
		return v;
	}

	@Override
	public void setTitle() {

	}

	@Override
	public void initDate() {

	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the fragment. The background thread from connectNet reaches the views only through
	 * messages posted here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hidden on every message, failures included, before any early return.
			if (pbDialog != null && pbDialog.isShowing())
				pbDialog.hide();
			// what 0 is handled as a network failure; any other what carries a JSON reply string
			// in obj.
			if (msg.what == 0) {
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				String resulst = (String) msg.obj;
				// A null or empty body returns silently, with no toast and no panel change.
				if (TextUtils.isEmpty(resulst))
					return;
				try {
					User user;
					JSONObject jsonObject = new JSONObject(resulst);
					// A missing responseCode becomes "", which fails both comparisons below and
					// leads to the responseMsg toast.
					String responseCode = jsonObject.optString("responseCode",
							"");
					if ("00000".equals(responseCode)) {
						// Only request code 1, sent by onResume, has a case; other codes with
						// "00000" change nothing.
						switch (msg.what) {
						case 1:
							user = GsonUtils.json2Bean(resulst, User.class);
							// Any one of the four fields being empty selects the incomplete panel.
							// For example, a reply with mobile set but birthday empty shows
							// llminenoinfo with that mobile and skips Globle.saveUser.
							if (TextUtils.isEmpty(user.email)
									|| TextUtils.isEmpty(user.birthday)
									|| TextUtils.isEmpty(user.trueName)
									|| TextUtils.isEmpty(user.sex)) {
								llmineinfo.setVisibility(View.GONE);
								llminenoinfo.setVisibility(View.VISIBLE);
								llminenologin.setVisibility(View.GONE);
								minenoinfophone.setText(user.mobile);
								break;
							}
							llmineinfo.setVisibility(View.VISIBLE);
							llminenoinfo.setVisibility(View.GONE);
							llminenologin.setVisibility(View.GONE);
							// Reached only when all four fields are present, so only complete
							// profiles are stored.
							Globle.saveUser(user, context);
							tvminephone.setText(user.mobile);
							tvminename.setText(user.trueName);
							tvminephone.setText(user.mobile);
							tvminedate.setText(user.birthday);
							tv_mine_email.setText(user.email);
							// A sex value other than "m" or "f" leaves tvminesex with its previous
							// text.
							if ("m".equals(user.sex)) {
								tvminesex.setText("男");
							} else if ("f".equals(user.sex)) {
								tvminesex.setText("女");
							}
							break;
						default:
							break;
						}
					} else if ("10024".equals(responseCode)) {
						// Clearing the flag makes the next onResume show the not-logged-in panel
						// and makes later taps go to LoginActivity.
						SharedPreferencesUtils.saveBoolean(context, "isLogin", false);
						Toast.makeText(context, "登录时间过长，请重新登录",
								Toast.LENGTH_SHORT).show();
						startActivity(new Intent(context, LoginActivity.class));
					} else {
						Toast.makeText(context,
								jsonObject.optString("responseMsg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Malformed JSON gets the network failure toast, and the views stay as they were.
					e.printStackTrace();
					Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the profile is fetched again after returning from MineInfo or
		// LoginActivity.
		if (SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("channel", "ac");
			// A missing username or token is sent as an empty string, not left out.
			map.put("username", SharedPreferencesUtils.getString(context, "username", ""));
			map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
			connectNet(context, 1, handler, Globle.baseUrl
					+ "user/getUserBaseInfo.shtml", map);
		} else {// 未登录
			// Logged out: only the login prompt panel is shown, and no request is made.
			llminenologin.setVisibility(View.VISIBLE);
			llmineinfo.setVisibility(View.GONE);
			llminenoinfo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Most rows follow one pattern. When isLogin is true, the target opens directly. Otherwise
		// LoginActivity starts for a result with a row-specific request code, and onActivityResult
		// maps that code back to the same target. The codes 1 to 9 must stay matched between the
		// two methods.
		switch (v.getId()) {
		case R.id.tv_mine_xitongxiaoxi:
			if (SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
				startActivity(new Intent(context, SystemNotification.class));
			} else {
				startActivityForResult(
						new Intent(context, LoginActivity.class), 1);
			}
			break;
		case R.id.iv_mine_shezhi:
			if (SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
				startActivity(new Intent(context, Setting.class));
			} else {
				startActivityForResult(
						new Intent(context, LoginActivity.class), 2);
			}
			break;
		case R.id.tv_mine_login:
			// Started without a result, so a login from here is followed by onResume's refetch
			// rather than by onActivityResult.
			startActivity(new Intent(context, LoginActivity.class));
			break;
		case R.id.ll_mine_no_info:
			// MineInfo opens without checking isLogin, for both profile panels.
			startActivity(new Intent(context, MineInfo.class));
			break;
		case R.id.ll_mine_info:
			startActivity(new Intent(context, MineInfo.class));
			break;
		case R.id.ll_mine_yue:
			if (SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
				startActivity(new Intent(context, MineYuE.class));
			} else {
				startActivityForResult(
						new Intent(context, LoginActivity.class), 4);
			}
			break;
		case R.id.ll_mine_dingdan:
			if (SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
				startActivity(new Intent(context, DingDan.class));
			} else {
				startActivityForResult(
						new Intent(context, LoginActivity.class), 3);
			}
			break;
		case R.id.ll_mine_cheku:
			if (SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
				startActivity(new Intent(context, CarPort.class));
			} else {
				startActivityForResult(
						new Intent(context, LoginActivity.class), 5);
			}
			break;
		case R.id.ll_mine_youhuijuan:
			if (SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
				Intent it = new Intent(context, MineYouhuijuan.class);
				// The same "from" extra is set when onActivityResult reopens this screen after
				// login.
				it.putExtra("from", "Mine");
				startActivity(it);
			} else {
				startActivityForResult(
						new Intent(context, LoginActivity.class), 6);
			}
			break;
		case R.id.ll_mine_dizhi:
			if (SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
				startActivity(new Intent(context, AddrManager.class));
			} else {
				startActivityForResult(
						new Intent(context, LoginActivity.class), 7);
			}
			break;
		case R.id.ll_mine_change_phone:
			if (SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
				startActivity(new Intent(context, ChangePhone.class));
			} else {
				startActivityForResult(
						new Intent(context, LoginActivity.class), 8);
			}
			break;
		case R.id.ll_mine_change_mima:
			if (SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
				startActivity(new Intent(context, ChangePsw.class));
			} else {
				startActivityForResult(
						new Intent(context, LoginActivity.class), 9);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a webpage share message and sends it through IWXAPI with flag as the scene; when the
	 * client app is not installed, only a toast is shown.
	 */
	private void share2weixin(int flag) {
		String PAY_APP_ID = "YOUR_WECHAT_APP_ID";
		IWXAPI api = WXAPIFactory.createWXAPI(context, PAY_APP_ID);
		// The app id is registered before isWXAppInstalled and sendReq are called.
		api.registerApp(PAY_APP_ID);
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://baidu.com";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "title";
			msg.description = getResources().getString(R.string.app_name);
			// The login_logo bitmap becomes the thumbnail, and the app_name string the
			// description.
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.mipmap.login_logo);
			msg.setThumbImage(thumb);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds gives each request its own transaction string.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = flag;
			api.sendReq(req);
		}
	}

	/**
	 * resultCode and data are ignored, and the target opens only if isLogin reads true when login
	 * returns. A cancelled login therefore opens nothing, and request codes outside 1 to 9 change
	 * nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
				startActivity(new Intent(context, SystemNotification.class));
			}
		} else if (requestCode == 2) {
			if (SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
				startActivity(new Intent(context, Setting.class));
			}
		} else if (requestCode == 3) {
			if (SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
				startActivity(new Intent(context, DingDan.class));
			}
		} else if (requestCode == 4) {
			if (SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
				startActivity(new Intent(context, MineYuE.class));
			}
		} else if (requestCode == 5) {
			if (SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
				startActivity(new Intent(context, CarPort.class));
			}
		} else if (requestCode == 6) {
			if (SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
				Intent it = new Intent(context, MineYouhuijuan.class);
				it.putExtra("from", "Mine");
				startActivity(it);
			}
		} else if (requestCode == 7) {
			if (SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
				startActivity(new Intent(context, AddrManager.class));
			}
		} else if (requestCode == 8) {
			if (SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
				startActivity(new Intent(context, ChangePhone.class));
			}
		} else if (requestCode == 9) {
			if (SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
				startActivity(new Intent(context, ChangePsw.class));
			}
		}
	}
}
