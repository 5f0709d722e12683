/*
 * Hosts the main screen: a bottom bar of three tabs (home, appointment service, mine) that swap
 * fragments in the fl_home container. It also turns a pending push notification into the matching
 * detail screen. initView marks the guide as seen, binds the tab views, registers with the WeChat
 * SDK and shows the home fragment. onResume reads a push bundle left in Globle, parses its JSON
 * extra, starts one screen per message type and then clears the bundle. It also switches to the
 * service tab when Globle.isToFuwu is set. A double back-press within two seconds ends the
 * process.
 */
package com.selvivo.qszj.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.selvivo.qszj.R;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.fragment.MineFragment;
import com.selvivo.qszj.fragment.ShouYeFragment;
import com.selvivo.qszj.fragment.YuYueFuWuFragment;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.SharedPreferencesUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {
	
	private FrameLayout flhome;
	
	private ImageView ivhomehome;
	private TextView tvhomehome;
	private LinearLayout llhomehome;
	
	private ImageView ivhomeyuyuefuwu;
	private TextView tvhomeyuyuefuwu;
	private LinearLayout llhomeyuyuefuwu;
	
	private ImageView ivhomemine;
	private TextView tvhomemine;
	private LinearLayout llhomemine;
	
	private ShouYeFragment shouye;
	private YuYueFuWuFragment yuyue;
	private MineFragment mine;
	
	private IWXAPI api;
	private Bundle bundle;
	private Intent i;


	@Override
	public void initView() {
		setContentView(R.layout.activity_home);
		
		//将"isFirst"设置为false
		SharedPreferencesUtils.saveString(HomeActivity.this, "isFirst", "false");
		
		initialize();
		
		api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	public void initDate() {
	}
	
	@Override
	public void setTitle() {
		
	}
	
	@SuppressWarnings("deprecation")
	private void initialize() {
		flhome = (FrameLayout) findViewById(R.id.fl_home);
		
		ivhomehome = (ImageView) findViewById(R.id.iv_home_home);
		tvhomehome = (TextView) findViewById(R.id.tv_home_home);
		llhomehome = (LinearLayout) findViewById(R.id.ll_home_home);
		
		ivhomeyuyuefuwu = (ImageView) findViewById(R.id.iv_home_yuyuefuwu);
		tvhomeyuyuefuwu = (TextView) findViewById(R.id.tv_home_yuyuefuwu);
		llhomeyuyuefuwu = (LinearLayout) findViewById(R.id.ll_home_yuyuefuwu);
		
		ivhomemine = (ImageView) findViewById(R.id.iv_home_mine);
		tvhomemine = (TextView) findViewById(R.id.tv_home_mine);
		llhomemine = (LinearLayout) findViewById(R.id.ll_home_mine);
		
		llhomehome.setOnClickListener(this);
		llhomeyuyuefuwu.setOnClickListener(this);
		llhomemine.setOnClickListener(this);
		
		// Each of the three fragments is created once and reused by every tab switch. Switching
		// replaces the container content rather than stacking it, so returning to a tab reuses the
		// same fragment object.
		shouye = new ShouYeFragment();
		yuyue = new YuYueFuWuFragment();
		mine = new MineFragment();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.fl_home, shouye);
		ft.commit();
	}
	
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {
		// Each tab branch sets all three icons and all three label colors, so exactly one tab
		// shows the pressed icon and yellow text whatever the previous state was.
		switch (view.getId()) {
		//首页
		case R.id.ll_home_home:
			
			ivhomehome.setImageResource(R.mipmap.home_press);
			ivhomeyuyuefuwu.setImageResource(R.mipmap.yuyue);
			ivhomemine.setImageResource(R.mipmap.mine);
			
			tvhomehome.setTextColor(getResources().getColor(R.color.yellow));
			tvhomeyuyuefuwu.setTextColor(getResources().getColor(R.color.textdoublecolor));
			tvhomemine.setTextColor(getResources().getColor(R.color.textdoublecolor));
			
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.fl_home, shouye);
     		ft.commit();
			
			break;
		//预约服务
		case R.id.ll_home_yuyuefuwu:
			
			ivhomehome.setImageResource(R.mipmap.home);
			ivhomeyuyuefuwu.setImageResource(R.mipmap.yuyue_press);
			ivhomemine.setImageResource(R.mipmap.mine);
			
			tvhomehome.setTextColor(getResources().getColor(R.color.textdoublecolor));
			tvhomeyuyuefuwu.setTextColor(getResources().getColor(R.color.yellow));
			tvhomemine.setTextColor(getResources().getColor(R.color.textdoublecolor));
			
			FragmentTransaction ft1 = getFragmentManager().beginTransaction();
			ft1.replace(R.id.fl_home, yuyue);
			ft1.commit();
			
			break;
		//我的
		case R.id.ll_home_mine:
			
			ivhomehome.setImageResource(R.mipmap.home);
			ivhomeyuyuefuwu.setImageResource(R.mipmap.yuyue);
			ivhomemine.setImageResource(R.mipmap.mine_press);
			
			tvhomehome.setTextColor(getResources().getColor(R.color.textdoublecolor));
			tvhomeyuyuefuwu.setTextColor(getResources().getColor(R.color.textdoublecolor));
			tvhomemine.setTextColor(getResources().getColor(R.color.yellow));
			
			FragmentTransaction ft2 = getFragmentManager().beginTransaction();
			ft2.replace(R.id.fl_home, mine);
			ft2.commit();
			
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Globle.bundle is a shared static slot that another component fills with the notification
		// extras. Only the "cn.jpush.android.EXTRA" key is used; its value is a JSON string whose
		// "msgtype" field picks the target screen.
		JPushInterface.onResume(context);
		//接收推送信息
		if (Globle.bundle != null) {
			bundle = Globle.bundle;
			JSONObject object = null;
			String msgType = null;
			for (String key : bundle.keySet()) {
				if (key.equals("cn.jpush.android.EXTRA")) {
					String result = bundle.getString(key);
					try {
						// If the extra is not valid JSON, the JSONException is caught and only
						// logged, so no screen is opened. optString returns an empty string for
						// missing fields, so an absent msgtype matches none of the branches below.
						object = new JSONObject(result);
						msgType = object.optString("msgtype");
						// 订单信息
						if ("order".equals(msgType)) {
							i = new Intent(context, DingDan.class);
							i.putExtra("key", msgType);
							// These flags let the target start from the context and bring an
							// existing instance of that activity forward instead of creating a
							// second copy.
							i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}
						// 车辆检测报告
						if ("car_report".equals(msgType)) {
							i = new Intent(context, CarReport.class);
							i.putExtra("carId", object.optString("carId")).putExtra("carName", object.optString("carName"));
							i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}
						// 优惠券信息
						if ("coupon".equals(msgType)) {
							i = new Intent(context, MineYouhuijuan.class);
							i.putExtra("from", "Mine");
							i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}
						// 活动信息
						if ("activity".equals(msgType)) {
							i = new Intent(context, Active.class);
							i.putExtra("url", object.optString("url")).putExtra("bannertitle", object.optString("bannertitle"));
							i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}
						// 退款信息
						if ("refund".equals(msgType) || "refund_success".equals(msgType)) {
							i = new Intent(context, MineYuE.class);
							i.putExtra("key", msgType);
							i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}
						// 退款失败信息
						if ("refund_failed".equals(msgType)) {
							i = new Intent(context, ConsumeRecord.class);
							i.putExtra("key", msgType);
							i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}
						// 版本更新信息
						if ("version".equals(msgType)) {
							i = new Intent(context, Setting.class);
							i.putExtra("key", msgType);
							i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}
						// 评价信息
						if ("comment".equals(msgType)) {
							i = new Intent(context, XingJiPingJia.class);
							i.putExtra("id", object.optString("id"));
							i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Cleared after the loop, whether or not a message matched, so the same notification is
		// not handled again on the next resume.
		Globle.bundle = null;
		
		//切换到预约服务
		if (Globle.isToFuwu) {
			ivhomehome.setImageResource(R.mipmap.home);
			ivhomeyuyuefuwu.setImageResource(R.mipmap.yuyue_press);
			ivhomemine.setImageResource(R.mipmap.mine);
			
			tvhomehome.setTextColor(getResources().getColor(R.color.textdoublecolor));
			tvhomeyuyuefuwu.setTextColor(getResources().getColor(R.color.yellow));
			tvhomemine.setTextColor(getResources().getColor(R.color.textdoublecolor));
			
			FragmentTransaction ft1 = getFragmentManager().beginTransaction();
			ft1.replace(R.id.fl_home, yuyue);
			ft1.commit();
		}
		
		
	}
	
	
	/**
	 * Public entry point for other components to select the service tab. It repeats the same icon,
	 * color and fragment steps as the tab click.
	 */
	public void showYuyuefuwu() {
		ivhomehome.setImageResource(R.mipmap.home);
		ivhomeyuyuefuwu.setImageResource(R.mipmap.yuyue_press);
		ivhomemine.setImageResource(R.mipmap.mine);
		
		tvhomehome.setTextColor(getResources().getColor(R.color.textdoublecolor));
		tvhomeyuyuefuwu.setTextColor(getResources().getColor(R.color.yellow));
		tvhomemine.setTextColor(getResources().getColor(R.color.textdoublecolor));
		
		FragmentTransaction ft1 = getFragmentManager().beginTransaction();
		ft1.replace(R.id.fl_home, yuyue);
		ft1.commit();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(context);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is fully handled by exit. The super implementation, which would finish the
		// activity, is skipped for this key.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//double click to exit...
	private long exitTime=0;
	/**
	 * Requires two presses within 2000 ms. With exitTime at 0 the first press always shows the
	 * toast; pressing at t=10000 stores 10000, and a press at t=11500 gives 1500, which is not
	 * more than 2000, so it finishes and ends the process.
	 */
	public void exit() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		}
		else {
			finish();
			System.exit(0);
		}
		
	}
	
	//点击通知栏上的图标
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		Log.i("DDD", "..............notification");
		
	}

}
