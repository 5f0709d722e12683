/*
 * Exercises the order list (DingDan) against the seeded server, and the screens it leads to:
 * cancel popups, payment, detail and rating. Its static helpers are shared with other tests:
 * reseed and reseedAll, drag, failedPullUp and row. rows() blocks until the list holds exactly n
 * rows with the progress dialog gone. row() scrolls a position into view and returns its laid-out
 * child. states() folds every row into its label plus letters for the visible buttons, so a whole
 * list is compared as one string.
 */
package com.selvivo.qszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selvivo.qszj.activity.DingDan;
import com.selvivo.qszj.activity.DingDanDetail;
import com.selvivo.qszj.activity.HomeActivity;
import com.selvivo.qszj.activity.PayActivity;
import com.selvivo.qszj.activity.XingJiPingJia;
import com.selvivo.qszj.adaper.DingDanAdapter;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.bean.DingDanBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Consumer;

import stubserver.StubServer;

/** My orders: the status tabs, the rows, paging, cancelling, paying, the detail and rating. */
public class MyOrdersTest extends AppTest {

	@Test
	public void ordersFromTheMineTabByStatus() throws Exception {
		login();
		HomeActivity home = start(HomeActivity.class);
		// The idle lets the mine tab build its views before its orders entry is clicked.
		click(home, R.id.ll_home_mine);
		shadowOf(Looper.getMainLooper()).idle();
		click(home, R.id.ll_mine_dingdan);
		DingDan dd = next(home, DingDan.class);
		ListView lv = rows(dd, 5);
		// The five seeded orders in list order. For example "待付款 QZ" means that label with the
		// cancel and pay buttons shown, and "已取消 " with nothing after the space means no button
		// and no technician.
		assertEquals("待付款 QZ|进行中 QT|已取消 |待评价 PT|已评价 T", states(lv));
		View pay = row(lv, 0);
		assertTrue(text(pay, R.id.tv_adapter_dingdan_dingdanhao).startsWith("订单号:QS20240602"));
		assertEquals("下单时间:2024-06-02", text(pay, R.id.tv_addapter_dingdan_time));
		assertEquals("大众  朗逸  2019款 1.5L 自动舒适版", text(pay, R.id.tv_adapter_dingdan_car_name));
		assertEquals("小保养", text(pay, R.id.tv_adapter_dingdan_fuwu1));
		assertEquals("李师傅", text(row(lv, 1), R.id.tv_adapter_dingdan_jishi_name));
		assertEquals("已优惠20元", text(row(lv, 4), R.id.tv_adapter_dingdan_youhuiquan));

		// Each status tab reloads the list, so each wait is for a one-row result.
		click(dd, R.id.tv_dingdan_daipingjia);
		assertEquals("待评价 PT", states(rows(dd, 1)));
		click(dd, R.id.tv_dingdan_quxiao);
		assertEquals("已取消 ", states(rows(dd, 1)));
		click(dd, R.id.tv_dingdan_daifukuan);
		assertEquals("待付款 QZ", states(rows(dd, 1)));
	}

	@Test
	public void cancelAnOrderThroughTheConfirmAndReasonsPopups() throws Exception {
		login();
		DingDan dd = start(DingDan.class);
		ListView lv = rows(dd, 5);
		// Row 1 is the in-progress order with a cancel button; its cancel first asks for
		// confirmation in its own popup.
		row(lv, 1).findViewById(R.id.tv_adapter_dingdan_quxiao).performClick();
		popupClick(R.id.tv_popw_quxiao_dingdan_befor1_queding);
		// After confirming, popup() returns the reasons popup that replaced it.
		View reasons = popup().getContentView();
		((CheckBox) reasons.findViewById(R.id.cb2)).setChecked(true);
		((EditText) reasons.findViewById(R.id.et_popw_quxiao_dingdan_content)).setText("改天再约");
		reasons.findViewById(R.id.btn_pp_dingdan_tijiao).performClick();
		assertFalse(popup().isShowing());
		// The list reloads after cancelling and still holds five rows; only row 1's label changes.
		waitFor(() -> "已取消".equals(text(row(lv, 1), R.id.tv_addapter_dingdan_state)));
		String no = text(row(lv, 1), R.id.tv_adapter_dingdan_dingdanhao);
		// The cancelled tab now holds the seeded cancelled order plus this one, with this one
		// first.
		click(dd, R.id.tv_dingdan_quxiao);
		assertEquals(no, text(row(rows(dd, 2), 0), R.id.tv_adapter_dingdan_dingdanhao));
	}

