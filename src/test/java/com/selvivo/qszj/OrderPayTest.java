/*
 * Walks a booking from the service sheet (ServerList) through the order page (SubmitOrderActivity)
 * to payment (PayActivity) and the success page. booking() puts the chosen services and a fixed
 * car into Globle and opens ServerList. Its controller stays in a field so tests can later restart
 * it and check that it closes itself once an order exists or payment succeeded. Results from the
 * address and coupon pages are passed back by hand with request codes 1 and 2. post() queries the
 * server directly, as the logged-in user, to check what was stored.
 */
package com.selvivo.qszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.selvivo.qszj.activity.DingDan;
import com.selvivo.qszj.activity.MineYouhuijuan;
import com.selvivo.qszj.activity.NewAddr;
import com.selvivo.qszj.activity.PayActivity;
import com.selvivo.qszj.activity.PaySucessActivity;
import com.selvivo.qszj.activity.SelectAddressActivity;
import com.selvivo.qszj.activity.ServerList;
import com.selvivo.qszj.activity.SubmitOrderActivity;
import com.selvivo.qszj.bean.ServerBean;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.SharedPreferencesUtils;
import com.selvivo.qszj.view.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

/** Submitting a booking as an order and paying for it: balance, Alipay, WeChat and the success page. */
public class OrderPayTest extends AppTest {
	/**
	 * The toast the order page shows for a time the tests treat as too early.
	 */
	private static final String TOO_SOON = "只能预约两天后的服务";
	/**
	 * Set by booking(), so any test that restarts the sheet must go through booking() first.
	 */
	private ActivityController<ServerList> serverList;

