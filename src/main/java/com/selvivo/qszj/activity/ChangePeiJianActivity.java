/*
 * Shows the replacement parts offered for one car model and goods model, lets the user pick one,
 * and hands the choice back to the calling screen with result code 3. initialize reads the car
 * model, goods model and service price from the launching intent and binds the views, and initDate
 * then requests the list with request code 1. handler parses that response into list and builds
 * the adapter on first use, while handler1 lets the adapter ask for a redraw. Confirming reads the
 * chosen row from adapter.num, and both back paths return empty strings under the same result
 * code.
 */
package com.selvivo.qszj.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.adaper.PeiJianAdapter;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.bean.GoodsBean;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.SharedPreferencesUtils;
import com.selvivo.qszj.utils.VolleyUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  更换配件
 */
public class ChangePeiJianActivity extends BaseActivity {

	private RelativeLayout rl_title_fanhui;
	private TextView tv_title;
	private ListView lvchangepeijian;
	private TextView tv_change_peijian_queding;
	private PeiJianAdapter adapter;
	private TextView tv_title_second;
	/**
	 * 保存请求到的商品
	 */
	private List<GoodsBean> list = new ArrayList<GoodsBean>();
	/**
	 * Both ids come from the launching intent and are sent as query parameters by initDate, so
	 * initialize must run before initDate.
	 */
	private String goodsModelId;
	private String carId;
	private String servicePrice;
	private String goodsName;
	private String goodsId;
	private String goodsPrice;
	/**
	 * Any message simply redraws the list; it is only given to the adapter when the adapter is
	 * built, so adapter is set before it can be used.
	 */
	private Handler handler1 = new Handler(){
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	}; 
	/**
	 * Handles request replies: what 0 means the network call failed, otherwise obj holds the
	 * response text and what is the request code.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress dialog is hidden for every outcome, including failures.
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
								JSONArray jsonArray = jsonObject.optJSONArray("records");
								Gson gson = new Gson();
								// Records are appended, so a second successful load would add to
								// the rows already shown.
								list.addAll(gson.fromJson(jsonArray.toString(), new TypeToken<List<GoodsBean>>() {
								}.getType()));
								// The first successful reply creates and attaches the adapter;
								// later replies only refresh it.
								if(adapter==null){
									adapter = new PeiJianAdapter(list, context,handler1,servicePrice);
									lvchangepeijian.setAdapter(adapter);
								}else{
									adapter.notifyDataSetChanged();
								}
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
							// Any other response code shows the server's responseMsg as is.
							Toast.makeText(context, jsonObject.optString("responseMsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A reply that is not valid JSON is only logged, and the screen stays as
						// it was.
						e.printStackTrace();
					}
				}
			}
		};
	};

	@Override
	public void initDate() {
		pbDialog.show();
		// A GET whose query string carries the stored username and token; request code 1 tells
		// handler to treat the reply as the parts list.
		VolleyUtils.stringGet(context, handler, Globle.baseUrl + 
				"service/getCarModelGoods.shtml?channel=ac" + 
				"&username=" + SharedPreferencesUtils.getString(context, "username", "") + 
				"&token=" + SharedPreferencesUtils.getString(context, "token", "") + 
				"&carModelId=" + carId + 
				"&goodsModelId=" + goodsModelId,1);
	}

	@Override
	public void initView() {
		// The layout must be set before initialize looks up the views.
		setContentView(R.layout.activity_change_peijian);
		initialize();
		myDialog(context);
	}

	@Override
	public void setTitle() {
		tv_title.setText("更换配件");
	}
	
	private void initialize() {
		goodsModelId = getIntent().getStringExtra("goodsModelId");
		carId = getIntent().getStringExtra("carModelId");
		servicePrice = getIntent().getStringExtra("servicePrice");
		rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_second = (TextView) findViewById(R.id.tv_title_second);
		
		rl_title_fanhui.setOnClickListener(this);
		
		tv_title_second.setVisibility(View.GONE);
		
		lvchangepeijian = (ListView) findViewById(R.id.lv_change_peijian);
		lvchangepeijian.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Rows whose goodsId is "1193" do not open a detail screen; every other row opens
				// GoodsInfoActivity with its image, name, price and description.
				if(!"1193".equals(list.get(position).goodsId)){
					Intent it = new Intent(context,GoodsInfoActivity.class);
					it.putExtra("url", list.get(position).goodsIconSmall);//图片
					it.putExtra("goodsname", list.get(position).goodsName);//商品名称
					it.putExtra("goodsprice", list.get(position).goodsActualPrice);//商品价格
					it.putExtra("goodsdes", list.get(position).goodsDesc);//商品描述
					context.startActivity(it);
				}
			}
		});
		
		tv_change_peijian_queding = (TextView) findViewById(R.id.tv_change_peijian_queding);
		tv_change_peijian_queding.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Returns empty id, name and price under result code 3, so the caller can tell no part was
		// chosen.
		case R.id.rl_title_fanhui:
			Intent in = new Intent();
			in.putExtra("goodsId", "");
			in.putExtra("goodsName", "");
			in.putExtra("goodsPrice", "");
			setResult(3,in);
			finish();
			break;
		case R.id.tv_change_peijian_queding:
			// adapter.num is used as the chosen row index; no adapter yet, or an index past the
			// end, counts as no choice, e.g. with 4 rows a num of 4 shows the toast.
			if (adapter == null || adapter.num >= list.size()) {
				Toast.makeText(context,"请选择商品", Toast.LENGTH_SHORT).show();
			} else {
				Intent in1 = new Intent();
				// The chosen item's id, name, price, description, icon and service price flag go back
				// under the same result code 3.
				in1.putExtra("goodsId", list.get(adapter.num).goodsId);
				in1.putExtra("goodsName",list.get(adapter.num).goodsName);
				in1.putExtra("goodsPrice",list.get(adapter.num).goodsActualPrice);
				in1.putExtra("goodsDesc",list.get(adapter.num).goodsDesc);
				in1.putExtra("url",list.get(adapter.num).goodsIcon);//图片地址
				in1.putExtra("flag",list.get(adapter.num).servicePriceFlag);//服务价格标志
				setResult(3,in1);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key sets the same empty result before the default handling closes the
		// screen.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent in = new Intent();
			in.putExtra("goodsId", "");
			in.putExtra("goodsName", "");
			in.putExtra("goodsPrice", "");
			setResult(3,in);
		}
		return super.onKeyDown(keyCode, event);
	}

	
	
}
