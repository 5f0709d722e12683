/*
 * Tests the address list, the new-address and edit-address screens and the region picker through
 * Robolectric. addresses() logs in and keeps the AddrManager controller in a field. back() pauses
 * and resumes that controller to reload the list and waits for an exact row count, so tests return
 * to the list this way after a screen on top finishes. Region picking walks SelectDetailAddr one
 * level at a time, waiting for each place to appear before clicking it, then ends with pass on the
 * calling screen.
 */
package com.selvivo.qszj;

import static com.selvivo.qszj.CarTest.background;
import static com.selvivo.qszj.CarTest.count;
import static com.selvivo.qszj.CarTest.find;
import static com.selvivo.qszj.CarTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.selvivo.qszj.activity.AddrManager;
import com.selvivo.qszj.activity.AlterAddr;
import com.selvivo.qszj.activity.HomeActivity;
import com.selvivo.qszj.activity.NewAddr;
import com.selvivo.qszj.activity.SelectDetailAddr;
import com.selvivo.qszj.bean.AddrBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AddressTest extends AppTest {

	/**
	 * Set by addresses(); back() and open() read it, so addresses() must run first in a test that
	 * uses them.
	 */
	private ActivityController<AddrManager> manager;

	private AddrManager addresses() throws Exception {
		login();
		manager = Robolectric.buildActivity(AddrManager.class).setup();
		return manager.get();
	}

	/** Comes back to the list, as after closing a screen on top of it, and waits for the reload. */
	private ListView back(int rows) throws Exception {
		manager.pause().resume();
		ListView lv = (ListView) manager.get().findViewById(R.id.lv_addr);
		// Waiting for both the exact count and the closed dialog keeps a half-finished reload from
		// being read.
		waitFor(() -> count(lv) == rows && !manager.get().pbDialog.isShowing());
		return lv;
	}

	private String name(ListView lv, int i) {
		return text(row(lv, i), R.id.tv_adapter_addr_manager_name);
	}

	private AlterAddr open(ListView lv, int i) throws Exception {
		// Clicking the row through the ListView runs its item listener, and next checks that
		// AlterAddr was started.
		lv.performItemClick(row(lv, i), i, i);
		return next(manager.get(), AlterAddr.class);
	}

	/** Picks the region through SelectDetailAddr from the given row of an address screen. */
	private void region(android.app.Activity a, int row, String... places) throws Exception {
		click(a, row);
		choose(a, next(a, SelectDetailAddr.class), places);
	}

	private void choose(android.app.Activity a, SelectDetailAddr picker, String... places) throws Exception {
		ListView areas = (ListView) picker.findViewById(R.id.lv_select_detail_addr);
		for (String place : places) {
			// Each click loads the next level, so waiting for the following name is what paces the
			// walk.
			waitFor(() -> find(areas, place) >= 0);
			areas.performItemClick(null, find(areas, place), 0);
		}
		pass(a, picker);
	}

	/** The region ids that the server holds for the address in the given row. */
	private static String ids(ListView lv, int i) {
		// The ids come from the adapter's item rather than the shown text and are joined as
		// province/city/area.
		AddrBean a = (AddrBean) lv.getItemAtPosition(i);
		return a.province + "/" + a.city + "/" + a.area;
	}

	private void save(android.app.Activity a, int button, String toast) {
		click(a, button);
		// Suited only to checks that toast at once, since the latest toast is read without
		// waiting.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addressesFromMineTabMarkDefault() throws Exception {
		login();
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.ll_home_mine);
		shadowOf(Looper.getMainLooper()).idle();
		click(home, R.id.ll_mine_dizhi);
		AddrManager list = next(home, AddrManager.class);
		ListView lv = (ListView) list.findViewById(R.id.lv_addr);
		// The seeded user has two addresses; row 0 is the default and uses the marked background.
		waitFor(() -> count(lv) == 2);
		View first = row(lv, 0);
		assertEquals("广东省广州市天河区体育西路1号", text(first, R.id.tv_adapter_addr_manager_addr));
		assertEquals(R.mipmap.carport_bk_moren, background(first, R.id.ll_addr_manager_bk));
		assertEquals(R.mipmap.carport_bk, background(row(lv, 1), R.id.ll_addr_manager_bk));
	}

	@Test
	public void newAddressWithRegionPicker() throws Exception {
		AddrManager list = addresses();
		back(2);
		click(list, R.id.tv_addr_add);
		NewAddr add = next(list, NewAddr.class);
		save(add, R.id.tv_new_addr_baocun, "请填写姓名");
		type(add, R.id.tv_new_addr_name, "李四");
		type(add, R.id.tv_new_addr_phone, "2380000000");
		// 2380000000, ten digits with a leading 2, fails the phone format check.
		save(add, R.id.tv_new_addr_baocun, "手机号格式不正确");
		type(add, R.id.tv_new_addr_phone, "13900000000");
		type(add, R.id.tv_new_addr_addr, "科技园1号");
		// With name, phone and street filled but no region picked, saving asks for the address.
		save(add, R.id.tv_new_addr_baocun, "请填写地址");

		// A city list that fails to come leaves the picker on the provinces.
		click(add, R.id.ll_new_addr_chengqu);
		SelectDetailAddr picker = next(add, SelectDetailAddr.class);
		ListView areas = (ListView) picker.findViewById(R.id.lv_select_detail_addr);
		waitFor(() -> find(areas, "广东省") >= 0);
		// The network is cut only for the province click, so the city request fails with the
		// network toast. Back online, choose starts again from the provinces.
		offline();
		areas.performItemClick(null, find(areas, "广东省"), 0);
		waitForToast("网络异常");
		online();
		choose(add, picker, "广东省", "深圳市", "南山区");
		assertEquals("广东省深圳市南山区", text(add, R.id.tv_new_addr_chengqu));
		click(add, R.id.tv_new_addr_baocun);
		waitFor(add::isFinishing);
		// The new address is appended as row 2 and is not the default.
		ListView lv = back(3);
		assertEquals("李四", name(lv, 2));
		assertEquals("440000/440300/440305", ids(lv, 2));
		assertEquals(R.mipmap.carport_bk, background(row(lv, 2), R.id.ll_addr_manager_bk));
	}

	@Test
	public void editAddressWithChecks() throws Exception {
		addresses();
		AlterAddr alter = open(back(2), 1);
		// For the non-default row 1, the make-default button is shown.
		assertTrue(visible(alter, R.id.tv_alter_addr_moren));
		type(alter, R.id.tv_alter_addr_name, "");
		save(alter, R.id.tv_title_second, "内容不能为空");
		type(alter, R.id.tv_alter_addr_name, "李四");
		type(alter, R.id.tv_alter_addr_phone, "1390000");
		save(alter, R.id.tv_title_second, "手机号格式不正确");
		// The make-default button runs the same phone check as saving.
		save(alter, R.id.tv_alter_addr_moren, "手机号格式不正确");
		type(alter, R.id.tv_alter_addr_phone, "13900000000");
		region(alter, R.id.ll_alter_addr_chengqu, "广东省", "深圳市", "福田区");
		click(alter, R.id.tv_title_second);
		waitFor(alter::isFinishing);
		ListView lv = back(2);
		assertEquals("李四", name(lv, 1));
		assertEquals("440000/440300/440304", ids(lv, 1));
		// The edit leaves row 0 as the default.
		assertEquals(R.mipmap.carport_bk_moren, background(row(lv, 0), R.id.ll_addr_manager_bk));
	}

	@Test
	public void makeDefaultThenDelete() throws Exception {
		addresses();
		// Row 0 is already the default, so its edit screen hides the make-default button.
		assertFalse(visible(open(back(2), 0), R.id.tv_alter_addr_moren));
		AlterAddr alter = open(back(2), 1);
		region(alter, R.id.ll_alter_addr_chengqu, "广东省", "广州市", "越秀区");
		// Making row 1 the default also saves the region just picked, and the address moves to row
		// 0 with the default background.
		click(alter, R.id.tv_alter_addr_moren);
		waitFor(alter::isFinishing);
		ListView lv = back(2);
		assertEquals("440000/440100/440104", ids(lv, 0));
		assertEquals("广东省广州市越秀区建国路88号", text(row(lv, 0), R.id.tv_adapter_addr_manager_addr));
		assertEquals(R.mipmap.carport_bk_moren, background(row(lv, 0), R.id.ll_addr_manager_bk));

		// Saving the default address's text keeps it the default.
		alter = open(lv, 0);
		type(alter, R.id.tv_alter_addr_name, "王五");
		click(alter, R.id.tv_title_second);
		waitFor(alter::isFinishing);
		lv = back(2);
		assertEquals("王五", name(lv, 0));
		assertEquals(R.mipmap.carport_bk_moren, background(row(lv, 0), R.id.ll_addr_manager_bk));

		alter = open(lv, 1);
		// Deleting asks in a popup: cancel keeps the screen open, while confirm finishes it and
		// the list drops to one row.
		click(alter, R.id.tv_alter_addr_shanchu);
		popup().getContentView().findViewById(R.id.tv_popw_delect_addr_quxiao).performClick();
		assertFalse(alter.isFinishing());
		click(alter, R.id.tv_alter_addr_shanchu);
		popup().getContentView().findViewById(R.id.tv_popw_delect_addr_quding).performClick();
		waitFor(alter::isFinishing);
		assertEquals("广东省广州市越秀区建国路88号", text(row(back(1), 0), R.id.tv_adapter_addr_manager_addr));
	}
}