	/** The booking tab's selection in Globle, then ServerList as the tab's "下一步" opens it, with its sheet loaded. */
	private ServerList booking(String... idsAndNames) throws Exception {
		// Arguments come in id/name pairs, e.g. ("8","玻璃养护","3","电瓶更换") adds two services. An odd
		// count throws at i + 1. Entries are appended, not replacing earlier ones.
		for (int i = 0; i < idsAndNames.length; i += 2) Globle.serverIdList.add(new ServerBean(idsAndNames[i], idsAndNames[i + 1]));
		Globle.carId = "17";
		Globle.pinpai = "大众";
		Globle.chexi = "朗逸";
		Globle.chexing = "2019款 1.5L 自动舒适版";
		Globle.chexiId = "201";
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ServerList.class);
		it.putExtra("modelId", Globle.chexiId);
		// The car name joins brand, series and model with four spaces.
		it.putExtra("carName", Globle.pinpai + "    " + Globle.chexi + "    " + Globle.chexing);
		it.putExtra("pinpai", Globle.pinpai);
		it.putExtra("chexi", Globle.chexi);
		it.putExtra("chexing", Globle.chexing);
		it.putExtra("carId", Globle.carId);
		serverList = Robolectric.buildActivity(ServerList.class, it).setup();
		ServerList s = serverList.get();
		// The total is shown only once the sheet's data has loaded.
		waitFor(() -> text(s, R.id.tv_server_list_zongji).length() > 0);
		return s;
	}

	/** ServerList's "下一步" to the order page, once its default address has arrived. */
	private SubmitOrderActivity submitPage(ServerList s) throws Exception {
		click(s, R.id.tv_server_list_next);
		// Pausing and stopping the sheet mirrors it being covered by the order page, so a later
		// restart/resume acts like coming back to it.
		serverList.pause().stop();
		SubmitOrderActivity page = next(s, SubmitOrderActivity.class);
		// The order page shows a progress dialog while fetching the default address; the page is
		// returned only after it closes.
		waitFor(() -> !page.pbDialog.isShowing());
		return page;
	}

	/** Opens the time popup, turns the wheels to today + days at the half-day, and confirms. */
	private PopupWindow pickTime(SubmitOrderActivity page, int days, String half) {
		click(page, R.id.tv_submit_order_time);
		PopupWindow pop = popup();
		View v = pop.getContentView();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		((WheelView) v.findViewById(R.id.whv_popw_date_nian)).setSeletion(c.get(Calendar.YEAR) - 2016);
		((WheelView) v.findViewById(R.id.whv_popw_date_yue)).setSeletion(c.get(Calendar.MONTH));
		((WheelView) v.findViewById(R.id.whv_popw_date_day)).setSeletion(c.get(Calendar.DATE) - 1);
		((WheelView) v.findViewById(R.id.whv_popw_date_time)).setSeletion(Arrays.asList(page.HALF_DAYS).indexOf(half));
		v.findViewById(R.id.popw_date_quding).performClick();
		return pop;
	}

	/**
	 * Formats without zero padding, as the page shows dates: 5 Aug 2025 gives "2025-8-5".
	 */
	private static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE);
	}

	private PayActivity submit(SubmitOrderActivity page) throws Exception {
		click(page, R.id.tv_submit_order_next);
		// The order page finishes only after the server accepts the order, so the test waits for
		// that before taking PayActivity.
		waitFor(page::isFinishing);
		return next(page, PayActivity.class);
	}

	private PayActivity payPage(String serviceId, String serviceName) throws Exception {
		login();
		SubmitOrderActivity page = submitPage(booking(serviceId, serviceName));
		pickTime(page, 3, "上午");
		PayActivity pay = submit(page);
		// The balance field fills after its own request; callers start only once it is shown.
		waitFor(() -> text(pay, R.id.tv_pay_yue).length() > 0);
		return pay;
	}

	/** Hands the result the child set back to the screen that asked for it with this request code, as the host does. */
	private void giveResult(Activity from, int request, Activity child) {
		// Reads the result code and intent the child set and delivers them to the asking screen.
		shadowOf(from).callOnActivityResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The stand-in server's reply to a request sent with the logged-in user's token. */
	protected JSONObject post(String path, String... kv) throws Exception {
		// Sends a form body of channel=ac&token=<saved token> followed by each key=value pair,
		// with values URL-encoded. Keys are sent as given and must be in pairs.
		StringBuilder b = new StringBuilder("channel=ac&token=" + SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), "token", ""));
		for (int i = 0; i < kv.length; i += 2) b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		// Paths become baseUrl + path + ".shtml", e.g. "user/getAmount" asks for
		// user/getAmount.shtml.
		HttpURLConnection c = (HttpURLConnection) new URL(Globle.baseUrl + path + ".shtml").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(b.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The whole reply is read as one JSON object. An HTTP error status makes getInputStream
		// throw.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	private JSONObject order(PayActivity pay) throws Exception {
		return post("order/carowner/orderInfo", "id", pay.getIntent().getStringExtra("orderId"));
	}

	@Test
	public void submitsTheBookingWithAddressTimeCouponAndRemark() throws Exception {
		login();
		ServerList s = booking("1", "轮胎更换");
		ListView lv = s.findViewById(R.id.lv_server_list);
		// Adds one to the quantity of the first line before going on.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.num_add).performClick();
		SubmitOrderActivity page = submitPage(s);
		click(page, R.id.ll_submit_order_addr);
		SelectAddressActivity pick = next(page, SelectAddressActivity.class);
		ListView al = pick.findViewById(R.id.lv_addr);
		waitFor(() -> al.getAdapter() != null && al.getCount() == 2);
		ImageView mark = al.getAdapter().getView(0, null, al).findViewById(R.id.iv_adapter_select_addr_select);
		// The default address, first in the list, carries the selected mark.
		assertEquals(R.mipmap.fuwu_select, shadowOf(mark.getDrawable()).getCreatedFromResId());
		// Leaving with the back button and delivering that result must keep the default address on
		// the order page.
		click(pick, R.id.rl_title_fanhui);
		giveResult(page, 1, pick);
		assertEquals("广东省广州市天河区体育西路1号", text(page, R.id.tv_submit_order_addr_name_addr));
		// The visit fee is 30 and the total is 1288.0.
		assertEquals("30", text(page, R.id.tv_submit_order_shangmenfei));
		assertEquals("1288.0", text(page, R.id.tv_submit_order_zongji));

		pickTime(page, 3, "上午");
		// The page shows the date, two spaces, then the half-day.
		assertEquals(day(3) + "  上午", text(page, R.id.tv_submit_order_time));

		click(page, R.id.tv_submit_youhuiquan_select);
		MineYouhuijuan coupons = next(page, MineYouhuijuan.class);
		ListView cl = coupons.findViewById(R.id.lv_daijinjuan);
		waitFor(() -> cl.getAdapter() != null && cl.getCount() == 2);
		// The first coupon click leaves the page open even after 600 ms; only the second one,
		// index 1, finishes it.
		for (int i = 0; i < 2; i++) {
			cl.performItemClick(cl.getAdapter().getView(i, null, cl), i, i);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			assertEquals(i == 1, coupons.isFinishing());
		}
		giveResult(page, 2, coupons);
		assertEquals("20元优惠券", text(page, R.id.tv_submit_youhuiquan_value));
		// 1288 minus the 20 coupon gives 1268.0.
		assertEquals("1268.0", text(page, R.id.tv_submit_order_zongji));

		type(page, R.id.et_submit_order_beizhu, "请按门铃");
		PayActivity pay = submit(page);
		assertEquals("1268.0", pay.getIntent().getStringExtra("money"));
		assertTrue(Globle.shengchengOrder);
		JSONObject o = order(pay);
		assertEquals("waitPay", o.getString("status"));
		assertEquals(1268, o.getInt("actualAmount"));
		assertEquals("QS20-0001", o.getString("coupons"));
		assertEquals("请按门铃", o.getString("remark"));
		// A morning booking is stored as 11:00:00; the afternoon one in the next test is stored as
		// 13:00:00.
		assertEquals(day(3) + "  11:00:00", o.getString("expectTime"));
		// The server holds just the street part, while the page showed the full region plus
		// street.
		assertEquals("体育西路1号", o.getString("contactAddress"));
		// With Globle.shengchengOrder set, coming back to the sheet ends it.
		serverList.restart().resume();
		assertTrue(s.isFinishing());
	}

	@Test
	public void submitNeedsTimeAndAddressWhichIsPickedOrCreated() throws Exception {
		login();
		// Deleting both seeded addresses leaves the user with none, so the page has no default.
		post("carowner/deleteAddress", "id", "8");
		post("carowner/deleteAddress", "id", "9");
		SubmitOrderActivity page = submitPage(booking("2", "内饰清洗"));
		// With no time set, submitting shows a toast and opens the time popup.
		click(page, R.id.tv_submit_order_next);
		assertEquals("请填写预约时间", ShadowToast.getTextOfLatestToast());
		assertTrue(popup().isShowing());
		pickTime(page, 4, "下午");
		click(page, R.id.tv_submit_order_next);
		assertEquals("请填写地址信息", ShadowToast.getTextOfLatestToast());
		// With no address it stops at the toast and starts nothing.
		assertNull(shadowOf(page).peekNextStartedActivity());

		click(page, R.id.ll_submit_order_addr);
		// The picker is built from the intent the page started, and its controller is kept so it
		// can be resumed after a new address is saved.
		ActivityController<SelectAddressActivity> pc = Robolectric.buildActivity(SelectAddressActivity.class,
				shadowOf(page).getNextStartedActivity()).setup();
		SelectAddressActivity pick = pc.get();
		waitFor(() -> visible(pick, R.id.tvaddr));
		click(pick, R.id.tv_addr_add);
		NewAddr add = next(pick, NewAddr.class);
		type(add, R.id.tv_new_addr_name, "李四");
		type(add, R.id.tv_new_addr_phone, "13900000000");
		// This intent plays the region picker's reply, delivered below with request code 1 and
		// result code 1.
		Intent region = new Intent().putExtra("shengfen", "广东省").putExtra("shiqu", "广州市").putExtra("xianqu", "越秀区")
				.putExtra("shengfenid", "440000").putExtra("shiquid", "440100").putExtra("xianquid", "440104");
		click(add, R.id.ll_new_addr_chengqu);
		shadowOf(add).callOnActivityResult(1, 1, region);
		// Saving without a street is refused with a toast, and the form stays open.
		click(add, R.id.tv_new_addr_baocun);
		assertEquals("请填写地址", ShadowToast.getTextOfLatestToast());
		type(add, R.id.tv_new_addr_addr, "中山五路2号");
		click(add, R.id.tv_new_addr_baocun);
		waitFor(add::isFinishing);
		// Resuming the picker reloads it with the one new address.
		pc.pause().resume();
		ListView lv = pick.findViewById(R.id.lv_addr);
		waitFor(() -> lv.getAdapter() != null && lv.getCount() == 1);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertTrue(pick.isFinishing());
		giveResult(page, 1, pick);
		assertEquals("李四", text(page, R.id.tv_submit_order_addr_name));
		assertEquals("广东省广州市越秀区中山五路2号", text(page, R.id.tv_submit_order_addr_name_addr));

		// A too-early time is chosen and the popup is cancelled, so the earlier 4-day afternoon
		// time must survive into the order.
		PopupWindow pop = pickTime(page, 0, "上午");
		pop.getContentView().findViewById(R.id.popw_date_quxiao).performClick();
		JSONObject o = order(submit(page));
		assertEquals("440104", o.getString("area"));
		assertEquals(day(4) + "  13:00:00", o.getString("expectTime"));
	}

	@Test
	public void aCouponBelowItsMinimumLooksUnusableAndIsNotTaken() throws Exception {
		login();
		// Opens the coupon page directly with a total of 80, labour of 20 and no coupon already
		// chosen.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MineYouhuijuan.class).putExtra("from", "submit")
				.putExtra("money", 80f).putExtra("serviceMoney", 20f).putExtra("youhuiquanCode", "");
		MineYouhuijuan coupons = start(it, MineYouhuijuan.class);
		ListView cl = coupons.findViewById(R.id.lv_daijinjuan);
		waitFor(() -> cl.getAdapter() != null && cl.getCount() == 2);
		View row = cl.getAdapter().getView(1, null, cl);
		// Coupon row 1 gets the grey background, and clicking it leaves the page open.
		assertEquals(R.mipmap.daijinjuan_grey, CarTest.background(row, R.id.ll_daijiinjuan_bk));
		cl.performItemClick(row, 1, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(coupons.isFinishing());
	}

	@Test
	public void labourAloneTakesTheCouponAndFlaggedPartsCountAsGoods() throws Exception {
		login();
		SubmitOrderActivity page = submitPage(booking("8", "玻璃养护", "3", "电瓶更换"));
		// Two services give a total of 733.0.
		assertEquals("733.0", text(page, R.id.tv_submit_order_zongji));
		page.findViewById(R.id.tv_submit_youhuiquan_select).performClick();
		Intent asked = shadowOf(page).getNextStartedActivity();
		// Only the labour part, 20, is passed as serviceMoney.
		assertEquals(20f, asked.getFloatExtra("serviceMoney", 0), 0);
		// Hands back a 50 coupon by hand. The page caps it at 20, so 733 becomes 713.0 and a toast
		// explains the cap.
		shadowOf(page).callOnActivityResult(2, 2, new Intent().putExtra("youhuiquanValue", "50").putExtra("youhuiquanCode", "QS50"));
		assertEquals("优惠券只能抵扣工时费", ShadowToast.getTextOfLatestToast());
		assertEquals("713.0", text(page, R.id.tv_submit_order_zongji));
		assertEquals("－￥20.0元", text(page, R.id.tv_submit_youhuiquan_money));
	}

	@Test
	public void timeMustBeAtLeastTwoDaysAhead() throws Exception {
		login();
		SubmitOrderActivity page = submitPage(booking("2", "内饰清洗"));
		// Tries days 0 to 2 with each half-day. Only day 2 afternoon is accepted, and only before
		// noon: at 10:00 that one slot passes, at 15:00 all six are refused.
		for (int days = 0; days < 3; days++) {
			for (String half : page.HALF_DAYS) {
				boolean ok = days == 2 && half.equals("下午") && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
				ShadowToast.reset();
				PopupWindow pop = pickTime(page, days, half);
				// The message names the day and half-day so a failure shows which slot broke.
				assertEquals(days + half, ok ? null : TOO_SOON, ShadowToast.getTextOfLatestToast());
				assertEquals(days + half, !ok, pop.isShowing());
				assertEquals(ok, text(page, R.id.tv_submit_order_time).endsWith(half));
				// Closes any popup left open so each pick starts fresh.
				pop.dismiss();
			}
		}
		// Confirming without turning the wheels takes the earliest slot: before noon, day 2
		// afternoon; from noon, day 3 morning.
		click(page, R.id.tv_submit_order_time);
		popup().getContentView().findViewById(R.id.popw_date_quding).performClick();
		boolean pm = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 12;
		assertEquals("the earliest slot", day(pm ? 3 : 2) + (pm ? "  上午" : "  下午"), text(page, R.id.tv_submit_order_time));
	}

	@Test
	public void paysFromTheBalanceAndResetsTheBooking() throws Exception {
		PayActivity pay = payPage("3", "电瓶更换");
		// Records the balance before paying, to check the 559 deduction afterwards.
		int balance = post("user/getAmount").getInt("amount");
		assertEquals("559.0", text(pay, R.id.tv_pay_yue));
		// The balance covers the whole 559, so nothing is left to pay and the external-pay choices
		// stay hidden.
		assertEquals("0", text(pay, R.id.tv_pay_real_paymoney));
		assertFalse(visible(pay, R.id.ll_pay));
		click(pay, R.id.btn_pay_zhifu);
		waitForToast("支付成功");
		assertTrue(pay.isFinishing());
		assertEquals("paid", order(pay).getString("status"));
		assertEquals(balance - 559, post("user/getAmount").getInt("amount"));
		assertTrue(Globle.paySucess);
		// Coming back to the sheet after paying ends it, clears paySucess and empties the
		// selection.
		serverList.restart().resume();
		assertTrue(serverList.get().isFinishing());
		assertFalse(Globle.paySucess);
		assertTrue(Globle.serverIdList.isEmpty());
	}

	@Test
	public void alipayAndWechatLeaveTheOrderUnpaid() throws Exception {
		PayActivity pay = payPage("3", "电瓶更换");
		int balance = post("user/getAmount").getInt("amount");
		((ToggleButton) pay.findViewById(R.id.tb_pay_selector)).performClick();
		assertEquals("0", text(pay, R.id.tv_pay_yue));
		assertEquals("559.0", text(pay, R.id.tv_pay_real_paymoney));
		assertTrue(visible(pay, R.id.ll_pay));
		click(pay, R.id.btn_pay_zhifu);
		// In the test both Alipay and WeChat end with 支付失败; the order stays waitPay and the
		// balance is untouched.
		waitForToast("支付失败");
		click(pay, R.id.iv_weixin);
		click(pay, R.id.btn_pay_zhifu);
		waitFor(() -> !pay.pbDialog.isShowing());
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		assertFalse(Globle.paySucess);
		JSONObject o = order(pay);
		assertEquals("waitPay", o.getString("status"));
		assertEquals(0, o.getInt("pAmount"));
		assertEquals(balance, post("user/getAmount").getInt("amount"));
	}

	@Test
	public void alipaySuccessOpensTheSuccessPageWhoseButtonOpensTheOrders() throws Exception {
		PayActivity pay = payPage("2", "内饰清洗");
		// Only here, in the test, does Alipay answer: first "being confirmed", then paid.
		Field f = PayActivity.class.getDeclaredField("handler");
		f.setAccessible(true);
		Handler alipay = (Handler) f.get(pay);
		// Message 4 with status 8000 gives 支付结果确认中 and leaves the page open. Status 9000 with
		// out_trade_no equal to the order number then gives success and opens the success page.
		alipay.obtainMessage(4, "resultStatus={8000};memo={处理中};result={}").sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("支付结果确认中", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		alipay.obtainMessage(4, "resultStatus={9000};memo={};result={out_trade_no=\"" + pay.getIntent().getStringExtra("orderno") + "\"}").sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
		PaySucessActivity done = next(pay, PaySucessActivity.class);
		// The view-orders button closes the success page. The restarted sheet then finishes itself
		// and opens the order list.
		click(done, R.id.btn_pay_success_chankandingdan);
		assertTrue(done.isFinishing());
		serverList.restart().resume();
		assertTrue(serverList.get().isFinishing());
		assertEquals(DingDan.class.getName(), shadowOf(serverList.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void balanceToggleDecidesWhatIsLeftToPay() throws Exception {
		login();
		int b = post("user/getAmount").getInt("amount");
		// Opens payment directly for an order of 5000 with nothing paid yet.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("orderId", "1")
				.putExtra("orderno", "QS1").putExtra("money", "5000").putExtra("pAmount", "0").putExtra("from", "DingDan");
		PayActivity pay = start(it, PayActivity.class);
		ToggleButton tb = pay.findViewById(R.id.tb_pay_selector);
		waitFor(() -> text(pay, R.id.tv_pay_yue).length() > 0);
		// With the balance on, the balance is shown and the rest is a float: a balance of 600
		// reads "600/4400.0".
		assertEquals(b + "/" + (5000f - b), text(pay, R.id.tv_pay_yue) + "/" + text(pay, R.id.tv_pay_real_paymoney));
		// Alipay is the default choice.
		assertEquals(R.mipmap.fuwu_select, shadowOf(((ImageView) pay.findViewById(R.id.iv_zhifubao)).getDrawable()).getCreatedFromResId());
		tb.performClick();
		// Off, the whole 5000 is left, shown as passed in.
		assertEquals("0/5000", text(pay, R.id.tv_pay_yue) + "/" + text(pay, R.id.tv_pay_real_paymoney));
		tb.performClick();
		assertEquals(b + "/" + (5000f - b), text(pay, R.id.tv_pay_yue) + "/" + text(pay, R.id.tv_pay_real_paymoney));
		assertTrue(visible(pay, R.id.ll_pay));

		// For a partly paid order (500 with 100 paid) the toggle is disabled and shows
		// "100.0/400.0".
		PayActivity part = start(new Intent(it).putExtra("money", "500").putExtra("pAmount", "100"), PayActivity.class);
		assertFalse(((ToggleButton) part.findViewById(R.id.tb_pay_selector)).isEnabled());
		assertEquals("100.0/400.0", text(part, R.id.tv_pay_yue) + "/" + text(part, R.id.tv_pay_real_paymoney));

		// Refunding the whole balance leaves it at 0 for the next case.
		post("order/carowner/userApplyRefund", "amount", "" + b, "accountName", "张三", "bankAccount", "6222", "bankName", "工商银行");
		PayActivity none = start(it, PayActivity.class);
		ToggleButton off = none.findViewById(R.id.tb_pay_selector);
		waitFor(() -> text(none, R.id.tv_pay_yue).length() > 0);
		// With a zero balance the toggle is neither on nor enabled, and the full 5000.0 is left to
		// pay.
		assertFalse(off.isChecked() || off.isEnabled());
		assertEquals("0/5000.0", text(none, R.id.tv_pay_yue) + "/" + text(none, R.id.tv_pay_real_paymoney));
	}
}