	@Test
	public void payFromTheListAndFromTheDetail() throws Exception {
		login();
		DingDan dd = start(DingDan.class);
		ListView lv = rows(dd, 5);
		// The row total carries a leading "￥" (see the detail test), so "￥1268.0" becomes
		// "1268.0".
		String total = text(row(lv, 0), R.id.tv_adapter_dingdan_zongji).substring(1);
		row(lv, 0).findViewById(R.id.tv_adapter_dingdan_zhifu).performClick();
		// peek leaves the intent queued, so next() below can still open PayActivity from it.
		Intent in = shadowOf(dd).peekNextStartedActivity();
		assertEquals("DingDan", in.getStringExtra("from"));
		// "0" means nothing has been paid on this order yet.
		assertEquals("0", in.getStringExtra("pAmount"));
		String orderno = in.getStringExtra("orderno");
		// The row shows "订单号:" followed by the number, so the extra must be its tail.
		assertTrue(text(row(lv, 0), R.id.tv_adapter_dingdan_dingdanhao).endsWith(orderno));
		assertEquals(total, text(next(dd, PayActivity.class), R.id.tv_pay_money));

		// The detail of the unpaid order: its remark, no coupon row and the pay bar.
		lv.performItemClick(row(lv, 0), 0, 0);
		DingDanDetail detail = next(dd, DingDanDetail.class);
		// The detail fills in after its own request, so the test polls until its total equals the
		// list's.
		waitFor(() -> text(detail, R.id.tv_dingdan_detail_order_zongji).equals(total));
		assertEquals("请提前电话联系", text(detail, R.id.et_dingdan_detail_beizhu));
		assertFalse(visible(detail, R.id.ll_dingdan_detail_youhuijuan));
		assertTrue(visible(detail, R.id.ra_dingdan_detial));
		click(detail, R.id.tv_dingdan_detail_order_next);
		in = shadowOf(detail).peekNextStartedActivity();
		assertEquals("DingDanDetail", in.getStringExtra("from"));
		assertEquals(orderno, in.getStringExtra("orderno"));
		assertEquals(total, text(next(detail, PayActivity.class), R.id.tv_pay_money));
	}

	@Test
	public void orderDetailShowsServicesPartsAmountsAddressAndTime() throws Exception {
		login();
		DingDan dd = start(DingDan.class);
		ListView lv = rows(dd, 5);
		// Row 4 is the rated order that used a coupon, so the coupon fields are filled and no pay
		// bar is shown.
		lv.performItemClick(row(lv, 4), 4, 4);
		DingDanDetail d = next(dd, DingDanDetail.class);
		waitFor(() -> !text(d, R.id.tv_dingdan_detail_order_zongji).isEmpty());
		assertEquals("大众朗逸2019款 1.5L 自动舒适版", text(d, R.id.tv_dingdan_detail_order_carname));
		assertEquals("2024-5-9  11:00:00", text(d, R.id.tv_dingdan_detail_time));
		assertEquals("张三", text(d, R.id.tv_dingdan_detail_name));
		assertEquals("广东省广州市天河区体育西路1号", text(d, R.id.tv_dingdan_detail_addr));
		assertEquals("30", text(d, R.id.tv_dingdan_detail_shangmenfei));
		assertEquals("20元优惠券", text(d, R.id.tv_dingdan_detail_youhuiquan_value));
		assertEquals("20.0", text(d, R.id.tv_dingdan_detail_youhuiquan_money));
		// The list prefixes the total with "￥" and the detail does not, hence the concatenation.
		assertEquals(text(row(lv, 4), R.id.tv_adapter_dingdan_zongji), "￥" + text(d, R.id.tv_dingdan_detail_order_zongji));
		assertFalse(visible(d, R.id.ra_dingdan_detial));
		ListView services = d.findViewById(R.id.lv_dingdan_detail_xiangqing);
		assertEquals(1, services.getAdapter().getCount());
		View line = services.getAdapter().getView(0, null, services);
		assertEquals("玻璃养护", text(line, R.id.adapter_server_list_name));
		assertEquals(2, ((android.view.ViewGroup) line.findViewById(R.id.ll_adapter_server_list_shangpin)).getChildCount());
	}

	@Test
	public void rateAWorkedOrder() throws Exception {
		login();
		// The controller is kept so the list can be paused and resumed after rating, which reloads
		// it.
		ActivityController<DingDan> c = Robolectric.buildActivity(DingDan.class).setup();
		DingDan dd = c.get();
		rows(dd, 5);
		click(dd, R.id.tv_dingdan_daipingjia);
		// The rate-later tab holds a single order, and its P button opens the rating page.
		row(rows(dd, 1), 0).findViewById(R.id.tv_adapter_dingdan_pingjia).performClick();
		XingJiPingJia rate = next(dd, XingJiPingJia.class);
		((RatingBar) rate.findViewById(R.id.rb_1)).setRating(5);
		((RatingBar) rate.findViewById(R.id.rb_2)).setRating(4);
		((RatingBar) rate.findViewById(R.id.rb_3)).setRating(3);
		click(rate, R.id.btn_pingjia_tijiao);
		waitFor(rate::isFinishing);
		// On resume the list keeps the rate-later filter; with the order now rated that tab is
		// empty.
		c.pause().resume();
		waitFor(() -> ((ListView) dd.findViewById(R.id.lv_dingdan)).getAdapter().getCount() == 0);
		click(dd, R.id.tv_dingdan_quanbu);
		// Under the all tab the rated order now reads 已评价 T, like the seeded one after it.
		assertEquals("待付款 QZ|进行中 QT|已取消 |已评价 T|已评价 T", states(rows(dd, 5)));
	}

