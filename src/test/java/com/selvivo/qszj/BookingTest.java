/*
 * Drives the booking flow against the local server. It starts on HomeActivity's booking tab, goes
 * to the ServerList sheet of chosen services and their parts, and covers the pickers they start.
 * The selection lives in static Globle fields such as serverIdList, carId, chexiId and paySucess.
 * Tests therefore set or read those fields directly, and keep the home and sheet controllers so
 * they can pause and resume screens that re-read them. serverList seeds a car into Globle so the
 * tab skips the car picker, while the guest test leaves it unset to reach the picker. Totals are
 * checked as formatted strings, with their sums traced beside each check.
 */
package com.selvivo.qszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvivo.qszj.activity.AddCar;
import com.selvivo.qszj.activity.ChangePeiJianActivity;
import com.selvivo.qszj.activity.GoodsInfoActivity;
import com.selvivo.qszj.activity.HomeActivity;
import com.selvivo.qszj.activity.LoginActivity;
import com.selvivo.qszj.activity.SelectCarActivity;
import com.selvivo.qszj.activity.SelectDetailCar;
import com.selvivo.qszj.activity.ServeDetailActivity;
import com.selvivo.qszj.activity.ServerList;
import com.selvivo.qszj.activity.SubmitOrderActivity;
import com.selvivo.qszj.adaper.MingXiAdapter;
import com.selvivo.qszj.adaper.PeiJianAdapter;
import com.selvivo.qszj.bean.CarBean;
import com.selvivo.qszj.bean.GoodsBean;
import com.selvivo.qszj.bean.ServiceGoodsBean;
import com.selvivo.qszj.utils.Globle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The booking tab (services, description pane, car) and the list of services and parts it leads to. */
public class BookingTest extends AppTest {
	/**
	 * Kept so a test can pause and resume the home screen and watch it re-read the Globle
	 * selection.
	 */
	private ActivityController<HomeActivity> home;
	/**
	 * Kept so the sheet can be resumed after paySucess is set, to see it close.
	 */
	private ActivityController<ServerList> sheet;

	/** Opens the app on the booking tab and waits for its services. */
	private HomeActivity bookingTab() throws Exception {
		// Built through a controller rather than start, so the field can drive its lifecycle
		// later.
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity a = home.get();
		click(a, R.id.ll_home_yuyuefuwu);
		// The grid exists only once the tab is shown and its services arrive; the seeded server
		// returns 12 services.
		waitFor(() -> grid(a) != null && grid(a).getCount() == 12);
		return a;
	}

	private static AdapterView<?> grid(Activity a) {
		return a.findViewById(R.id.gd_yuyuefuwu);
	}

