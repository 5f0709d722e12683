/*
 * Shows one car passed in through the Intent and lets the user change its brand, series or model,
 * make it the default car, delete it, or open its maintenance and report screens. Tapping a brand,
 * series or model row opens a shared confirm popup. Confirming starts the matching picker with
 * request code 1, 2 or 3, and onActivityResult copies the picked values back, refreshes the labels
 * and posts an update. Every server call goes through connectNet with the one handler, whose what
 * code (1 default, 2 delete, 3 update) decides what follows a 00000 response. The selectcar field
 * carries which row was tapped from the row click to the confirm click.
 */
package com.selvivo.qszj.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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

public class AlterCar extends BaseActivity {

	/**
	 * 标题栏控件 用于标题显示
	 */
	private TextView tv_title, tv_title_second;
	/**
	 * 标题栏布局
	 */
	private RelativeLayout rl_title_fanhui;
	private TextView tvaltercarpinpai, tvaltercarchexin, tvaltercarchexing;
	private LinearLayout llaltercarpinpai, llaltercarchexi, llaltercarchexing;
	private Button btnaltercarbaoyang, btnaltercarchejiang, btnaltercarmoren, btnaltercardelete;
	private int width;
	/**
	 * popupWindow is rebuilt from popw_delect_car on each delete tap, while popupWindow1 is built
	 * once in initialize and reused for all three edit rows.
	 */
	private PopupWindow popupWindow, popupWindow1;
	private LayoutInflater inflater;
	/**
	 * 取消、确定
	 */
	private TextView tv_popw_alter_car_quxiao, tv_popw_alter_car_quding;

	/**
	 * These start from the Intent extras set by the garage list, and picker results overwrite
	 * them. Each update request sends whatever values they hold at that moment.
	 */
	private String carId, pinpai, chexi, chexing, pinpaiId, chexiId, chexingId, isdefault;
	/**
	 * Holds "pinpai", "chexi" or "chexing" from the last row tap so the confirm click knows which
	 * picker to start; it stays null until a row is tapped.
	 */
	private String selectcar;
	/**
	 * Receives the outcome of every request: what 0 means the call failed, and any other what
	 * carries the response text in obj and names the request being answered.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The loading dialog is hidden first so it closes on every outcome, including failures
			// and parse errors.
			if (pbDialog != null && pbDialog.isShowing()) {
				pbDialog.hide();
			}
			if (msg.what == 0) {
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				String resulst = (String) msg.obj;
				// An empty body falls through with no toast and no action.
				if (!TextUtils.isEmpty(resulst)) {
					try {
						JSONObject jsonObject = new JSONObject(resulst);
						String responseCode = jsonObject.optString("responseCode", "");
						// Only 00000 counts as success; the what code then picks the follow-up.
						if ("00000".equals(responseCode)) {
							switch (msg.what) {
							case 1:
								finish();
								break;

							case 2:
								// Deleting the car that Globle holds as current clears those
								// shared fields, so Globle no longer names a removed car.
								if (carId.equals(Globle.carId)) {
									Globle.carId = "";
									Globle.pinpai = "";
									Globle.chexi = "";
									Globle.chexiId = "";
									Globle.chexing = "";
								}
								finish();
								break;
							case 3:
								// After editing the current car, the cached Globle names are
								// cleared rather than refreshed, and this screen stays open.
								if (carId.equals(Globle.carId)) {
									Globle.carId = "";
									Globle.pinpai = "";
									Globle.chexi = "";
									Globle.chexiId = "";
									Globle.chexing = "";
								}
								Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
							}

						} else if ("10024".equals(responseCode)) {
							// Code 10024 marks the stored login as invalid and opens the login
							// screen; this activity is not finished, so it remains underneath.
							SharedPreferencesUtils.saveBoolean(context, "isLogin", false);
							Toast.makeText(context, "登录时间过长，请重新登录", Toast.LENGTH_SHORT).show();

							startActivity(new Intent(context, LoginActivity.class));

						} else {
							// Any other code shows the server's own responseMsg text.
							Toast.makeText(context, jsonObject.optString("responseMsg"), Toast.LENGTH_SHORT).show();

						}
					} catch (JSONException e) {
						// Malformed JSON is only logged, and the user sees nothing.
						e.printStackTrace();

					}
				}
			}
		};
	};

	/**
	 * Left empty because all car data arrives through the Intent, so nothing is fetched at start.
	 */
	@Override
	public void initDate() {

	}

