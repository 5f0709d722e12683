/*
 * Lists the user's unused coupons and lets them redeem a new one by code; two tab labels switch
 * between the list and a code-entry panel. Requests go through connectNet with id 1 (load coupons,
 * sent from initDate) and id 2 (redeem). The handler switches on msg.what to fill the list or,
 * after a successful redemption, to reload it by calling initDate again. When the from extra is
 * "submit", the screen acts as a picker: it reads the order amount, service amount and current
 * coupon code from the intent. It returns result code 2 with the chosen coupon's value and code,
 * or with empty strings when the user leaves without choosing.
 */
package com.selvivo.qszj.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.adaper.DaijinquanAdapter;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.bean.DaijinjuanBean;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineYouhuijuan extends BaseActivity {

	private TextView tv_title,tv_title_second;
	private RelativeLayout rl_title_fanhui;
	private ListView lvdaijinjuan;
	private TextView tvmineyouhuijuandaijinjuan;
	private TextView tvmineyouhuijuanduihuanma;
	private Button btnyouhuijuanduihua;
	private LinearLayout ll_duihuanma;
	private DaijinquanAdapter adapter;
	private List<DaijinjuanBean> list=new ArrayList<DaijinjuanBean>();
	private int pageCount;
	private String from;
	private EditText et_youhuiquan_duihuanma;
	@Override
	public void initDate() {
		// Request id 1 loads the unused coupons; the handler's case 1 parses the "records" array
		// into list.
		map = new HashMap<String, String>();
		map.put("channel", "ac");
		map.put("token",
				SharedPreferencesUtils.getString(context, "token",""));
		connectNet(1, handler, Globle.baseUrl+"carowner/getUnusedCoupons.shtml",
				map);
	}
	/**
	 * Order amount passed in picker mode, compared with each coupon's minimumUsage; it stays 0
	 * otherwise.
	 */
	private float money=0;
	/**
	 * Code of the coupon already applied to the order; the adapter marks it, and tapping it again
	 * clears it.
	 */
	private String couponCode="";
	/**
	 * Service amount from the intent; picker taps are ignored while it is 0.
	 */
	private float serviceMoney;
	@Override
	public void initView() {
		setContentView(R.layout.activity_mine_youhuijuan);
		initialize();
		myDialog(context);
	}

	@Override
	public void setTitle() {
		tv_title.setText("我的优惠券");
	}

	private void initialize() {
		// from decides the mode: with "submit" the list works as a coupon picker for an order, and
		// otherwise it is only a display list.
		from=getIntent().getStringExtra("from");
		if(from.equals("submit")){
			money=getIntent().getFloatExtra("money", 0);
			couponCode=getIntent().getStringExtra("youhuiquanCode");
			serviceMoney=getIntent().getFloatExtra("serviceMoney", 0);
		}
		rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_second=(TextView) findViewById(R.id.tv_title_second);
		rl_title_fanhui.setOnClickListener(this);
		tv_title_second.setVisibility(View.GONE);
		tvmineyouhuijuandaijinjuan = (TextView) findViewById(R.id.tv_mine_youhuijuan_daijinjuan);
		tvmineyouhuijuanduihuanma = (TextView) findViewById(R.id.tv_mine_youhuijuan_duihuanma);
		lvdaijinjuan = (ListView) findViewById(R.id.lv_daijinjuan);
		lvdaijinjuan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				// A tap acts only when the coupon's status is "0", the screen is in picker mode
				// and serviceMoney is non-zero; otherwise nothing happens.
				if(list.get(position).status.equals("0")&&"submit".equals(from)&&serviceMoney!=0){
					if(list.get(position).status.equals("0")){//优惠券是否过期  0未过期
							// The order amount must reach the coupon's minimum: with money 50 and
							// minimumUsage 100, 50 < 100 holds and the tap is ignored, while money
							// 100 passes.
							if(!(money<Double.valueOf(list.get(position).minimumUsage))){//订单金额不低于最小使用价格
								// Tapping the coupon that is already selected clears the selection
								// and keeps the screen open.
								if(couponCode.equals(list.get(position).couponCode)){
									adapter.setCouponCode("");
									adapter.updata(position, view);
									couponCode="";
								}else{
									adapter.setCouponCode(list.get(position).couponCode);
									adapter.updata(position, view);
									// The 500 ms delay gives the adapter's update of the tapped
									// row time to show before the result is returned and the
									// screen closes.
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											Intent in=new Intent();
											in.putExtra("youhuiquanValue", list.get(position).couponValue);
											in.putExtra("youhuiquanCode", list.get(position).couponCode);
											// Result code 2 carries the coupon's value and code
											// back to the screen that opened this one.
											setResult(2, in);
											finish();
										}
									}, 500);
								}
							}
					}else{
						Toast.makeText(context, "优惠券已过期",Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		btnyouhuijuanduihua = (Button) findViewById(R.id.btn_youhuijuan_duihua);
		ll_duihuanma = (LinearLayout) findViewById(R.id.ll_duihuanma);
		tvmineyouhuijuandaijinjuan.setOnClickListener(this);
		tvmineyouhuijuanduihuanma.setOnClickListener(this);
		btnyouhuijuanduihua.setOnClickListener(this);
		et_youhuiquan_duihuanma=(EditText) findViewById(R.id.et_youhuiquan_duihuanma);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_mine_youhuijuan_daijinjuan:
			lvdaijinjuan.setVisibility(View.VISIBLE);
			ll_duihuanma.setVisibility(View.GONE);
			// Highlights the coupon tab and greys the code tab; the redeem code field is cleared
			// so a half-typed code does not stay when the user returns.
			tvmineyouhuijuandaijinjuan.setTextColor(getResources().getColor(R.color.yellow));
			tvmineyouhuijuanduihuanma.setTextColor(getResources().getColor(R.color.textthreecolor));
			et_youhuiquan_duihuanma.setText("");
			break;
		case R.id.tv_mine_youhuijuan_duihuanma:
			lvdaijinjuan.setVisibility(View.GONE);
			ll_duihuanma.setVisibility(View.VISIBLE);
			tvmineyouhuijuandaijinjuan.setTextColor(getResources().getColor(R.color.textthreecolor));
			tvmineyouhuijuanduihuanma.setTextColor(getResources().getColor(R.color.yellow));
			break;
		case R.id.btn_youhuijuan_duihua:
			// The code is trimmed, so input made only of spaces counts as empty.
			final String duihuanma = et_youhuiquan_duihuanma.getText().toString().trim();
			if(TextUtils.isEmpty(duihuanma)){
				Toast.makeText(context, "请输入兑换码", Toast.LENGTH_SHORT).show();
				return;
			}
			map = new HashMap<String, String>();
			map.put("channel", "ac");
			map.put("username",
					SharedPreferencesUtils.getString(context, "username",""));
			map.put("token",
					SharedPreferencesUtils.getString(context, "token",""));
			map.put("couponCode", duihuanma);
			// Request id 2 matches the handler's redemption case, which shows the list again and
			// reloads it.
			connectNet(2, handler, Globle.baseUrl+"carowner/bindingCoupon.shtml", map);
			break;
		case R.id.rl_title_fanhui:
			// Leaving in picker mode returns result 2 with empty strings, so the caller knows no
			// coupon was chosen.
			if("submit".equals(from)){
				Intent in=new Intent();
				in.putExtra("youhuiquanValue", "");
				in.putExtra("youhuiquanCode", "");
				setResult(2, in);
			}
			finish();
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the same empty result as the title back button before the default back handling
		// finishes the activity.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if("submit".equals(from)){
				Intent in=new Intent();
				in.putExtra("youhuiquanValue", "");
				in.putExtra("youhuiquanCode", "");
				setResult(2, in);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	private Handler handler=new Handler(){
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
						String responseCode = jsonObject.optString("responseCode", "");
						// 请求成功
						if ("00000".equals(responseCode)) {
							switch (msg.what) {
							case 1:
								if (pager == 1) {
									list.clear();
								}
								// The list is cleared only while pager is 1, so a reload replaces
								// the coupons rather than appending duplicates.
								pageCount = jsonObject.optInt("pageCount");
								JSONArray jsonArray = jsonObject.optJSONArray("records");
								Gson gson = new Gson();
								// The list is cleared and refilled in place, keeping the same
								// object that was passed to the adapter's constructor.
								list.addAll(gson.fromJson(
										jsonArray.toString(),new TypeToken<List<DaijinjuanBean>>() {}.getType()));
								// The adapter is built once, with the order and service amounts
								// and the preselected code; later loads only call
								// notifyDataSetChanged.
								if (adapter == null) {
									adapter = new DaijinquanAdapter(list, context,money,serviceMoney);
									adapter.setCouponCode(couponCode);
									lvdaijinjuan.setAdapter(adapter);
									if(from.equals("submit")){
										adapter.setFrom(from);
									}
									adapter.notifyDataSetChanged();
								} else {
									adapter.notifyDataSetChanged();
								}
								break;
							case 2:
								Toast.makeText(context, "兑换成功", Toast.LENGTH_SHORT).show();
								lvdaijinjuan.setVisibility(View.VISIBLE);
								ll_duihuanma.setVisibility(View.GONE);
								tvmineyouhuijuandaijinjuan.setTextColor(getResources().getColor(R.color.yellow));
								tvmineyouhuijuanduihuanma.setTextColor(getResources().getColor(R.color.textthreecolor));
								// After a successful redemption the screen returns to the list tab
								// and initDate fetches the coupons again, so the new coupon
								// appears.
								initDate();
								break;
							default:
								break;
							}
						} 
						// 登录超时，需重新登录
						else if ("10024".equals(responseCode)) {
							SharedPreferencesUtils.saveBoolean(context,"isLogin", false);
							Toast.makeText(context, "登录时间过长，请重新登录", Toast.LENGTH_SHORT).show();
							startActivity(new Intent(context,LoginActivity.class));
						} 
						else {
							Toast.makeText(context,jsonObject.optString("responseMsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// Unlike a plain error response, a parse failure here also shows the
						// network error toast.
						e.printStackTrace();
						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	};
	private int pager=1;
}