	/** The label, the buttons (Q cancel, Z pay, P rate) and the technician (T) each status shows. */
	@Test
	public void rowsShowTheButtonsOfTheirStatusAndCancelAsksFirst() throws Exception {
		// No login and no server rows are needed: the ten orders below are built locally and the
		// adapter is swapped in.
		DingDan dd = start(DingDan.class);
		String[] statuses = { "waitPay", "paid", "assigned", "confirming", "confirmed", "working", "break", "worked", "finished", "canceled" };
		JsonArray a = new JsonArray();
		for (String s : statuses) {
			// JsonParser accepts the single-quoted, unquoted-key JSON. Only the waitPay order gets
			// a cars object.
			a.add(JsonParser.parseString("{id:'" + s + "',status:'" + s + "',orderTime:'2024-06-01 10:00:00',technicianName:'王师傅',"
					+ (s.equals("waitPay") ? "cars:{carModel:'朗逸'}," : "")
					+ "amount:100,actualAmount:80,serviceList:[{serviceName:'小保养'},{serviceName:'空调清理'}]}"));
		}
		List<DingDanBean> beans = new Gson().fromJson(a, new TypeToken<List<DingDanBean>>() {}.getType());
		ListView lv = dd.findViewById(R.id.lv_dingdan);
		// Replaces whatever adapter the activity set. The handler runs on the main looper, so the
		// idle below lets it settle.
		lv.setAdapter(new DingDanAdapter(beans, dd, new Handler(Looper.getMainLooper())));
		shadowOf(Looper.getMainLooper()).idle();
		// Status to row: waitPay shows QZ, paid shows Q only, assigned/confirming/confirmed show
		// QT, working/break show T, worked shows PT, finished shows T, canceled shows nothing.
		assertEquals("待付款 QZ|进行中 Q|进行中 QT|进行中 QT|进行中 QT|进行中 T|进行中 T|待评价 PT|已评价 T|已取消 ", states(lv));
		assertEquals("王师傅", text(row(lv, 5), R.id.tv_adapter_dingdan_jishi_name));
		assertEquals("空调清理", text(row(lv, 0), R.id.tv_adapter_dingdan_fuwu2));
		// a row reused for an order without a car shows no car
		View carRow = lv.getAdapter().getView(0, null, lv);
		assertEquals("", text(lv.getAdapter().getView(1, carRow, lv), R.id.tv_adapter_dingdan_car_name));

		// A confirmed order asks with its own popup; an unpaid one goes straight to the reasons,
		// which need a ticked box: a note alone is refused.
		row(lv, 4).findViewById(R.id.tv_adapter_dingdan_quxiao).performClick();
		popupClick(R.id.tv_popw_quxiao_dingdan_befor2_quxiao);
		assertFalse(popup().isShowing());
		// Window alpha must be back to exactly 1 once the popup is closed.
		assertEquals(1f, dd.getWindow().getAttributes().alpha, 0f);
		// The unpaid order in row 0 opens the reasons popup directly, with no confirmation step.
		row(lv, 0).findViewById(R.id.tv_adapter_dingdan_quxiao).performClick();
		View reasons = popup().getContentView();
		((EditText) reasons.findViewById(R.id.et_popw_quxiao_dingdan_content)).setText("不想要了");
		reasons.findViewById(R.id.btn_pp_dingdan_tijiao).performClick();
		// A note without a ticked reason is refused with a toast, and the popup stays open.
		assertEquals("请选择取消订单原因", ShadowToast.getTextOfLatestToast());
		assertTrue(popup().isShowing());
		reasons.findViewById(R.id.popw_dingdan_cancel).performClick();
		assertFalse(popup().isShowing());
	}

