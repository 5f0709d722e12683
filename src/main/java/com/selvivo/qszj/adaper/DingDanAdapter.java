/*
 * Backs an order list with one row per DingDanBean, binding order number, date, state label,
 * services, car, total, discount and technician details, and showing cancel, pay and rate buttons
 * according to the order's status string. Pay and rate open PayActivity or XingJiPingJia with the
 * order's identifiers as extras. Cancel may first show a confirmation popup, then always reaches
 * showQuxiaoOrder, whose reason popup posts a cancel request through connectNet on a background
 * thread. Every popup is stored in the single popupWindow field and dims the hosting Activity
 * while it is open. Its dismiss listener restores full opacity through closePopupWindow.
 */
package com.selvivo.qszj.adaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvivo.qszj.R;
import com.selvivo.qszj.activity.PayActivity;
import com.selvivo.qszj.activity.XingJiPingJia;
import com.selvivo.qszj.bean.DingDanBean;
import com.selvivo.qszj.utils.DateUtil;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.MyToast;
import com.selvivo.qszj.utils.SharedPreferencesUtils;
import com.selvivo.qszj.utils.VolleyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 我的订单界面的adapter
 */

@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class DingDanAdapter extends BaseAdapter {

	// Rows are indexed straight into this list, so getCount and every position captured in a click
	// listener depend on it.
	private List<DingDanBean> list;
	// Captured once in the constructor and used to size every popup to four fifths of the screen.
	private int width; // 屏幕的宽度
	private Context context;
	// Holds whichever popup was created last; each new popup overwrites it, so any handler calling
	// popupWindow.dismiss() acts on the most recent one.
	private PopupWindow popupWindow;
	// Content view of the most recently inflated popup, replaced on every popup.
	private View v1;
	// The four reason checkboxes are re-bound by each showQuxiaoOrder call and read by its submit
	// handler.
	private CheckBox cb1; // 取消订单内容
	private CheckBox cb2;
	private CheckBox cb3;
	private CheckBox cb4;
	private EditText et_popw_quxiao_dingdan_content;
	// Handed to connectNet with the cancel request so that the caller supplying it can react to
	// the result.
	private Handler mhandler;
	// Cancel reason assembled at submit time from the checked boxes plus the typed text.
	private String content;
	private String quxiao_case;

	// The context must be an Activity: it is cast to one here, in setActivityBackground, in
	// closePopupWindow and when starting activities.
	public DingDanAdapter(List<DingDanBean> list, Context context,
			Handler handler) {
		super();
		this.context = context;
		this.list = list;
		this.mhandler = handler;
		// 动态获取屏幕宽度
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Standard holder pattern: views are looked up once per inflated row and cached in the tag
		// for reuse.
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_dingdan, null);
			viewHolder.tv_adapter_dingdan_dingdanhao = (TextView) convertView
					.findViewById(R.id.tv_adapter_dingdan_dingdanhao);
			viewHolder.tv_addapter_dingdan_time = (TextView) convertView
					.findViewById(R.id.tv_addapter_dingdan_time);
			viewHolder.tv_addapter_dingdan_state = (TextView) convertView
					.findViewById(R.id.tv_addapter_dingdan_state);
			viewHolder.tv_adapter_dingdan_car_name = (TextView) convertView
					.findViewById(R.id.tv_adapter_dingdan_car_name);
			viewHolder.tv_adapter_dingdan_fuwu1 = (TextView) convertView
					.findViewById(R.id.tv_adapter_dingdan_fuwu1);
			viewHolder.tv_adapter_dingdan_fuwu2 = (TextView) convertView
					.findViewById(R.id.tv_adapter_dingdan_fuwu2);
			viewHolder.tv_adapter_dingdan_zongji = (TextView) convertView
					.findViewById(R.id.tv_adapter_dingdan_zongji);
			viewHolder.tv_adapter_dingdan_youhuiquan = (TextView) convertView
					.findViewById(R.id.tv_adapter_dingdan_youhuiquan);
			viewHolder.tv_adapter_dingdan_quxiao = (TextView) convertView
					.findViewById(R.id.tv_adapter_dingdan_quxiao);
			viewHolder.tv_adapter_dingdan_zhifu = (TextView) convertView
					.findViewById(R.id.tv_adapter_dingdan_zhifu);
			viewHolder.tv_adapter_dingdan_pingjia = (TextView) convertView
					.findViewById(R.id.tv_adapter_dingdan_pingjia);
			viewHolder.iv_adapter_dingdan_icon = (ImageView) convertView
					.findViewById(R.id.iv_adapter_dingdan_icon);
			viewHolder.ll_adapter_dingdan_jishi = (LinearLayout) convertView
					.findViewById(R.id.ll_adapter_dingdan_jishi);
			viewHolder.tv_adapter_dingdan_jishi_name = (TextView) convertView
					.findViewById(R.id.tv_adapter_dingdan_jishi_name);
			viewHolder.tv_adapter_dingdan_jishi_phone = (TextView) convertView
					.findViewById(R.id.tv_adapter_dingdan_jishi_phone);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The icon comes from the first service, so serviceList must hold at least one entry or
		// this index fails.
		ImageLoader.getInstance().displayImage(
				Globle.baseUrl
						+ "uploadFile/serviceimg/"
						+ list.get(position).serviceList.get(0).serviceIcon,
				viewHolder.iv_adapter_dingdan_icon);

		viewHolder.tv_adapter_dingdan_dingdanhao.setText("订单号:"
				+ list.get(position).orderno);
		// DateUtil reduces orderTime to a yyyy-MM-dd date.
		String time = DateUtil.getWantDate(list.get(position).orderTime,
				"yyyy-MM-dd");
		viewHolder.tv_addapter_dingdan_time.setText("下单时间:" + time);
		// All three action buttons are hidden first because recycled rows keep the visibility of
		// the order they showed before; each status branch then re-enables only its own buttons.
		viewHolder.tv_adapter_dingdan_quxiao.setVisibility(View.GONE);
		viewHolder.tv_adapter_dingdan_zhifu.setVisibility(View.GONE);
		viewHolder.tv_adapter_dingdan_pingjia.setVisibility(View.GONE);
		// waitPay shows "待付款" with both cancel and pay; worked shows rating; finished and canceled
		// show labels only; any other status falls to "进行中".
		if (list.get(position).status.equals("waitPay")) {
			viewHolder.tv_addapter_dingdan_state.setText("待付款");
			viewHolder.tv_adapter_dingdan_quxiao.setVisibility(View.VISIBLE);
			viewHolder.tv_adapter_dingdan_zhifu.setVisibility(View.VISIBLE);
		} else if (list.get(position).status.equals("worked")) {
			viewHolder.tv_addapter_dingdan_state.setText("待评价");
			viewHolder.tv_adapter_dingdan_pingjia.setVisibility(View.VISIBLE);
		} else if (list.get(position).status.equals("finished")) {
			viewHolder.tv_addapter_dingdan_state.setText("已评价");
		} else if (list.get(position).status.equals("canceled")) {
			viewHolder.tv_addapter_dingdan_state.setText("已取消");
		} else {
			// In this branch the cancel button stays hidden for break and working and is shown for
			// any other in-progress status.
			viewHolder.tv_addapter_dingdan_state.setText("进行中");
			if (list.get(position).status.equals("worked")
					|| list.get(position).status.equals("break")
					|| list.get(position).status.equals("working")) {
				viewHolder.tv_adapter_dingdan_quxiao.setVisibility(View.GONE);
				if (list.get(position).status.equals("worked")) {
					viewHolder.tv_adapter_dingdan_pingjia
							.setVisibility(View.VISIBLE);
				}
			} else {
				viewHolder.tv_adapter_dingdan_quxiao.setVisibility(View.VISIBLE);
			}

		}
		// A single service hides the second line; with two or more, only the first two names are
		// shown.
		if (list.get(position).serviceList.size() == 1) {
			viewHolder.tv_adapter_dingdan_fuwu1.setText(list.get(position).serviceList.get(0).serviceName);
			viewHolder.tv_adapter_dingdan_fuwu2.setVisibility(View.GONE);
		} else {
			viewHolder.tv_adapter_dingdan_fuwu1.setText(list.get(position).serviceList.get(0).serviceName);
			viewHolder.tv_adapter_dingdan_fuwu2.setText(list.get(position).serviceList.get(1).serviceName);
			viewHolder.tv_adapter_dingdan_fuwu2.setVisibility(View.VISIBLE);
		}
		//判断车型是否为空
		if (list.get(position).cars!=null) {
			viewHolder.tv_adapter_dingdan_car_name.setText(list.get(position).cars.carBrand+"  "+list.get(position).cars.carSeries+"  "+list.get(position).cars.carModel); // 车型
		} else {
			viewHolder.tv_adapter_dingdan_car_name.setText("");
		}
		viewHolder.tv_adapter_dingdan_zongji.setText("￥" + list.get(position).actualAmount); // 总计
		// The saved amount is amount minus actualAmount; for example, amount 100 and actualAmount
		// 80 label a saving of 20.
		viewHolder.tv_adapter_dingdan_youhuiquan.setText("已优惠"+(list.get(position).amount-list.get(position).actualAmount)+"元"); // 优惠券

		// Hidden by default for recycling, then shown only for statuses where a technician has
		// been assigned.
		viewHolder.ll_adapter_dingdan_jishi.setVisibility(View.GONE); // 技师情况
		
		if (list.get(position).status.equals("assigned")
				|| list.get(position).status.equals("confirming")
				|| list.get(position).status.equals("confirmed")
				|| list.get(position).status.equals("working")
				|| list.get(position).status.equals("break")
				|| list.get(position).status.equals("worked")
				|| list.get(position).status.equals("finished")
				|| list.get(position).status.equals("finished")) {
			viewHolder.ll_adapter_dingdan_jishi.setVisibility(View.VISIBLE);
			viewHolder.tv_adapter_dingdan_jishi_name.setText(list.get(position).technicianName);
			viewHolder.tv_adapter_dingdan_jishi_phone.setText(list.get(position).technicianMoblie);
		}
		// Listeners are set on every bind so they capture this row's position rather than that of
		// the order a recycled view held before.
		viewHolder.tv_adapter_dingdan_quxiao.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 弹出popupwindow取消订单
						LayoutInflater inflater = LayoutInflater.from(context);
						// Confirmed orders get the befor2 confirmation popup before the reason
						// popup.
						if (list.get(position).status.equals("confirmed")) {
							v1 = inflater.inflate(
									R.layout.popw_quxiao_dingdan_befor2, null);
							v1.findViewById(R.id.tv_popw_quxiao_dingdan_befor2_quxiao)
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											popupWindow.dismiss();
										}
									});
							v1.findViewById(R.id.tv_popw_quxiao_dingdan_befor2_queding)
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											// Dismissing first matters: showQuxiaoOrder reassigns
											// popupWindow, so dismissing afterwards would close
											// the new reason popup instead.
											popupWindow.dismiss();
											showQuxiaoOrder(position, v);
										}
									});
							// Popup width is four fifths of the screen, e.g. 1080 pixels gives
							// 864; the true flag makes it focusable.
							popupWindow = new PopupWindow(v1, width * 4 / 5,
									LayoutParams.WRAP_CONTENT, true);
							popupWindow.setTouchable(true);
							popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
							// Dims the Activity to 0.7 alpha; the dismiss listener below brings it
							// back to 1.
							setActivityBackground();
							popupWindow
									.setOnDismissListener(new PopupWindow.OnDismissListener() {
										@Override
										public void onDismiss() {
											closePopupWindow(popupWindow);
										}
									});
						} else if (list.get(position).status.equals("waitPay")) {
							// 待付款
							showQuxiaoOrder(position, v);
						} else {
							// Statuses other than confirmed and waitPay use the befor1
							// confirmation popup; waitPay skips confirmation entirely.
							v1 = inflater.inflate(
									R.layout.popw_quxiao_dingdan_befor1, null);
							v1.findViewById(R.id.tv_popw_quxiao_dingdan_befor1_quxiao)
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											popupWindow.dismiss();
										}
									});
							v1.findViewById(R.id.tv_popw_quxiao_dingdan_befor1_queding)
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											popupWindow.dismiss();
											showQuxiaoOrder(position, v);
										}
									});
							popupWindow = new PopupWindow(v1, width * 4 / 5,
									LayoutParams.WRAP_CONTENT, true);
							popupWindow.setTouchable(true);
							popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
							setActivityBackground();
							popupWindow
									.setOnDismissListener(new PopupWindow.OnDismissListener() {
										@Override
										public void onDismiss() {
											closePopupWindow(popupWindow);
										}
									});
						}

					}
				});
		viewHolder.tv_adapter_dingdan_pingjia.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {//跳转到评价界面
						Intent in = new Intent(context,
								XingJiPingJia.class);
						// The rating screen receives only the order id.
						in.putExtra("id",
								list.get(position).id);
						((Activity) context)
								.startActivity(in);
					}
				});
		viewHolder.tv_adapter_dingdan_zhifu.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//跳转到支付页面
						Intent in = new Intent(context,
								PayActivity.class);
						// Amounts are passed as strings built by concatenating with an empty
						// string.
						in.putExtra("orderno",
								list.get(position).orderno);
						in.putExtra("orderId",
								list.get(position).id);
						in.putExtra("money",
								"" + list.get(position).actualAmount);
						in.putExtra("pAmount",
								"" + list.get(position).pAmount);
						// Tells PayActivity the request came from the order list.
						in.putExtra("from", "DingDan");
						((Activity) context)
								.startActivity(in);
					}
				});

		return convertView;
	}

	// Shows the cancel-reason popup for the order at position; on submit it validates the reason,
	// dismisses the popup and posts the cancel request through connectNet.
	private void showQuxiaoOrder(final int position, View v) {
		// 弹出popWindow

		v1 = LayoutInflater.from(context).inflate(
				R.layout.popw_quxiao_dingdan, null);

		// These fields are rebound on every call, so the submit handler always reads the boxes of
		// the popup currently shown.
		cb1 = (CheckBox) v1.findViewById(R.id.cb1);
		cb2 = (CheckBox) v1.findViewById(R.id.cb2);
		cb3 = (CheckBox) v1.findViewById(R.id.cb3);
		cb4 = (CheckBox) v1.findViewById(R.id.cb4);
		v1.findViewById(R.id.popw_dingdan_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		et_popw_quxiao_dingdan_content = (EditText) v1
				.findViewById(R.id.et_popw_quxiao_dingdan_content);
		v1.findViewById(R.id.btn_pp_dingdan_tijiao).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						String content1 = et_popw_quxiao_dingdan_content
								.getText().toString().trim();
						// Reset on every submit so reasons from an earlier attempt are not carried
						// over.
						content = "";
						// Each checked box adds its label plus a comma; with boxes labelled A and
						// C checked and "X" typed, the result is "A,C,X".
						if (cb1.isChecked() || cb2.isChecked()
								|| cb3.isChecked() || cb4.isChecked()) {
							content = "";
							if (cb1.isChecked()) {
								content += cb1.getText().toString() + ",";
							}
							if (cb2.isChecked()) {
								content += cb2.getText().toString() + ",";
							}
							if (cb3.isChecked()) {
								content += cb3.getText().toString() + ",";
							}
							if (cb4.isChecked()) {
								content += cb4.getText().toString() + ",";
							}
						}
						// Only the checkboxes count here, so typed text with no box checked is
						// rejected with a toast.
						if (TextUtils.isEmpty(content)) {
							MyToast.show(context, "请选择取消订单原因");
						} else {
							content = content + content1;
							popupWindow.dismiss();
							Map<String, String> map = new HashMap<String, String>();
							// Request parameters: channel "ac", the order id, the saved login
							// token (empty if none) and the reason.
							map.put("channel", "ac");
							map.put("id", list.get(position).id);
							map.put("token", SharedPreferencesUtils.getString(
									context, "token", ""));
							map.put("description", content);
							Log.i("DDD",
									content.substring(0, content.length() - 1)
											+ ".....................");
							// Request code 2 is passed through with the handler so the handler can
							// identify this reply.
							connectNet(2,
									mhandler, Globle.baseUrl
											+ "order/carowner/canceledOrder.shtml", map);

						}
					}
				});
		// 定义popupwindow的窗体风格
		popupWindow = new PopupWindow(v1, width * 4 / 5,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		setActivityBackground();
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				closePopupWindow(popupWindow);
			}
		});
	}

	/**
	 * 设置成半透明效果
	 */
	public void setActivityBackground() {
		// Lowers the whole window's alpha to 0.7 to mark a popup as open.
		WindowManager.LayoutParams params = ((Activity) context).getWindow()
				.getAttributes();
		params.alpha = 0.7f;
		((Activity) context).getWindow().setAttributes(params);
	}

	/**
	 * 设置成透明效果，关闭之前的popwindow
	 */
	public void closePopupWindow(PopupWindow popupWindow) {
		// Called from each popup's dismiss listener; it dismisses the popup and restores the
		// window alpha to 1.
		if (popupWindow != null || popupWindow.isShowing()) {
			popupWindow.dismiss();
			WindowManager.LayoutParams params = ((Activity) context).getWindow()
					.getAttributes();
			params.alpha = 1f;
			((Activity) context).getWindow().setAttributes(params);
		}
	}
	// Runs VolleyUtils.stringPost on a newly started thread, passing the request code, handler,
	// URL and parameters unchanged.
	public void connectNet(final int what,final Handler handler,
			final String url,final  Map<String, String> map) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				VolleyUtils.stringPost(context, what, handler, url, map);
			}
		}).start();

	}

	// Caches a row's views so recycled rows skip findViewById.
	public class ViewHolder {

		TextView tv_adapter_dingdan_dingdanhao;
		TextView tv_addapter_dingdan_time;
		TextView tv_addapter_dingdan_state;
		TextView tv_adapter_dingdan_car_name;
		TextView tv_adapter_dingdan_fuwu1;
		TextView tv_adapter_dingdan_fuwu2;
		TextView tv_adapter_dingdan_zongji;
		TextView tv_adapter_dingdan_youhuiquan;
		TextView tv_adapter_dingdan_quxiao;
		TextView tv_adapter_dingdan_zhifu;
		TextView tv_adapter_dingdan_pingjia;
		ImageView iv_adapter_dingdan_icon;
		LinearLayout ll_adapter_dingdan_jishi;
		TextView tv_adapter_dingdan_jishi_name;
		TextView tv_adapter_dingdan_jishi_phone;

	}
}
