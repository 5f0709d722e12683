/*
 * Shows one car's inspection report: it fetches the report for the car id passed in the launching
 * Intent, then spreads the returned check items across dozens of fixed TextViews. initView
 * inflates the layout, reads the "carId" and "carName" extras and binds every view through
 * initialize; initDate then sends the stored username, token and that car id through connectNet
 * under request code 1. The Handler receives the reply, hides the progress dialog and checks
 * responseCode. On success it matches each item, and each child of an item, by its exact Chinese
 * itemName string and writes valueDesc, itemValue or defaultValue into the matching view, turning
 * some values orange.
 */
package com.selvivo.qszj.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.SharedPreferencesUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets its screen lifecycle, the shared context, request map, progress dialog and connectNet
 * helper from BaseActivity; this class supplies the layout, the request and the parsing of the
 * reply.
 */
public class CarReport extends BaseActivity {

	private RelativeLayout rl_title_fanhui;
	private TextView tv_title;
	private TextView tv_title_second;
	/**
	 * Both come from the launching Intent in initView; carName is shown as-is, and carId is sent
	 * as the "carId" request parameter, so either is null if the caller did not put that extra.
	 */
	private String carName;
	private String carId;

	/**
	 * Holds the whole report and is shown only when the reply contains an "items" array;
	 * tv_carreport below is its empty-state counterpart, and the handler always shows exactly one
	 * of the two.
	 */
	private ScrollView llcarreportconnect;
	private TextView tv_carreport;

	/**
	 * The car name is filled once in initialize, while the report time is filled from the reply's
	 * top-level "createTime".
	 */
	private TextView tvcarreportcarname;
	private TextView tvcarreporttime;
	// 灯光系统
	private TextView tvcarportdadeng;
	private TextView tvcarportyuandeng;
	private TextView tvcarportxiaodeng;
	private TextView tvcarportwudeng;
	private TextView tvcarportzuoqianzhuanxiangdeng;
	private TextView tvcarportyouqianzhuanxiangdeng;
	private TextView tvcarportpaizhaodeng;
	private TextView tvcarportshachedeng;
	private TextView tvcarportzuohouzhuanxiangdeng;
	private TextView tvcarportyouhouzhuanxiangdeng;
	private TextView tvcarporthouwudengdeng;

	/**
	 * One view per single-value check; each is filled from the first child of the matching item
	 * and turns orange when that value is anything but "正常".
	 */
	private TextView tvcarreportyuguapian;
	private TextView tvcarreportbolishui;
	private TextView tvcarreportlengqueye;
	private TextView tvcarreportzhidongye;
	private TextView tvcarreportdianping;
	private TextView tvcarreportpidai;
	private TextView tvcarreportfadongjijiyou;
	private TextView tvcarreportjiyoulvqingqi;
	private TextView tvcarreportkongqilvqingqi;
	private TextView tvcarreportkongtiaolvqingqi;

	/**
	 * Per-wheel tyre views: tread depth and pressure show the child's itemValue, while valve stems
	 * show its valueDesc, and none of them is recoloured.
	 */
	private TextView tvcarportzuoqianhuawen;
	private TextView tvcarportzuoqianqimenzui;
	private TextView tvcarportzuoqiantaiya;
	private TextView tvcarportzuohouhuanwen;
	private TextView tvcarportzuohouqizui;
	private TextView tvcarportzuohoutaiya;
	private TextView tvcarportyouqianhuawen;
	private TextView tvcarportyouqianqimenzui;
	private TextView tvcarportyouqiantaiya;
	private TextView tvcarportyouhouhuawen;
	private TextView tvcarportyouhouqimenzui;
	private TextView tvcarportyouhoutaiya;
	private TextView tvcarportbeitaihuawen;
	private TextView tvcarportbeitaiqimenzui;
	private TextView tvcarportbeitaitaiya;