	@Test
	public void pullingUpLoadsTheNextPageAndPullingDownStartsAgain() throws Exception {
		// Seven copies of the fifth order make twelve orders, enough for one page of ten plus a
		// second page of two.
		reseed(this, u -> {
			JsonArray orders = u.getAsJsonArray("seedOrders");
			for (int i = 0; i < 7; i++) orders.add(orders.get(4).deepCopy());
		});
		login();
		ActivityController<DingDan> c = Robolectric.buildActivity(DingDan.class).setup();
		DingDan dd = c.get();
		ListView lv = rows(dd, 10);
		View pull = dd.findViewById(R.id.dingdan_pull_refresh_view);
		// Scrolling to the last row puts the list at its bottom so an upward drag counts as
		// pulling up.
		lv.setSelection(9);
		// A failed pull first: the next pull must still fetch page two.
		failedPullUp(this, pull);
		drag(pull, -300);
		rows(dd, 12);
		lv.setSelection(11);
		// A third page has nothing, so the list stays at 12 and a toast says so.
		drag(pull, -300);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(12, lv.getAdapter().getCount());
		// Resuming reloads from the first page, back to ten rows.
		c.pause().resume();
		rows(dd, 10);
		lv.setSelection(0);
		// Pulling down from the top restarts at page one, and the view must scroll back to rest at
		// 0.
		drag(pull, 300);
		rows(dd, 10);
		assertEquals(0, pull.getScrollY());
	}

	// ---- helpers ----

	/** Restarts the stand-in server from a copy of the seed with the demo user changed. */
	static void reseed(AppTest t, Consumer<JsonObject> edit) throws Exception {
		// Only the first user, the one tests log in as, is edited.
		reseedAll(t, db -> edit.accept(db.getAsJsonArray("users").get(0).getAsJsonObject()));
	}

	/** Restarts the stand-in server from a copy of the whole seed as changed. */
	static void reseedAll(AppTest t, Consumer<JsonObject> edit) throws Exception {
		// The edited seed is written to a fresh temp directory, so the checked-in seed file is
		// never touched.
		Path dir = Files.createTempDirectory("seed");
		JsonObject db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data/seed.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		edit.accept(db);
		Files.write(dir.resolve("seed.json"), db.toString().getBytes(StandardCharsets.UTF_8));
		// The old server is stopped before the new one starts, and t.server is replaced so later
		// calls use the new one.
		t.server.stop();
		t.server = StubServer.start(0, dir.toString());
		// Both the file and the directory are removed once the new server has started from them.
		Files.delete(dir.resolve("seed.json"));
		Files.delete(dir);
		// online() runs only once the new server is up.
		t.online();
	}

	/** Drags the pull-to-refresh view by dy pixels with a finger, as the user pulls. */
	static void drag(View v, int dy) {
		// Idling first lets pending layout finish, so width and height are real.
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four moves of a quarter each, 10 ms apart, then the lift at 50 ms. For dy = -300 the
		// finger passes y-75, y-150, y-225 and ends at y-300.
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 4f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Pulls up with the network down: the pull ends, and the next pull asks for the same page. */
	static void failedPullUp(AppTest t, View pull) throws Exception {
		// With the network down the pull must end with the 网络异常 toast and the view scrolled back
		// to 0, before the network is restored for the next pull.
		t.offline();
		drag(pull, -300);
		t.waitForToast("网络异常");
		assertEquals(0, pull.getScrollY());
		t.online();
	}

	/** The order list once it holds n rows. */
	private ListView rows(BaseActivity a, int n) throws Exception {
		ListView lv = a.findViewById(R.id.lv_dingdan);
		// All four checks are needed: the progress dialog gone, the adapter set, exactly n rows,
		// and at least one row laid out for row() to read.
		waitFor(() -> !a.pbDialog.isShowing() && lv.getAdapter() != null && lv.getAdapter().getCount() == n && lv.getChildCount() > 0);
		return lv;
	}

	/**
	 * Scrolls the position into view and idles on both sides so the list lays it out. The child
	 * index is offset by the first visible position: with row 3 first on screen, position 5 is
	 * child 2.
	 */
	static View row(ListView lv, int i) {
		shadowOf(Looper.getMainLooper()).idle();
		lv.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
	}

	/** Each row as its status label and the letters of what it shows, rows joined by "|". */
	private static String states(ListView lv) {
		// Rows are joined by "|", each as its label, a space, then a letter for every visible item
		// in the order of ids.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View r = row(lv, i);
			b.append(i == 0 ? "" : "|").append(text(r, R.id.tv_addapter_dingdan_state)).append(' ');
			int[] ids = { R.id.tv_adapter_dingdan_quxiao, R.id.tv_adapter_dingdan_zhifu, R.id.tv_adapter_dingdan_pingjia, R.id.ll_adapter_dingdan_jishi };
			for (int k = 0; k < 4; k++) {
				// The letters follow the ids array: Q cancel, Z pay, P rate, T technician.
				if (r.findViewById(ids[k]).getVisibility() == View.VISIBLE) b.append("QZPT".charAt(k));
			}
		}
		return b.toString();
	}

	/**
	 * Acts on whichever popup is showing now, as returned by popup().
	 */
	private static void popupClick(int id) {
		popup().getContentView().findViewById(id).performClick();
	}
}