	@Override
	public void initView() {
		// setContentView must come before initialize, or its findViewById calls would return null.
		setContentView(R.layout.activity_alter_car);

		initialize();

		myDialog(context);

	}

	@Override
	public void setTitle() {
		// tv_title_second is hidden with GONE in initialize, so its text does not appear.
		tv_title.setText("车型信息");
		tv_title_second.setText("去保养");
	}

	private void initialize() {
		// 取到传过来的值
		carId = getIntent().getStringExtra("carId");
		pinpai = getIntent().getStringExtra("pinpai");
		chexi = getIntent().getStringExtra("chexi");
		chexing = getIntent().getStringExtra("chexing");
		// chexiId is kept because the series and model pickers are both started with it.
		chexiId = getIntent().getStringExtra("chexiId");
		// isdefault is expected as "y" or "n". Any other value, including null, leaves the default
		// button as the layout defines it.
		isdefault = getIntent().getStringExtra("isdefault");

		// 标题
		rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_second = (TextView) findViewById(R.id.tv_title_second);
		rl_title_fanhui.setOnClickListener(this);
		tv_title_second.setVisibility(View.GONE);
		// 初始化UI
		tvaltercarpinpai = (TextView) findViewById(R.id.tv_alter_car_pinpai);
		llaltercarpinpai = (LinearLayout) findViewById(R.id.ll_alter_car_pinpai);

		tvaltercarchexin = (TextView) findViewById(R.id.tv_alter_car_chexin);
		tvaltercarchexing = (TextView) findViewById(R.id.tv_alter_car_chexing);

		llaltercarchexi = (LinearLayout) findViewById(R.id.ll_alter_car_chexi);
		llaltercarchexing = (LinearLayout) findViewById(R.id.ll_alter_car_chexing);

		btnaltercarbaoyang = (Button) findViewById(R.id.btn_alter_car_baoyang);
		btnaltercarchejiang = (Button) findViewById(R.id.btn_alter_car_chejiang);
		btnaltercarmoren = (Button) findViewById(R.id.btn_alter_car_moren);
		btnaltercardelete = (Button) findViewById(R.id.btn_alter_car_delete);

		tvaltercarpinpai.setText(pinpai);
		tvaltercarchexin.setText(chexi);
		tvaltercarchexing.setText(chexing);

		llaltercarpinpai.setOnClickListener(this);
		llaltercarchexi.setOnClickListener(this);
		llaltercarchexing.setOnClickListener(this);

		btnaltercarbaoyang.setOnClickListener(this);
		btnaltercarchejiang.setOnClickListener(this);
		btnaltercarmoren.setOnClickListener(this);
		btnaltercardelete.setOnClickListener(this);

		// A default car shows the default icon and disables the button, so it cannot be set as
		// default again.
		if ("y".equals(isdefault)) {
			Drawable drawable = getResources().getDrawable(R.mipmap.alter_car_moren);
			/// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			btnaltercarmoren.setCompoundDrawables(null, drawable, null, null);
			btnaltercarmoren.setText("默认车辆");
			btnaltercarmoren.setClickable(false);
		}
		// A non-default car keeps the button clickable, and tapping it sends the set-default
		// request.
		if ("n".equals(isdefault)) {
			Drawable drawable = getResources().getDrawable(R.mipmap.alert_car_no_default);
			/// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			btnaltercarmoren.setCompoundDrawables(null, drawable, null, null);
			btnaltercarmoren.setClickable(true);
		}

		// 加载popupwindow显示的布局，进行宽高格式设置
		inflater = LayoutInflater.from(context);
		// The edit confirm popup is inflated once, and its buttons route to onClick, so one popup
		// serves all three rows, with selectcar telling them apart.
		View v = inflater.inflate(R.layout.popw_alter_car, null);
		tv_popw_alter_car_quxiao = (TextView) v.findViewById(R.id.tv_popw_alter_car_quxiao);
		tv_popw_alter_car_quding = (TextView) v.findViewById(R.id.tv_popw_alter_car_quding);

		tv_popw_alter_car_quding.setOnClickListener(this);
		tv_popw_alter_car_quxiao.setOnClickListener(this);

		// 设置window的宽高
		popupWindow1 = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置window可触
		popupWindow1.setTouchable(true);
		// 设置window关闭监听
		popupWindow1.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Runs on every dismissal of the edit popup, after setActivityBackground was
				// called when it was shown.
				closePopupWindow(popupWindow1);
			}
		});
	}

	@Override
	public void onClick(View view) {
		// One handler serves the title bar, the rows and buttons, and the buttons inside both
		// popups, which also register this activity as their listener.
		switch (view.getId()) {
		case R.id.rl_title_fanhui:
			finish();
			break;
		case R.id.tv_title_second:
			finish();
			break;
		case R.id.ll_alter_car_pinpai:
			// Each row only records its kind and opens the confirm popup; the picker starts only
			// after confirm.
			selectcar = "pinpai";
			popupWindow1.showAtLocation(view, Gravity.CENTER, 0, 0);
			setActivityBackground();
			break;
		case R.id.ll_alter_car_chexi:
			selectcar = "chexi";
			popupWindow1.showAtLocation(view, Gravity.CENTER, 0, 0);
			setActivityBackground();
			break;
		case R.id.ll_alter_car_chexing:
			selectcar = "chexing";
			popupWindow1.showAtLocation(view, Gravity.CENTER, 0, 0);
			setActivityBackground();
			break;
		case R.id.btn_alter_car_baoyang:
			Intent it = new Intent(context, YangHuJiLu.class);
			it.putExtra("carId", carId);
			// The name joins brand, series and model with two spaces; brand A, series B, model C
			// gives "A  B  C".
			it.putExtra("carName", (pinpai + "  " + chexi + "  " + chexing));
			startActivity(it);
			break;
		case R.id.btn_alter_car_chejiang:
			Intent it1 = new Intent(context, CarReport.class);
			it1.putExtra("carId", carId);
			it1.putExtra("carName", (pinpai + "  " + chexi + "  " + chexing));
			startActivity(it1);
			break;
		case R.id.btn_alter_car_moren:
			// 点击设置默认车辆
			map = new HashMap<String, String>();
			map.put("channel", "ac");
			map.put("username", SharedPreferencesUtils.getString(context, "username", ""));
			map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
			map.put("id", carId);
			map.put("isdefault", "y");
			connectNet(1, handler, Globle.baseUrl + "carowner/updateCar.shtml", map);
			break;
		case R.id.btn_alter_car_delete:
			// 点击删除车辆
			View v = inflater.inflate(R.layout.popw_delect_car, null);
			TextView tv_popw_delect_car_quxiao = (TextView) v.findViewById(R.id.tv_popw_delect_car_quxiao);
			TextView tv_popw_delect_car_quding = (TextView) v.findViewById(R.id.tv_popw_delect_car_quding);
			tv_popw_delect_car_quxiao.setOnClickListener(this);
			tv_popw_delect_car_quding.setOnClickListener(this);

			// 设置window的宽高
			popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// 设置window可触
			popupWindow.setTouchable(true);
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			setActivityBackground();
			// 设置window关闭监听
			popupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					closePopupWindow(popupWindow);
				}
			});

			break;

		case R.id.tv_popw_alter_car_quxiao:
			popupWindow1.dismiss();
			break;
		case R.id.tv_popw_alter_car_quding:
			popupWindow1.dismiss();
			// Each picker gets its own request code (1 brand, 2 series, 3 model), which
			// onActivityResult uses to know which fields came back.
			if ("pinpai".equals(selectcar)) {
				startActivityForResult(new Intent(context, SelectDetailCar.class), 1);
			} else if ("chexi".equals(selectcar)) {
				Intent in = new Intent(context, SelectDetailCarXiByChexiId.class);
				// The series picker and the model picker both receive the current chexiId.
				in.putExtra("chexiId", chexiId);
				startActivityForResult(in, 2);
			} else if ("chexing".equals(selectcar)) {
				Intent in = new Intent(context, SelectDetailCarXingByPid.class);
				in.putExtra("chexiId", chexiId);
				startActivityForResult(in, 3);
			}
			break;
		case R.id.tv_popw_delect_car_quxiao:
			popupWindow.dismiss();
			break;
		case R.id.tv_popw_delect_car_quding:
			// 点击确认删除车辆
			popupWindow.dismiss();
			map = new HashMap<String, String>();
			map.put("channel", "ac");
			map.put("username", SharedPreferencesUtils.getString(context, "username", ""));
			map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
			map.put("id", carId);
			connectNet(2, handler, Globle.baseUrl + "carowner/deleteMyCar.shtml", map);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker that ends without a result hands back no data.
		if (data == null) {
			return;
		}
		if (requestCode == 1) {
			// A brand result replaces every field, since a new brand brings its own series and
			// model. An empty brand is treated as no choice, and nothing is sent.
			if (!TextUtils.isEmpty(data.getStringExtra("pinpai"))) {
				pinpai = data.getStringExtra("pinpai");
				pinpaiId = data.getStringExtra("pinpaiId");
				chexi = data.getStringExtra("chexi");
				chexiId = data.getStringExtra("chexiId");
				chexing = data.getStringExtra("chexing");
				chexingId = data.getStringExtra("chexingId");
				tvaltercarpinpai.setText(pinpai);
				tvaltercarchexin.setText(chexi);
				tvaltercarchexing.setText(chexing);
				// 进行网络提交
				map = new HashMap<String, String>();
				map.put("channel", "ac");
				map.put("username", SharedPreferencesUtils.getString(context, "username", ""));
				map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
				map.put("carBrand", pinpai);
				map.put("carSeries", chexi);
				map.put("carModel", chexing);
				map.put("modelId", chexiId);
				map.put("id", carId);
				// Code 3 keeps the screen open on success and shows the success toast.
				connectNet(3, handler, Globle.baseUrl + "carowner/updateCar.shtml", map);
			}
		}
		if (requestCode == 2) {
			// A series result keeps the brand and replaces the series and model.
			if (!TextUtils.isEmpty(data.getStringExtra("chexi"))) {
				chexi = data.getStringExtra("chexi");
				chexiId = data.getStringExtra("chexiId");
				chexing = data.getStringExtra("chexing");
				chexingId = data.getStringExtra("chexingId");
				tvaltercarchexin.setText(chexi);
				tvaltercarchexing.setText(chexing);
				// 进行网络提交
				map = new HashMap<String, String>();
				map.put("channel", "ac");
				map.put("username", SharedPreferencesUtils.getString(context, "username", ""));
				map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
				map.put("carBrand", pinpai);
				map.put("carSeries", chexi);
				map.put("carModel", chexing);
				map.put("modelId", chexiId);
				map.put("id", carId);
				connectNet(3, handler, Globle.baseUrl + "carowner/updateCar.shtml", map);
			}
		}
		if (requestCode == 3) {
			// A model result changes only the model; brand and series are sent again unchanged.
			if (!TextUtils.isEmpty(data.getStringExtra("chexing"))) {
				chexing = data.getStringExtra("chexing");
				chexingId = data.getStringExtra("chexingId");
				tvaltercarchexing.setText(chexing);
				// 进行网络提交
				map = new HashMap<String, String>();
				map.put("channel", "ac");
				map.put("username", SharedPreferencesUtils.getString(context, "username", ""));
				map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
				map.put("carBrand", pinpai);
				map.put("carSeries", chexi);
				map.put("carModel", chexing);
				map.put("modelId", chexiId);
				map.put("id", carId);
				connectNet(3, handler, Globle.baseUrl + "carowner/updateCar.shtml", map);
			}
		}
	}

}