	/**
	 * Front and rear brake pad and brake disc values, each taken from the itemValue of the
	 * matching child.
	 */
	private TextView tvcarportqianshachepian;
	private TextView tvcarporthoushachepian;
	private TextView tvcarportqianshachepan;
	private TextView tvcarporthoushachepan;

	/**
	 * Shock absorber views for the four wheels; they show valueDesc text and are never recoloured.
	 */
	private TextView tvcarportzuoqianjianzhen;
	private TextView tvcarportyouqianjianzhen;
	private TextView tvcarportzuohoujianzhen;
	private TextView tvcarportyouhoujianzhen;

	/**
	 * Mileage and remarks are read from the item itself, not from its children.
	 */
	private TextView tvcarreportlicheng;
	private TextView tvcarreportbeizhu;

	/**
	 * Reference labels shared by a whole category; each is filled only from the defaultValue of
	 * one child (the front-left tyre entries, the front pad and the front disc), not from every
	 * wheel.
	 */
	private TextView tvluntaihuanwen;
	private TextView tvluntaiqizui;
	private TextView tvluntaitaiya;
	private TextView tvshachepian;
	private TextView tvchepan;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the activity and may touch the views directly. msg.what 0 means the request failed; any
	 * other value carries the reply body as a String in msg.obj and selects the parser below.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed first so it goes away on every outcome, including failures
			// and replies that fail to parse.
			if (pbDialog != null && pbDialog.isShowing()) {
				pbDialog.hide();
			}
			if (msg.what == 0) {
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				String resulst = (String) msg.obj;
				// An empty or null body ends handling here with no message to the user.
				if (!TextUtils.isEmpty(resulst)) {
					try {
						JSONObject jsonObject = new JSONObject(resulst);
						// A missing responseCode becomes "", which matches none of the codes
						// checked below and so falls through to the responseMsg toast.
						String responseCode = jsonObject.optString(
								"responseCode", "");
						if ("00000".equals(responseCode)) {
							// Only request code 1, the one initDate sends, is parsed; any other
							// non-zero code with a success response is ignored.
							switch (msg.what) {
							case 1:
								JSONArray items = jsonObject
										.optJSONArray("items");
								// optJSONArray returns null when "items" is missing or is not an
								// array, which shows the empty-state text instead of the report.
								// An empty array still shows the report, with only the time filled
								// in.
								if (items == null) {
									llcarreportconnect.setVisibility(View.GONE);
									tv_carreport.setVisibility(View.VISIBLE);
								} else {
									llcarreportconnect.setVisibility(View.VISIBLE);
									tv_carreport.setVisibility(View.GONE);
									tvcarreporttime.setText(jsonObject
											.optString("createTime"));
									// Items are matched by name, not by position, so their order
									// in the reply does not matter; if two items share a name, the
									// later one's values overwrite the earlier one's in the same
									// views.
									for (int i = 0; i < items.length(); i++) {
										JSONObject item = items
												.getJSONObject(i);
										// An item with no "children" array gets an empty one, so
										// mileage and remarks, which never read it, and the groups
										// below do not stop the later items.
										JSONArray childrens = item
												.optJSONArray("children");
										if (childrens == null) {
											childrens = new JSONArray();
										}
										// The lighting group holds one child per lamp; every lamp
										// follows the same pattern, matching the child's itemName
										// to a single view and writing its valueDesc.
										if (item.optString("itemName").equals(
												"灯光系统")) {
											for (int i1 = 0; i1 < childrens
													.length(); i1++) {
												JSONObject children = childrens
														.getJSONObject(i1);
												// Only the exact text "不亮" turns a lamp orange; any
												// other value, including an empty one, keeps the
												// layout's colour. The colour is only ever set,
												// never reset, so once a view is orange it stays
												// orange.
												if (children.optString(
														"itemName").equals(
														"大灯")) {
													tvcarportdadeng
															.setText(children
																	.optString("valueDesc"));
													if (children.optString(
															"valueDesc")
															.equals("不亮")) {
														tvcarportdadeng
																.setTextColor(getResources()
																		.getColor(
																				R.color.orange));
													}
												}
												if (children.optString(
														"itemName").equals(
														"远灯")) {
													tvcarportyuandeng
															.setText(children
																	.optString("valueDesc"));
													if (children.optString(
															"valueDesc")
															.equals("不亮")) {
														tvcarportyuandeng
																.setTextColor(getResources()
																		.getColor(
																				R.color.orange));
													}
												}
												if (children.optString(
														"itemName").equals(
														"小灯")) {
													tvcarportxiaodeng
															.setText(children
																	.optString("valueDesc"));
													if (children.optString(
															"valueDesc")
															.equals("不亮")) {
														tvcarportxiaodeng
																.setTextColor(getResources()
																		.getColor(
																				R.color.orange));
													}
												}
												if (children.optString(
														"itemName").equals(
														"雾灯")) {
													tvcarportwudeng
															.setText(children
																	.optString("valueDesc"));
													if (children.optString(
															"valueDesc")
															.equals("不亮")) {
														tvcarportwudeng
																.setTextColor(getResources()
																		.getColor(
																				R.color.orange));
													}
												}
												if (children.optString(
														"itemName").equals(
														"左前转向灯")) {
													tvcarportzuoqianzhuanxiangdeng
															.setText(children
																	.optString("valueDesc"));
													if (children.optString(
															"valueDesc")
															.equals("不亮")) {
														tvcarportzuoqianzhuanxiangdeng
																.setTextColor(getResources()
																		.getColor(
																				R.color.orange));
													}
												}
												if (children.optString(
														"itemName").equals(
														"右前转向灯")) {
													tvcarportyouqianzhuanxiangdeng
															.setText(children
																	.optString("valueDesc"));
													if (children.optString(
															"valueDesc")
															.equals("不亮")) {
														tvcarportyouqianzhuanxiangdeng
																.setTextColor(getResources()
																		.getColor(
																				R.color.orange));
													}
												}
												if (children.optString(
														"itemName").equals(
														"牌照灯")) {
													tvcarportpaizhaodeng
															.setText(children
																	.optString("valueDesc"));
													if (children.optString(
															"valueDesc")
															.equals("不亮")) {
														tvcarportpaizhaodeng
																.setTextColor(getResources()
																		.getColor(
																				R.color.orange));
													}
												}
												if (children.optString(
														"itemName").equals(
														"刹车灯")) {
													tvcarportshachedeng
															.setText(children
																	.optString("valueDesc"));
													if (children.optString(
															"valueDesc")
															.equals("不亮")) {
														tvcarportshachedeng
																.setTextColor(getResources()
																		.getColor(
																				R.color.orange));
													}
												}
												if (children.optString(
														"itemName").equals(
														"左后转向灯")) {
													tvcarportzuohouzhuanxiangdeng
															.setText(children
																	.optString("valueDesc"));
													if (children.optString(
															"valueDesc")
															.equals("不亮")) {
														tvcarportzuohouzhuanxiangdeng
																.setTextColor(getResources()
																		.getColor(
																				R.color.orange));
													}
												}
												if (children.optString(
														"itemName").equals(
														"右后转向灯")) {
													tvcarportyouhouzhuanxiangdeng
															.setText(children
																	.optString("valueDesc"));
													if (children.optString(
															"valueDesc")
															.equals("不亮")) {
														tvcarportyouhouzhuanxiangdeng
																.setTextColor(getResources()
																		.getColor(
																				R.color.orange));
													}
												}
												if (children.optString(
														"itemName").equals(
														"后雾灯")) {
													tvcarporthouwudengdeng
															.setText(children
																	.optString("valueDesc"));
													if (children.optString(
															"valueDesc")
															.equals("不亮")) {
														tvcarporthouwudengdeng
																.setTextColor(getResources()
																		.getColor(
																				R.color.orange));
													}
												}
											}
										}
										// Each single-value check reads only its first child and
										// casts it to JSONObject. With an empty children array,
										// get(0) throws a JSONException that the catch at the end
										// handles, so the items after this one are not shown.
										if (item.optString("itemName").equals(
												"雨刮片")) {
											JSONObject child = (JSONObject) childrens
													.get(0);
											tvcarreportyuguapian.setText(child
													.optString("valueDesc"));
											// Unlike the lamps, the rule is inverted here: every
											// value other than exactly "正常" is highlighted. For
											// example "偏低" turns orange, and so does an empty
											// valueDesc.
											if (!child.optString("valueDesc")
													.equals("正常")) {
												tvcarreportyuguapian
														.setTextColor(getResources()
																.getColor(
																		R.color.orange));
											}
										}
										if (item.optString("itemName").equals(
												"玻璃水")) {
											JSONObject child = (JSONObject) childrens
													.get(0);
											tvcarreportbolishui.setText(child
													.optString("valueDesc"));
											if (!child.optString("valueDesc")
													.equals("正常")) {
												tvcarreportbolishui
														.setTextColor(getResources()
																.getColor(
																		R.color.orange));
											}
										}
										if (item.optString("itemName").equals(
												"冷却液")) {
											JSONObject child = (JSONObject) childrens
													.get(0);
											tvcarreportlengqueye.setText(child
													.optString("valueDesc"));
											if (!child.optString("valueDesc")
													.equals("正常")) {
												tvcarreportlengqueye
														.setTextColor(getResources()
																.getColor(
																		R.color.orange));
											}
										}
										if (item.optString("itemName").equals(
												"制动液")) {
											JSONObject child = (JSONObject) childrens
													.get(0);
											tvcarreportzhidongye.setText(child
													.optString("valueDesc"));
											if (!child.optString("valueDesc")
													.equals("正常")) {
												tvcarreportzhidongye
														.setTextColor(getResources()
																.getColor(
																		R.color.orange));
											}
										}
										if (item.optString("itemName").equals(
												"电瓶")) {
											JSONObject child = (JSONObject) childrens
													.get(0);
											tvcarreportdianping.setText(child
													.optString("valueDesc"));
											if (!child.optString("valueDesc")
													.equals("正常")) {
												tvcarreportdianping
														.setTextColor(getResources()
																.getColor(
																		R.color.orange));
											}
										}
										if (item.optString("itemName").equals(
												"皮带")) {
											JSONObject child = (JSONObject) childrens
													.get(0);
											tvcarreportpidai.setText(child
													.optString("valueDesc"));
											if (!child.optString("valueDesc")
													.equals("正常")) {
												tvcarreportpidai
														.setTextColor(getResources()
																.getColor(
																		R.color.orange));
											}
										}
										if (item.optString("itemName").equals(
												"发动机机油")) {
											JSONObject child = (JSONObject) childrens
													.get(0);
											tvcarreportfadongjijiyou.setText(child
													.optString("valueDesc"));
											if (!child.optString("valueDesc")
													.equals("正常")) {
												tvcarreportfadongjijiyou
														.setTextColor(getResources()
																.getColor(
																		R.color.orange));
											}
										}
										if (item.optString("itemName").equals(
												"机油滤清器")) {
											JSONObject child = (JSONObject) childrens
													.get(0);
											tvcarreportjiyoulvqingqi
													.setText(child
															.optString("valueDesc"));
											if (!child.optString("valueDesc")
													.equals("正常")) {
												tvcarreportjiyoulvqingqi
														.setTextColor(getResources()
																.getColor(
																		R.color.orange));
											}
										}
										if (item.optString("itemName").equals(
												"空气滤清器")) {
											JSONObject child = (JSONObject) childrens
													.get(0);
											tvcarreportkongqilvqingqi
													.setText(child
															.optString("valueDesc"));
											if (!child.optString("valueDesc")
													.equals("正常")) {
												tvcarreportkongqilvqingqi
														.setTextColor(getResources()
																.getColor(
																		R.color.orange));
											}
										}
										if (item.optString("itemName").equals(
												"空调滤清器")) {
											JSONObject child = (JSONObject) childrens
													.get(0);
											tvcarreportkongtiaolvqingqi
													.setText(child
															.optString("valueDesc"));
											if (!child.optString("valueDesc")
													.equals("正常")) {
												tvcarreportkongtiaolvqingqi
														.setTextColor(getResources()
																.getColor(
																		R.color.orange));
											}
										}
										// The tyre group mixes fields: tread depth and pressure
										// use itemValue, which looks numeric, while valve stems
										// use the descriptive valueDesc. No tyre value is
										// recoloured.
										if (item.optString("itemName").equals(
												"轮胎类")) {
											for (int i1 = 0; i1 < childrens
													.length(); i1++) {
												JSONObject children = childrens
														.getJSONObject(i1);
												// Besides its own value, the front-left tread child
												// supplies the reference tread value shown for the
												// whole tyre section; the other wheels never write
												// that label.
												if (children.optString(
														"itemName").equals(
														"左前轮胎花纹")) {
													tvcarportzuoqianhuawen
															.setText(children
																	.optString("itemValue"));
													tvluntaihuanwen
															.setText(children
																	.optString("defaultValue"));
												}
												if (children.optString(
														"itemName").equals(
														"左后轮胎花纹")) {
													tvcarportzuohouhuanwen
															.setText(children
																	.optString("itemValue"));
												}
												if (children.optString(
														"itemName").equals(
														"右前轮胎花纹")) {
													tvcarportyouqianhuawen
															.setText(children
																	.optString("itemValue"));
												}
												if (children.optString(
														"itemName").equals(
														"右后轮胎花纹")) {
													tvcarportyouhouhuawen
															.setText(children
																	.optString("itemValue"));
												}
												// Valve stems use valueDesc, and again only the
												// front-left entry fills the shared reference label.
												if (children.optString(
														"itemName").equals(
														"左前轮胎气门嘴")) {
													tvcarportzuoqianqimenzui
															.setText(children
																	.optString("valueDesc"));
													tvluntaiqizui
															.setText(children
																	.optString("defaultValue"));
												}
												if (children.optString(
														"itemName").equals(
														"左后轮胎气门嘴")) {
													tvcarportzuohouqizui
															.setText(children
																	.optString("valueDesc"));
												}
												if (children.optString(
														"itemName").equals(
														"右前轮胎气门嘴")) {
													tvcarportyouqianqimenzui
															.setText(children
																	.optString("valueDesc"));
												}
												if (children.optString(
														"itemName").equals(
														"右后轮胎气门嘴")) {
													tvcarportyouhouqimenzui
															.setText(children
																	.optString("valueDesc"));
												}
												// The front-left pressure child sets both the shared
												// reference pressure label and the wheel's own
												// reading, so a reply without it leaves the
												// reference label unset.
												if (children.optString(
														"itemName").equals(
														"左前轮胎压")) {
													tvluntaitaiya
															.setText(children
																	.optString("defaultValue"));
													tvcarportzuoqiantaiya
															.setText(children
																	.optString("itemValue"));
												}
												if (children.optString(
														"itemName").equals(
														"左后轮胎压")) {
													tvcarportzuohoutaiya
															.setText(children
																	.optString("itemValue"));
												}
												if (children.optString(
														"itemName").equals(
														"右前轮胎压")) {
													tvcarportyouqiantaiya
															.setText(children
																	.optString("itemValue"));
												}
												if (children.optString(
														"itemName").equals(
														"右后轮胎压")) {
													tvcarportyouhoutaiya
															.setText(children
																	.optString("itemValue"));
												}
												// The spare tyre has its own three views and never
												// feeds the shared reference labels.
												if (children.optString(
														"itemName").equals(
														"备胎胎压")) {
													tvcarportbeitaitaiya
															.setText(children
																	.optString("itemValue"));
												}
												if (children.optString(
														"itemName").equals(
														"备胎气门嘴")) {
													tvcarportbeitaiqimenzui
															.setText(children
																	.optString("valueDesc"));
												}
												if (children.optString(
														"itemName").equals(
														"备胎花纹")) {
													tvcarportbeitaihuawen
															.setText(children
																	.optString("itemValue"));
												}
											}
										}
										// The front pad supplies both its own reading and the
										// reference value for the pad section; the rear pad
										// supplies only its reading.
										if (item.optString("itemName").equals(
												"刹车片")) {
											for (int i1 = 0; i1 < childrens
													.length(); i1++) {
												JSONObject children = childrens
														.getJSONObject(i1);
												if (children.optString(
														"itemName").equals(
														"前刹车片")) {
													tvshachepian
															.setText(children
																	.optString("defaultValue"));
													tvcarportqianshachepian
															.setText(children
																	.optString("itemValue"));
												}
												if (children.optString(
														"itemName").equals(
														"后刹车片")) {
													tvcarporthoushachepian
															.setText(children
																	.optString("itemValue"));
												}
											}
										}
										// As with the pads, only the front disc fills the shared
										// reference label tvchepan.
										if (item.optString("itemName").equals(
												"刹车盘")) {
											for (int i1 = 0; i1 < childrens
													.length(); i1++) {
												JSONObject children = childrens
														.getJSONObject(i1);
												if (children.optString(
														"itemName").equals(
														"前刹车盘")) {
													tvcarportqianshachepan
															.setText(children
																	.optString("itemValue"));
													tvchepan.setText(children
															.optString("defaultValue"));
												}
												if (children.optString(
														"itemName").equals(
														"后刹车盘")) {
													tvcarporthoushachepan
															.setText(children
																	.optString("itemValue"));
												}
											}
										}
										// Children are matched by name, so the order of the four
										// wheels in the reply does not matter; a wheel missing
										// from the reply keeps the layout's default text.
										if (item.optString("itemName").equals(
												"减震")) {
											for (int i1 = 0; i1 < childrens
													.length(); i1++) {
												JSONObject children = childrens
														.getJSONObject(i1);
												if (children.optString(
														"itemName").equals(
														"左前减震")) {
													tvcarportzuoqianjianzhen
															.setText(children
																	.optString("valueDesc"));
												}
												if (children.optString(
														"itemName").equals(
														"左后减震")) {
													tvcarportzuohoujianzhen
															.setText(children
																	.optString("valueDesc"));
												}
												if (children.optString(
														"itemName").equals(
														"右后减震")) {
													tvcarportyouhoujianzhen
															.setText(children
																	.optString("valueDesc"));
												}
												if (children.optString(
														"itemName").equals(
														"右前减震")) {
													tvcarportyouqianjianzhen
															.setText(children
																	.optString("valueDesc"));
												}
											}
										}
										// The unit is added on the client side: an itemValue of
										// "12000" shows as "12000千米", and a missing value shows
										// just "千米".
										if (item.optString("itemName").equals(
												"行驶里程")) {
											tvcarreportlicheng.setText(item
													.optString("itemValue")
													+ "千米");
										}
										// Remarks show the item's itemValue verbatim, or an empty
										// string when it is missing.
										if (item.optString("itemName").equals(
												"备注")) {
											tvcarreportbeizhu.setText(item
													.optString("itemValue"));
										}

									}

								}
								break;

							default:
								break;
							}
						} else if ("10024".equals(responseCode)) {
							SharedPreferencesUtils.saveBoolean(context,
									"isLogin", false);
							Toast.makeText(context, "登录时间过长，请重新登录",
									Toast.LENGTH_SHORT).show();
							// This activity is not finished here, so it remains on the back stack
							// beneath the login screen.
							startActivity(new Intent(context,
									LoginActivity.class));
						} else {
							// Any other code shows the server's message; if "responseMsg" is
							// missing, the toast is empty.
							Toast.makeText(context,
									jsonObject.optString("responseMsg"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	};

	@Override
	public void initDate() {
		// A fresh map on each call keeps parameters from earlier requests from carrying over into
		// this one.
		map = new HashMap<String, String>();
		map.put("channel", "ac");
		// A missing username or token is sent as an empty string rather than omitted, so the
		// server decides how to reject it.
		map.put("username",
				SharedPreferencesUtils.getString(context, "username", ""));
		map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
		map.put("carId", carId);
		// The first argument, 1, is the request code that the handler's case 1 expects, so the two
		// must change together.
		connectNet(1, handler, Globle.baseUrl
				+ "carowner/getUserCarReport.shtml", map);

	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_car_report);
		rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_second = (TextView) findViewById(R.id.tv_title_second);

		rl_title_fanhui.setOnClickListener(this);
		// The secondary title slot is not used on this screen.
		tv_title_second.setVisibility(View.GONE);

		carId = getIntent().getStringExtra("carId");
		carName = getIntent().getStringExtra("carName");
		// Binds every report view in one place so the handler can fill them later without looking
		// them up again.
		initialize();

		myDialog(context);
	}

	@Override
	public void setTitle() {
		tv_title.setText("车检报告");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_title_fanhui:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Looks up every report view by its ID; each field assigned here is later written by the
	 * handler, so a view ID missing from activity_car_report would leave its field null.
	 */
	private void initialize() {
		llcarreportconnect = (ScrollView) findViewById(R.id.llcarreportconnect);
		tv_carreport = (TextView) findViewById(R.id.tv_carreport);

		tvcarreportcarname = (TextView) findViewById(R.id.tv_car_report_car_name);
		// Shown straight from the Intent extra; a missing extra leaves the view empty.
		tvcarreportcarname.setText(carName);
		tvcarreporttime = (TextView) findViewById(R.id.tv_car_report_time);

		tvcarportdadeng = (TextView) findViewById(R.id.tv_car_port_dadeng);
		tvcarportyuandeng = (TextView) findViewById(R.id.tv_car_port_yuandeng);
		tvcarportxiaodeng = (TextView) findViewById(R.id.tv_car_port_xiaodeng);
		tvcarportwudeng = (TextView) findViewById(R.id.tv_car_port_wudeng);
		tvcarportzuoqianzhuanxiangdeng = (TextView) findViewById(R.id.tv_car_port_zuoqianzhuanxiangdeng);
		tvcarportyouqianzhuanxiangdeng = (TextView) findViewById(R.id.tv_car_port_youqianzhuanxiangdeng);
		tvcarportpaizhaodeng = (TextView) findViewById(R.id.tv_car_port_paizhaodeng);
		tvcarportshachedeng = (TextView) findViewById(R.id.tv_car_port_shachedeng);
		tvcarportzuohouzhuanxiangdeng = (TextView) findViewById(R.id.tv_car_port_zuohouzhuanxiangdeng);
		tvcarportyouhouzhuanxiangdeng = (TextView) findViewById(R.id.tv_car_port_youhouzhuanxiangdeng);
		tvcarporthouwudengdeng = (TextView) findViewById(R.id.tv_car_port_houwudengdeng);

		tvcarreportyuguapian = (TextView) findViewById(R.id.tv_carreport_yuguapian);
		tvcarreportbolishui = (TextView) findViewById(R.id.tv_carreport_bolishui);
		tvcarreportlengqueye = (TextView) findViewById(R.id.tv_carreport_lengqueye);
		tvcarreportzhidongye = (TextView) findViewById(R.id.tv_carreport_zhidongye);
		tvcarreportdianping = (TextView) findViewById(R.id.tv_carreport_dianping);
		tvcarreportpidai = (TextView) findViewById(R.id.tv_carreport_pidai);
		tvcarreportfadongjijiyou = (TextView) findViewById(R.id.tv_carreport_fadongjijiyou);
		tvcarreportjiyoulvqingqi = (TextView) findViewById(R.id.tv_carreport_jiyoulvqingqi);
		tvcarreportkongqilvqingqi = (TextView) findViewById(R.id.tv_carreport_kongqilvqingqi);
		tvcarreportkongtiaolvqingqi = (TextView) findViewById(R.id.tv_carreport_kongtiaolvqingqi);

		tvcarportzuoqianhuawen = (TextView) findViewById(R.id.tv_car_port_zuoqianhuawen);
		tvcarportzuoqianqimenzui = (TextView) findViewById(R.id.tv_car_port_zuoqianqimenzui);
		tvcarportzuoqiantaiya = (TextView) findViewById(R.id.tv_car_port_zuoqiantaiya);
		tvcarportzuohouhuanwen = (TextView) findViewById(R.id.tv_car_port_zuohouhuanwen);
		tvcarportzuohouqizui = (TextView) findViewById(R.id.tv_car_port_zuohouqizui);
		tvcarportzuohoutaiya = (TextView) findViewById(R.id.tv_car_port_zuohoutaiya);
		tvcarportyouqianhuawen = (TextView) findViewById(R.id.tv_car_port_youqianhuawen);
		tvcarportyouqianqimenzui = (TextView) findViewById(R.id.tv_car_port_youqianqimenzui);
		tvcarportyouqiantaiya = (TextView) findViewById(R.id.tv_car_port_youqiantaiya);
		tvcarportyouhouhuawen = (TextView) findViewById(R.id.tv_car_port_youhouhuawen);
		tvcarportyouhouqimenzui = (TextView) findViewById(R.id.tv_car_port_youhouqimenzui);
		tvcarportyouhoutaiya = (TextView) findViewById(R.id.tv_car_port_youhoutaiya);
		tvcarportbeitaihuawen = (TextView) findViewById(R.id.tv_car_port_beitaihuawen);
		tvcarportbeitaiqimenzui = (TextView) findViewById(R.id.tv_car_port_beitaiqimenzui);
		tvcarportbeitaitaiya = (TextView) findViewById(R.id.tv_car_port_beitaitaiya);

		tvcarportqianshachepian = (TextView) findViewById(R.id.tv_car_port_qianshachepian);
		tvcarporthoushachepian = (TextView) findViewById(R.id.tv_car_port_houshachepian);
		tvcarportqianshachepan = (TextView) findViewById(R.id.tv_car_port_qianshachepan);
		tvcarporthoushachepan = (TextView) findViewById(R.id.tv_car_port_houshachepan);

		tvcarportzuoqianjianzhen = (TextView) findViewById(R.id.tv_car_port_zuoqianjianzhen);
		tvcarportyouqianjianzhen = (TextView) findViewById(R.id.tv_car_port_youqianjianzhen);
		tvcarportzuohoujianzhen = (TextView) findViewById(R.id.tv_car_port_zuohoujianzhen);
		tvcarportyouhoujianzhen = (TextView) findViewById(R.id.tv_car_port_youhoujianzhen);

		tvcarreportlicheng = (TextView) findViewById(R.id.tv_carreport_licheng);
		tvcarreportbeizhu = (TextView) findViewById(R.id.tv_carreport_beizhu);

		// These five reference labels are bound here but filled only by the handler, from the
		// defaultValue of particular child entries.
		tvluntaihuanwen = (TextView) findViewById(R.id.tvluntaihuanwen);
		tvluntaiqizui = (TextView) findViewById(R.id.tvluntaiqizui);
		tvluntaitaiya = (TextView) findViewById(R.id.tvluntaitaiya);
		tvshachepian = (TextView) findViewById(R.id.tvshachepian);
		tvchepan = (TextView) findViewById(R.id.tvchepan);
	}

}
