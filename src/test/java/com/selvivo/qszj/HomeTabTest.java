/*
 * Drives the home screen under Robolectric, one fresh HomeActivity per test. Each path (banner,
 * service grid, discount activity) is expected to leave its choice in Globle.serverIdList and set
 * Globle.isToFuwu. The switch to the booking tab is then checked after a pause and resume of the
 * same activity, by which time the app must have cleared that flag. Banner pages are found by
 * their horizontal offset inside the pager. The activity page's booking button is reached by
 * calling the JavaScript object that page registers on its WebView.
 */
package com.selvivo.qszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.selvivo.qszj.activity.Active;
import com.selvivo.qszj.activity.HomeActivity;
import com.selvivo.qszj.activity.RegisterActivity;
import com.selvivo.qszj.activity.ServeDetailActivity;
import com.selvivo.qszj.utils.Globle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The home tab: banners, the service grid and the discount activities, each leading to the booking tab. */
public class HomeTabTest extends AppTest {
	/**
	 * Set by home() and reused by assertBookingShows to pause and resume the same activity, so
	 * home() must run first in every test that checks booking.
	 */
	private ActivityController<HomeActivity> home;

	private HomeActivity home() {
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		return home.get();
	}

	/** After coming back to the home screen, the booking tab is shown with exactly the given service chosen. */
	private void assertBookingShows(HomeActivity a, String serviceName) throws Exception {
		// Leaving and returning to the screen is what the checks below wait on. Without it the
		// booking grid never appears and the wait times out.
		home.pause().resume();
		// Both conditions matter: the grid must exist, and isToFuwu must be false again, meaning
		// the request has been handled and is not left to fire on a later resume.
		waitFor(() -> a.findViewById(R.id.gd_yuyuefuwu) != null && !Globle.isToFuwu);
		// Exactly one entry. A selection left over from another path would make the size 2 and
		// fail here.
		assertEquals(1, Globle.serverIdList.size());
		assertEquals(serviceName, Globle.serverIdList.get(0).serviceName);
		assertEquals(serviceName, text(a, R.id.tv_yuyuefuwu_jianjie_select_neirong));
	}

	@Test
	public void bannersTurnAndOpenBookingOrRegistration() throws Exception {
		HomeActivity a = home();
		// The banner widget's first child is taken to be its ViewPager.
		ViewPager pager = (ViewPager) ((ViewGroup) a.findViewById(R.id.convenientBanner)).getChildAt(0);
		// page() searches only laid-out children, so at least one page must be laid out before any
		// lookup.
		waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals(3, pager.getAdapter().getCount());
		// Advancing the main looper's clock by 4 s is expected to turn the banner one page, from 0
		// to 1, and the next 4 s from 1 to 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertEquals(1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertEquals(2, pager.getCurrentItem());
		// Page 2 opens registration, tagged with the "from" extra the assertions below read.
		page(pager, 2).performClick();
		Intent register = shadowOf(a).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		assertEquals("shouye", register.getStringExtra("from"));
		// Page 1 instead chooses two services. The idle runs what the click posted before the flag
		// is polled.
		page(pager, 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> !Globle.isToFuwu);
		// The order of the list matters: the first entry chosen is index 0, the later one index 1.
		assertEquals("大保养", Globle.serverIdList.get(0).serviceName);
		assertEquals("空调清理", Globle.serverIdList.get(1).serviceName);
		assertEquals(2, Globle.serverIdList.size());
		// the pane shows the last one chosen, and the left arrow steps back to the first
		assertEquals("空调清理", text(a, R.id.tv_yuyuefuwu_jianjie_select_neirong));
		click(a, R.id.iv_yuyuefuwu_jianjie_select_zuo);
		assertEquals("大保养", text(a, R.id.tv_yuyuefuwu_jianjie_select_neirong));
	}

	/** The banner page at a position: the pager lays its pages out side by side, one width each. */
	private static View page(ViewPager pager, int position) {
		// Each page sits at position × pager width, so page 2 on a 1080 px pager is the child
		// whose left edge is 2160. A page the pager has not laid out ends in the AssertionError.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) return pager.getChildAt(i);
		throw new AssertionError("no page " + position);
	}

