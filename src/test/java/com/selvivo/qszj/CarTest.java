/*
 * Exercises the garage screens as the demo user. It lists cars with the default one marked, adds a
 * car through the brand, series and model pickers, and changes, makes default and deletes a car.
 * It also opens a car's care history and inspection report, and checks that a missing session
 * leads to login. Rows are read by building them through each list's adapter, so checks do not
 * depend on the ListView having been laid out. Pickers return to their caller only through pass,
 * which copies the finished picker's result into the caller as the host would.
 */
package com.selvivo.qszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivo.qszj.activity.AddCar;
import com.selvivo.qszj.activity.AlterCar;
import com.selvivo.qszj.activity.CarPort;
import com.selvivo.qszj.activity.CarReport;
import com.selvivo.qszj.activity.HomeActivity;
import com.selvivo.qszj.activity.LoginActivity;
import com.selvivo.qszj.activity.SelectDetailCar;
import com.selvivo.qszj.activity.SelectDetailCarXiByChexiId;
import com.selvivo.qszj.activity.SelectDetailCarXiByPid;
import com.selvivo.qszj.activity.SelectDetailCarXingByPid;
import com.selvivo.qszj.activity.YangHuJiLu;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.view.PullToRefreshView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CarTest extends AppTest {

	static int count(ListView lv) {
		// Returns -1 before any adapter is set, so a wait for a positive count keeps looping until
		// the list has data.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
	}

	static View row(ListView lv, int i) {
		// Each call builds a fresh view with no convertView, so it is a copy of the row rather
		// than the one on screen.
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Position of the row showing the text, or -1. */
	static int find(ListView lv, String text) {
		// Only rows whose root is a TextView can match, as in the picker lists; rows built from
		// layouts never do, so the result there is -1.
		for (int i = 0; i < count(lv); i++) {
			View v = row(lv, i);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	/** The background a list row was given, as a drawable resource id. */
	static int background(View row, int id) {
		// Compared against mipmap ids to tell the default car's row from the others.
		return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Taps the list's row at position i. */
	protected void tap(ListView lv, int i) {
		// The row view is a fresh copy; position is passed as the id as well.
		lv.performItemClick(row(lv, i), i, i);
	}

	/** Waits for the row with this text in the screen's list, then taps it. */
	protected void pick(Activity a, int list, String text) throws Exception {
		ListView lv = (ListView) a.findViewById(list);
		waitFor(() -> find(lv, text) >= 0);
		// find runs again after the wait because the list may have been rebuilt; if several rows
		// share the text, the first one is tapped.
		tap(lv, find(lv, text));
	}

	protected ListView garage(CarPort port, int cars) throws Exception {
		ListView lv = (ListView) port.findViewById(R.id.lv_carport);
		// Waits for exactly the expected number of cars, so a stale or extra list fails by
		// timeout.
		waitFor(() -> count(lv) == cars);
		return lv;
	}

	protected AlterCar open(CarPort port, int cars, int i) throws Exception {
		tap(garage(port, cars), i);
		// next fails unless the tap asked for AlterCar.
		return next(port, AlterCar.class);
	}

	@Test
	public void garageFromMineTabMarksDefault() throws Exception {
		login();
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.ll_home_mine);
		// The mine tab must be shown and the looper idled before its garage entry exists.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		click(home, R.id.ll_mine_cheku);
		ListView lv = garage(next(home, CarPort.class), 2);
		View first = row(lv, 0);
		assertEquals("大众", text(first, R.id.tv_adapter_carport_pinpai));
		// The default car comes first with the marked background, and the second car has the plain
		// one.
		assertEquals(R.mipmap.carport_bk_moren, background(first, R.id.ll_carport_bk));
		assertEquals(R.mipmap.carport_bk, background(row(lv, 1), R.id.ll_carport_bk));
	}

	@Test
	public void addCarThroughThePickers() throws Exception {
		login();
		CarPort port = start(CarPort.class);
		ListView lv = garage(port, 2);
		click(port, R.id.btn_carport_add);
		AddCar add = next(port, AddCar.class);
		click(add, R.id.btn_addcar_baocun);
		// Each field needs the one before it: saving needs a car, series needs a brand, and model
		// needs a series; each refusal is a toast.
		assertEquals("请选择车辆", ShadowToast.getTextOfLatestToast());
		click(add, R.id.ll_addcar_chexi);
		assertEquals("请选择品牌", ShadowToast.getTextOfLatestToast());
		click(add, R.id.ll_addcar_chexing);
		assertEquals("请选择车系", ShadowToast.getTextOfLatestToast());

		click(add, R.id.ll_addcar_pinpai);
		SelectDetailCar brand = next(add, SelectDetailCar.class);
		// The brand picker starts on a letter list, and tapping a letter keeps the brand title;
		// the same activity then walks through brand, series and model.
		pick(brand, R.id.lv_select_detail_car, "D");
		assertEquals("选择品牌", text(brand, R.id.tv_title));
		pick(brand, R.id.lv_select_detail_car, "大众");
		pick(brand, R.id.lv_select_detail_car, "速腾");
		pick(brand, R.id.lv_select_detail_car, "2020款 280TSI 舒适型");
		// One pass fills brand, series and model on AddCar.
		pass(add, brand);
		assertEquals("大众", text(add, R.id.tv_add_car_pinpai));
		assertEquals("速腾", text(add, R.id.tv_add_car_chexi));

		click(add, R.id.ll_addcar_chexi);
		// With a brand set, the series field opens its own picker, which also ends on a model.
		SelectDetailCarXiByPid series = next(add, SelectDetailCarXiByPid.class);
		pick(series, R.id.lv_select_detail_car, "朗逸");
		pick(series, R.id.lv_select_detail_car, "2019款 1.5L 自动舒适版");
		pass(add, series);
		click(add, R.id.ll_addcar_chexing);
		SelectDetailCarXingByPid model = next(add, SelectDetailCarXingByPid.class);
		click(model, R.id.rl_title_fanhui);
		// Leaving the model picker by its title back button returns no choice, and the model from
		// before stays.
		pass(add, model);
		assertEquals("2019款 1.5L 自动舒适版", text(add, R.id.tv_add_car_chexing));
		click(add, R.id.ll_addcar_chexing);
		model = next(add, SelectDetailCarXingByPid.class);
		pick(model, R.id.lv_select_detail_car, "2019款 280TSI 豪华版");
		pass(add, model);
		assertEquals("朗逸", text(add, R.id.tv_add_car_chexi));
		assertEquals("2019款 280TSI 豪华版", text(add, R.id.tv_add_car_chexing));

		click(add, R.id.btn_addcar_baocun);
		// Saving finishes AddCar only after the server replies.
		waitFor(add::isFinishing);
		pass(port, add);
		// Handing the result back makes the garage reload, with the new car as a third row.
		waitFor(() -> count(lv) == 3);
		assertEquals("2019款 280TSI 豪华版", text(row(lv, 2), R.id.tv_adapter_carport_chexi));
	}

	@Test
	public void backingOutOfAPickerOrALostListKeepsTheSteps() throws Exception {
		login();
		CarPort port = start(CarPort.class);
		click(port, R.id.btn_carport_add);
		AddCar add = next(port, AddCar.class);
		click(add, R.id.ll_addcar_pinpai);
		SelectDetailCar brand = next(add, SelectDetailCar.class);
		brand.onBackPressed();
		// Backing out of the brand picker returns nothing, and AddCar stays open to be used again
		// below.
		pass(add, brand);
		AlterCar alter = open(start(CarPort.class), 2, 0);
		click(alter, R.id.ll_alter_car_pinpai);
		// On an existing car, the brand change is confirmed in a popup before the picker opens.
		popup().getContentView().findViewById(R.id.tv_popw_alter_car_quding).performClick();
		SelectDetailCar other = next(alter, SelectDetailCar.class);
		other.onBackPressed();
		pass(alter, other);
		// Backing out leaves the brand unchanged.
		assertEquals("大众", text(alter, R.id.tv_alter_car_pinpai));

		// A list that fails to come leaves the picker on the list it shows, under its title.
		click(add, R.id.ll_addcar_pinpai);
		brand = next(add, SelectDetailCar.class);
		pick(brand, R.id.lv_select_detail_car, "大众");
		// The series request now goes to a port where nothing listens, so it fails.
		offline();
		pick(brand, R.id.lv_select_detail_car, "朗逸");
		SelectDetailCar b = brand;
		// After the failure the title stays on the series step and the shown list is kept, so the
		// same name can be tapped again once online.
		waitFor(() -> "选择车系".equals(text(b, R.id.tv_title)));
		online();
		pick(brand, R.id.lv_select_detail_car, "朗逸");
		pick(brand, R.id.lv_select_detail_car, "2019款 1.5L 自动舒适版");
		pass(add, brand);
		assertEquals("朗逸", text(add, R.id.tv_add_car_chexi));

		click(add, R.id.ll_addcar_chexi);
		SelectDetailCarXiByPid series = next(add, SelectDetailCarXiByPid.class);
		offline();
		pick(series, R.id.lv_select_detail_car, "速腾");
		// The series picker behaves the same way: a failed model request leaves it on its series
		// list.
		waitFor(() -> "选择车系".equals(text(series, R.id.tv_title)));
		online();
		pick(series, R.id.lv_select_detail_car, "速腾");
		pick(series, R.id.lv_select_detail_car, "2020款 280TSI 舒适型");
		pass(add, series);
		assertEquals("速腾", text(add, R.id.tv_add_car_chexi));
		assertEquals("2020款 280TSI 舒适型", text(add, R.id.tv_add_car_chexing));
	}

	@Test
	public void changeSeriesShowsInGarage() throws Exception {
		login();
		CarPort port = start(CarPort.class);
		AlterCar alter = open(port, 2, 0);
		// The default car's make-default button cannot be clicked.
		assertFalse(alter.findViewById(R.id.btn_alter_car_moren).isClickable());
		click(alter, R.id.ll_alter_car_chexi);
		popup().getContentView().findViewById(R.id.tv_popw_alter_car_quding).performClick();
		SelectDetailCarXiByChexiId series = next(alter, SelectDetailCarXiByChexiId.class);
		pick(series, R.id.lv_select_detail_car, "帕萨特");
		pick(series, R.id.lv_select_detail_car, "2020款 330TSI 精英版");
		pass(alter, series);
		// The change is sent as soon as the picker returns, and the toast marks the server's
		// reply.
		waitForToast("修改成功");
		assertEquals("帕萨特", text(alter, R.id.tv_alter_car_chexin));
		click(alter, R.id.rl_title_fanhui);
		pass(port, alter);
		ListView lv = (ListView) port.findViewById(R.id.lv_carport);
		// Back in the garage, the row shows the new series once the list reloads.
		waitFor(() -> "帕萨特".equals(text(row(lv, 0), R.id.tv_adapter_carport_chexing)));
	}

	@Test
	public void makeDefaultThenDelete() throws Exception {
		login();
		CarPort port = start(CarPort.class);
		AlterCar alter = open(port, 2, 1);
		// A car that is not the default can be made default; the screen closes after the reply and
		// that car moves to the first row.
		assertTrue(alter.findViewById(R.id.btn_alter_car_moren).isClickable());
		click(alter, R.id.btn_alter_car_moren);
		waitFor(alter::isFinishing);
		pass(port, alter);
		ListView lv = (ListView) port.findViewById(R.id.lv_carport);
		waitFor(() -> "丰田".equals(text(row(lv, 0), R.id.tv_adapter_carport_pinpai)));

		// Set to the id of the car deleted below, to check that deleting it clears this field.
		Globle.carId = "17";
		alter = open(port, 2, 1);
		click(alter, R.id.btn_alter_car_delete);
		popup().getContentView().findViewById(R.id.tv_popw_delect_car_quxiao).performClick();
		// Cancel closes the popup and keeps both the car and the screen.
		assertFalse(alter.isFinishing());
		click(alter, R.id.btn_alter_car_delete);
		popup().getContentView().findViewById(R.id.tv_popw_delect_car_quding).performClick();
		waitFor(alter::isFinishing);
		// Deleting the car held in Globle.carId sets it to an empty string.
		assertEquals("", Globle.carId);
		pass(port, alter);
		garage(port, 1);
	}

	@Test
	public void careHistoryAndPullToRefreshEnds() throws Exception {
		login();
		AlterCar alter = open(start(CarPort.class), 2, 0);
		click(alter, R.id.btn_alter_car_baoyang);
		YangHuJiLu history = next(alter, YangHuJiLu.class);
		// The car name on the history screen is joined with two spaces.
		assertEquals("大众  朗逸  2019款 1.5L 自动舒适版", text(history, R.id.tv_yanghujulu_name));
		ListView lv = (ListView) history.findViewById(R.id.lv_yanghujilu);
		waitFor(() -> count(lv) > 0 && visible(history, R.id.llinfo));
		PullToRefreshView pull = (PullToRefreshView) history.findViewById(R.id.yanghujilu_pull_refresh_view);
		long t = SystemClock.uptimeMillis();
		// A down event at y 10, then moves to 40, 300 and 600 at one x, dragging the header down;
		// all events share one timestamp.
		float[] ys = { 10, 40, 300, 600 };
		for (int i = 0; i < ys.length; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		}
		// A negative scroll means the header is showing.
		assertTrue(pull.getScrollY() < 0);
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 600, 0));
		// After release the view is back at 0, so the pull does not stay open.
		assertEquals(0, pull.getScrollY());
	}

	@Test
	public void inspectionReportFillsItems() throws Exception {
		login();
		AlterCar alter = open(start(CarPort.class), 2, 0);
		click(alter, R.id.btn_alter_car_chejiang);
		CarReport report = next(alter, CarReport.class);
		// The report time appearing shows that the reply has been bound.
		waitFor(() -> "2024-05-18 16:00".equals(text(report, R.id.tv_car_report_time)));
		assertTrue(visible(report, R.id.llcarreportconnect));
		assertEquals("大众  朗逸  2019款 1.5L 自动舒适版", text(report, R.id.tv_car_report_car_name));
		// Items out of range are drawn in orange, while the headlight item, which is normal, is
		// not.
		int orange = report.getResources().getColor(R.color.orange);
		TextView fog = (TextView) report.findViewById(R.id.tv_car_port_wudeng);
		assertEquals("不亮", fog.getText().toString());
		assertEquals(orange, fog.getCurrentTextColor());
		assertFalse(orange == ((TextView) report.findViewById(R.id.tv_car_port_dadeng)).getCurrentTextColor());
		assertEquals(orange, ((TextView) report.findViewById(R.id.tv_carreport_bolishui)).getCurrentTextColor());
		assertEquals("2.4", text(report, R.id.tv_car_port_zuoqiantaiya));
		// Tyre pressure is shown with its normal range beside it.
		assertEquals("2.3-2.5", text(report, R.id.tvluntaitaiya));
		assertEquals("22", text(report, R.id.tvchepan));
		assertEquals("正常", text(report, R.id.tv_car_port_youhoujianzhen));
		assertEquals("35200千米", text(report, R.id.tv_carreport_licheng));
		assertEquals("雾灯不亮，玻璃水不足，建议下次保养时处理", text(report, R.id.tv_carreport_beizhu));
	}

	@Test
	public void carWithoutHistoryOrReportSaysSo() throws Exception {
		login();
		// Car 18 has neither history nor report on the server.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), YangHuJiLu.class).putExtra("carId", "18");
		YangHuJiLu history = start(it, YangHuJiLu.class);
		waitFor(() -> visible(history, R.id.tvnoinfo));
		assertFalse(visible(history, R.id.llinfo));
		// The same intent, retargeted, carries the carId to the report screen.
		CarReport report = start(it.setClass(RuntimeEnvironment.getApplication(), CarReport.class), CarReport.class);
		waitFor(() -> visible(report, R.id.tv_carreport));
		// The report shows its empty message instead of its contents.
		assertFalse(visible(report, R.id.llcarreportconnect));
	}

	@Test
	public void expiredSessionSendsToLogin() throws Exception {
		CarPort port = start(CarPort.class);
		// Without a login, the garage's request is refused; the app shows this toast and starts
		// LoginActivity.
		waitForToast("登录时间过长，请重新登录");
		next(port, LoginActivity.class);
	}
}