	/** Taps a service cell (in server order: 0 轮胎更换, 1 内饰清洗, 2 电瓶更换, 5 大保养). */
	private static void tap(Activity a, int cell) {
		// The child view, position and id are passed so the grid's listener gets what a real tap
		// gives; idling runs the UI updates it posts.
		grid(a).performItemClick(grid(a).getChildAt(cell), cell, cell);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean marked(Activity a, int cell) {
		// A cell counts as chosen when its state icon is visible.
		return grid(a).getChildAt(cell).findViewById(R.id.iv_adapter_fuwu_state).getVisibility() == View.VISIBLE;
	}

	private static void pick(ListView list, String name) {
		// Picker items are CarBean and are matched by carName; the first match is tapped and later
		// ones are ignored.
		for (int i = 0; i < list.getCount(); i++)
			if (name.equals(((CarBean) list.getItemAtPosition(i)).carName)) {
				list.performItemClick(null, i, i);
				return;
			}
		// Failing here points at missing seed data rather than at a timeout.
		throw new AssertionError("no " + name);
	}

	/** As a guest with a car already chosen, selects the cells and goes on to the services and parts. */
	private ServerList serverList(int... cells) throws Exception {
		// With brand, series, model and series id already in Globle, next goes straight to
		// ServerList instead of the car picker.
		Globle.pinpai = "大众";
		Globle.chexi = "朗逸";
		Globle.chexing = "2019款 1.5L 自动舒适版";
		Globle.chexiId = "201";
		HomeActivity a = bookingTab();
		for (int c : cells) tap(a, c);
		click(a, R.id.tv_yuyuefuwu_next);
		Intent go = shadowOf(a).getNextStartedActivity();
		assertEquals(ServerList.class.getName(), go.getComponent().getClassName());
		// The sheet is built from the intent the tab asked for, so it receives the real extras.
		sheet = Robolectric.buildActivity(ServerList.class, go).setup();
		ServerList list = sheet.get();
		// Once the server replies there is one list row per selected service.
		waitFor(() -> lines(list).getCount() == cells.length);
		return list;
	}

	private static ListView lines(Activity a) {
		return a.findViewById(R.id.lv_server_list);
	}

	private static View row(ServerList s, int i) {
		return lines(s).getChildAt(i);
	}

	/** The goods line at the given index of a service row. */
	private static View goods(ServerList s, int row, int i) {
		// Goods lines are children of a container inside each service row, not list items of their
		// own.
		return ((android.view.ViewGroup) row(s, row).findViewById(R.id.ll_adapter_server_list_shangpin)).getChildAt(i);
	}

	private static void delete(ServerList s, int row) {
		row(s, row).findViewById(R.id.adapter_server_list_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Deleting asks for confirmation in a popup; the looper must run first for the popup to
		// exist, and only its confirm button removes the row.
		PopupWindow confirm = popup();
		confirm.getContentView().findViewById(R.id.tv_popw_delect_service_queding).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bookingTabSelectsServicesAndStepsThroughTheirDescriptions() throws Exception {
		// A logged-in user gets the default car from the server, which also fills Globle.chexiId
		// and carId.
		login();
		HomeActivity a = bookingTab();
		waitFor(() -> "大众  朗逸  2019款 1.5L 自动舒适版".equals(text(a, R.id.tv_yuyuefuwu_chexing)));
		assertEquals("201", Globle.chexiId);
		assertEquals("17", Globle.carId);
		// Until a service is chosen, the description pane stays hidden and the details link only
		// shows a toast.
		assertFalse(visible(a, R.id.ll_yuyuefuwu_jianjie_select));
		click(a, R.id.tv_yuyuefuwu_xiangqing);
		assertEquals("请选择服务", ShadowToast.getTextOfLatestToast());

		tap(a, 0);
		assertTrue(marked(a, 0));
		assertEquals("轮胎更换", text(a, R.id.tv_yuyuefuwu_jianjie_select_neirong));
		// The pane steps through the chosen services in order; with only one chosen, the arrow
		// shows a toast instead of moving.
		click(a, R.id.iv_yuyuefuwu_jianjie_select_zuo);
		assertEquals("只有一个", ShadowToast.getTextOfLatestToast());
		tap(a, 1);
		assertEquals("座椅、顶棚、地毯深度清洁", text(a, R.id.tv_yuyuefuwu_des));
		// With two services chosen, moving right from the last and left from the first each end in
		// a toast.
		click(a, R.id.iv_yuyuefuwu_jianjie_select_you);
		assertEquals("已经是最后面", ShadowToast.getTextOfLatestToast());
		click(a, R.id.iv_yuyuefuwu_jianjie_select_zuo);
		assertEquals("轮胎更换", text(a, R.id.tv_yuyuefuwu_jianjie_select_neirong));
		click(a, R.id.iv_yuyuefuwu_jianjie_select_zuo);
		assertEquals("已经是最前面", ShadowToast.getTextOfLatestToast());
		// a service added while an earlier one is shown is the one the pane then shows
		tap(a, 2);
		assertEquals("电瓶更换", text(a, R.id.tv_yuyuefuwu_jianjie_select_neirong));
		// Tapping a chosen cell again deselects it, so after these taps only cell 0 is still held.
		tap(a, 2);
		tap(a, 1);
		assertFalse(marked(a, 1));
		assertEquals(1, Globle.serverIdList.size());

		click(a, R.id.tv_yuyuefuwu_xiangqing);
		// Details open for the service the pane shows, and the book button is hidden when opened
		// from here.
		ServeDetailActivity detail = next(a, ServeDetailActivity.class);
		assertEquals("轮胎更换", text(detail, R.id.tv_title));
		assertFalse(visible(detail, R.id.btn_serve_yuyuefuwu));
	}

	@Test
	public void guestChoosesBrandSeriesAndModelWhenGoingOnWithoutACar() throws Exception {
		HomeActivity a = bookingTab();
		// Going on with nothing chosen shows a toast; with a service chosen but no car, it opens
		// the car picker.
		click(a, R.id.tv_yuyuefuwu_next);
		assertEquals("请选择服务", ShadowToast.getTextOfLatestToast());
		tap(a, 0);
		click(a, R.id.tv_yuyuefuwu_next);
		SelectDetailCar picker = next(a, SelectDetailCar.class);
		ListView list = picker.findViewById(R.id.lv_select_detail_car);
		waitFor(() -> list.getCount() > 0);
		pick(list, "大众");
		// The same list reloads in place: three series for the brand, then two models for the
		// series.
		waitFor(() -> list.getCount() == 3);
		pick(list, "朗逸");
		waitFor(() -> list.getCount() == 2);
		pick(list, "2019款 280TSI 豪华版");
		// Handing the result back fills the car label with the parts joined without spaces, and
		// ServerList is started at once.
		pass(a, picker);
		assertEquals("大众朗逸2019款 280TSI 豪华版", text(a, R.id.tv_yuyuefuwu_chexing));
		Intent go = shadowOf(a).getNextStartedActivity();
		assertEquals(ServerList.class.getName(), go.getComponent().getClassName());
		assertEquals("201", go.getStringExtra("modelId"));
		// A guest has no car record, so carId goes as an empty string beside the model id.
		assertEquals("", go.getStringExtra("carId"));
	}

	@Test
	public void ownerPicksOneOfHisCarsOrAddsOne() throws Exception {
		login();
		HomeActivity a = bookingTab();
		// Waiting for carId 17 ensures the default car has loaded before the test changes it.
		waitFor(() -> "17".equals(Globle.carId));
		click(a, R.id.btn_yuyuefuwu_genhuang);
		SelectCarActivity picker = next(a, SelectCarActivity.class);
		ListView cars = picker.findViewById(R.id.lv_carport);
		waitFor(() -> cars.getCount() == 2);
		click(picker, R.id.btn_carport_add);
		// The add button asks for AddCar; only the intent is checked, and the picker stays in
		// front.
		assertEquals(AddCar.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
		cars.performItemClick(null, 1, 1);
		// Looper time is moved on 300 ms before the picker's result is read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		pass(a, picker);
		assertEquals("丰田卡罗拉2021款 1.2T S-CVT 精英版", text(a, R.id.tv_yuyuefuwu_chexing));
		assertEquals("18", Globle.carId);
		assertEquals("211", Globle.chexiId);
		// Choosing the second car replaces carId and chexiId, and unlike the guest path no
		// ServerList is started.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void servicesAndPartsAreReviewedAdjustedAndOrdered() throws Exception {
		// Cells 0 and 5 give two service rows and a single call-out fee.
		ServerList s = serverList(0, 5);
		assertEquals("2", text(s, R.id.tv_service_list_servicenum));
		assertEquals("30", text(s, R.id.tv_server_list_shangmenfei));
		// 30 + 599 tyre, 100 + 359 + 45 + 69 + 79, 30 call-out fee
		assertEquals("1311.0", text(s, R.id.tv_server_list_zongji));
		View tyre = goods(s, 0, 0);
		assertEquals("米其林 205/55R16", text(tyre, R.id.tv_fuwu_mingxi_goods_name));
		// One more tyre doubles the part (2 x 599 = 1198) and the row's labour (2 x 30 = 60),
		// raising the total by 629 to 1940.
		tyre.findViewById(R.id.num_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1198.0", text(tyre, R.id.tv_fuwu_mingxi_goods_money));
		assertEquals("60.0", text(row(s, 0), R.id.tv_adapter_server_list_gongshifei));
		assertEquals("1940.0", text(s, R.id.tv_server_list_zongji));

		tyre.findViewById(R.id.tv_fuwu_mingxi_goods_peijian).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The part link opens the replacement list for that goods line.
		ChangePeiJianActivity change = next(s, ChangePeiJianActivity.class);
		ListView parts = change.findViewById(R.id.lv_change_peijian);
		waitFor(() -> parts.getCount() == 4);
		// a part without an icon keeps the default one and loads nothing; a price with decimals adds up
		List<GoodsBean> own = new Gson().fromJson("[{goodsId:'303',goodsIcon:'',goodsActualPrice:'459.5',servicePriceFlag:2}]",
				new TypeToken<List<GoodsBean>>() {}.getType());
		// Built outside the screen with a null handler and a 30 labour fee: 459.5 + 30 = 489.5,
		// shown after the yuan sign.
		View part = new PeiJianAdapter(own, change, null, "30").getView(0, null, parts);
		assertEquals("￥489.5", text(part, R.id.tv_adapter_peijian_money));
		// No loading URI means the image loader was never asked to fetch the empty icon.
		assertNull(ImageLoader.getInstance().getLoadingUriForView((ImageView) part.findViewById(R.id.iv_adapter_peijian_icon)));
		click(change, R.id.tv_change_peijian_queding);
		// Confirming before choosing a part shows a toast and keeps the screen open.
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		parts.getChildAt(2).findViewById(R.id.ll_adapter_peijian_selecter).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(change, R.id.tv_change_peijian_queding);
		pass(s, change);
		// pass hands the chosen part back, and idling lets the sheet redraw with it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("固特异 205/55R16", text(goods(s, 0, 0), R.id.tv_fuwu_mingxi_goods_name));
		// The swap sets the count back to one: 459 + 30 labour + 652 for the second service + 30
		// fee = 1171.
		assertEquals("1171.0", text(s, R.id.tv_server_list_zongji));
		goods(s, 0, 0).performClick();
		GoodsInfoActivity swapped = next(s, GoodsInfoActivity.class);
		// The goods page shows the swapped part's price and loads its HTML description into the
		// WebView.
		assertEquals("￥459 <p>固特异 205/55R16</p>", text(swapped, R.id.tvgoodsinfoprice) + " "
				+ shadowOf((WebView) swapped.findViewById(R.id.tvgoodsinfodes)).getLastLoadDataWithBaseURL().data);

		goods(s, 1, 0).performClick();
		GoodsInfoActivity info = next(s, GoodsInfoActivity.class);
		assertEquals("美孚1号 5W-30 4L", text(info, R.id.tvgoodsinfoname));

		delete(s, 1);
		assertEquals("1", text(s, R.id.tv_service_list_servicenum));
		// Removing the second service drops its 652, so 1171 - 652 = 519, and its id leaves
		// Globle.serverIdList.
		assertEquals("519.0", text(s, R.id.tv_server_list_zongji));
		assertEquals(1, Globle.serverIdList.size());

		click(s, R.id.tv_server_list_next);
		Intent toLogin = shadowOf(s).getNextStartedActivity();
		// A guest who goes on is sent to LoginActivity first.
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		login();
		// Returning RESULT_OK from login resumes the order and opens SubmitOrderActivity with the
		// fee and the car name joined by three spaces.
		shadowOf(s).receiveResult(toLogin, Activity.RESULT_OK, null);
		Intent submit = shadowOf(s).getNextStartedActivity();
		assertEquals(SubmitOrderActivity.class.getName(), submit.getComponent().getClassName());
		assertEquals("30", submit.getStringExtra("shangmenfei"));
		assertEquals("大众   朗逸   2019款 1.5L 自动舒适版", submit.getStringExtra("carname"));
		assertEquals(1, Globle.serviceListInfo.size());
	}

	@Test
	public void labourFeeQuantityLimitsAndTotalFollowTheRules() throws Exception {
		ServerList s = serverList(0, 2);
		// a part with servicePriceFlag 2 carries the labour: 0 labour, part 499 + 30
		assertEquals("0", text(row(s, 1), R.id.tv_adapter_server_list_gongshifei));
		assertEquals("529.0", text(goods(s, 1, 0), R.id.tv_fuwu_mingxi_goods_money));
		// A part priced with labour hides its quantity control.
		assertFalse(goods(s, 1, 0).findViewById(R.id.ll_goodsnum).isShown());
		// 629 for the tyre row + 529 + 30 call-out fee = 1188.
		assertEquals("1188.0", text(s, R.id.tv_server_list_zongji));
		View tyre = goods(s, 0, 0);
		tyre.findViewById(R.id.num_jian).performClick();
		// Minus at a count of one leaves it at one.
		assertEquals("1", text(tyre, R.id.num_value));
		// Five taps from one would reach six; the last is refused with a toast and the count stays
		// at five.
		for (int i = 0; i < 5; i++) tyre.findViewById(R.id.num_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("轮胎最多选择5个", ShadowToast.getTextOfLatestToast());
		assertEquals("5", text(tyre, R.id.num_value));
		// (30 + 599) x 5, 529, 30
		assertEquals("3704.0", text(s, R.id.tv_server_list_zongji));
		delete(s, 0);
		// Deleting the tyre row leaves 529 + 30 = 559.
		assertEquals("559.0", text(s, R.id.tv_server_list_zongji));
		delete(s, 0);
		// Deleting the last service closes the sheet and sets Globle.noserver.
		assertTrue(s.isFinishing());
		assertTrue(Globle.noserver);
	}

	@Test
	public void aCountChangeKeepsTheLabourOfAllGoodsWithoutHandlers() throws Exception {
		ServerList s = serverList(0);
		// One service with two goods, and the adapter is given null handlers, so the labour shown
		// comes from the adapter alone.
		List<ServiceGoodsBean> two = new Gson().fromJson("[{serviceActualPrice:'30',priceModel:2,goodsList:[{goodsActualPrice:'599',"
				+ "goodcount:1},{goodsActualPrice:'459',goodcount:2}]}]", new TypeToken<List<ServiceGoodsBean>>() {}.getType());
		// Replacing the sheet's adapter leaves only this row on screen.
		lines(s).setAdapter(new MingXiAdapter(two, s, null, null, null));
		shadowOf(Looper.getMainLooper()).idle();
		// 30 x (1 + 0 + 1), then 30 x (1 + 1 + 1)
		assertEquals("60.0", text(row(s, 0), R.id.tv_adapter_server_list_gongshifei));
		goods(s, 0, 0).findViewById(R.id.num_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("90.0", text(row(s, 0), R.id.tv_adapter_server_list_gongshifei));
	}

	@Test
	public void selectionFollowsTheListAndIsClearedOncePaid() throws Exception {
		ServerList s = serverList(0, 5);
		HomeActivity a = home.get();
		// Deleting in the sheet changes Globle.serverIdList; the grid and pane follow that change
		// when the tab resumes.
		delete(s, 0);
		home.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(marked(a, 0));
		assertTrue(marked(a, 5));
		assertEquals("大保养", text(a, R.id.tv_yuyuefuwu_jianjie_select_neirong));
		// a new booking tab reloads the services and keeps the selection by id
		click(a, R.id.ll_home_home);
		shadowOf(Looper.getMainLooper()).idle();
		click(a, R.id.ll_home_yuyuefuwu);
		waitFor(() -> grid(a) != null && grid(a).getCount() == 12);
		assertTrue(marked(a, 5));
		// The held entry equals the reloaded cell 5, so the selection survives a fresh load.
		assertEquals(grid(a).getItemAtPosition(5), Globle.serverIdList.get(0));
		// a service no longer offered leaves the selection, and the pane shows one still held
		tap(a, 8);
		// Cell 8 is chosen and then removed from the server's data, so the next reload has 11
		// services.
		MyOrdersTest.reseedAll(this, db -> db.getAsJsonArray("services").remove(8));
		click(a, R.id.ll_home_home);
		shadowOf(Looper.getMainLooper()).idle();
		click(a, R.id.ll_home_yuyuefuwu);
		waitFor(() -> grid(a) != null && grid(a).getCount() == 11);
		// The reload drops the removed service from the selection, and both the pane and the
		// details fall back to one still held.
		assertEquals("大保养", text(a, R.id.tv_yuyuefuwu_jianjie_select_neirong));
		click(a, R.id.tv_yuyuefuwu_xiangqing);
		assertEquals("大保养", text(next(a, ServeDetailActivity.class), R.id.tv_title));

		Globle.paySucess = true;
		sheet.pause().resume();
		// With paySucess set, the sheet finishes on its next resume.
		assertTrue(s.isFinishing());
		home.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// Resuming the tab after payment clears its marks and hides the pane.
		assertFalse(marked(a, 5));
		assertFalse(visible(a, R.id.ll_yuyuefuwu_jianjie_select));
	}
}