	@Test
	public void serviceGridOpensDetailWhoseBookingButtonSelectsTheService() throws Exception {
		HomeActivity a = home();
		AdapterView<?> grid = a.findViewById(R.id.gd_shouye);
		waitFor(() -> grid.getAdapter() != null && grid.getCount() > 0);
		assertEquals(6, grid.getCount());
		// A null view, position 0 and id 0 are enough for the click handler here; position 0 is
		// expected to be 轮胎更换.
		grid.performItemClick(null, 0, 0);
		ServeDetailActivity detail = next(a, ServeDetailActivity.class);
		assertEquals("轮胎更换", text(detail, R.id.tv_title));
		assertTrue(visible(detail, R.id.btn_serve_yuyuefuwu));
		WebView web = detail.findViewById(R.id.tv_serve_detailjianjie_info);
		// The description may be loaded after the screen opens, so the test polls until
		// loadDataWithBaseURL has been called.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("拆装轮胎并做动平衡"));
		click(detail, R.id.btn_serve_yuyuefuwu);
		// The booking button closes the detail page before the home screen is resumed.
		assertTrue(detail.isFinishing());
		assertBookingShows(a, "轮胎更换");
	}

	@Test
	public void activityPageCallsBackIntoBooking() throws Exception {
		HomeActivity a = home();
		AdapterView<?> list = a.findViewById(R.id.lvshouye);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
		assertTrue(visible(a, R.id.llpreferential));
		// Position 1 is the second activity in the list, the air-conditioning one.
		list.performItemClick(null, 1, 1);
		Active act = next(a, Active.class);
		assertEquals("夏日空调清洗季", text(act, R.id.tv_title));
		WebView web = act.findViewById(R.id.wvact);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/h5/act2.html"));
		book(act);
		assertTrue(act.isFinishing());
		assertBookingShows(a, "空调清理");
		// an activity for a service no longer offered empties the selection and its pane, and is not redone on return
		MyOrdersTest.reseedAll(this, db -> { // 小保养 (id 10) withdrawn, with the unpaid order that holds it
			db.getAsJsonArray("services").remove(9);
			db.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("seedOrders").remove(4);
		});
		// Tapping the home tab rebuilds the list from the new server. The list is looked up by id
		// again on each poll rather than through the old reference.
		click(a, R.id.ll_home_home);
		waitFor(() -> a.findViewById(R.id.lvshouye) != null && ((AdapterView<?>) a.findViewById(R.id.lvshouye)).getCount() == 2);
		((AdapterView<?>) a.findViewById(R.id.lvshouye)).performItemClick(null, 0, 0);
		book(next(a, Active.class));
		home.pause().resume();
		// The booking grid must be filled again, with its reduced count, before the emptied
		// selection is checked.
		waitFor(() -> a.findViewById(R.id.gd_yuyuefuwu) != null && ((AdapterView<?>) a.findViewById(R.id.gd_yuyuefuwu)).getCount() == 11);
		assertTrue(Globle.serverIdList.isEmpty());
		assertFalse(visible(a, R.id.ll_yuyuefuwu_jianjie_select));
		// A second return to the home screen must not reopen booking, so after idling no booking
		// grid exists.
		click(a, R.id.ll_home_home);
		home.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(a.findViewById(R.id.gd_yuyuefuwu));
	}

	/** Presses the activity page's booking button, which calls back into the app. */
	private static void book(Active act) throws Exception {
		// ShadowWebView hands back the object the activity added under the name "jsObj".
		Object js = shadowOf((WebView) act.findViewById(R.id.wvact)).getJavascriptInterface("jsObj");
		// The method is found by name at run time because its class is not visible to the test.
		// setAccessible lets invoke reach it even if that class is not public.
		java.lang.reflect.Method call = js.getClass().getMethod("HtmlcallJava2", String.class);
		call.setAccessible(true);
		call.invoke(js, "go");
		// Runs whatever the callback posted to the main thread, such as finishing the page.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
