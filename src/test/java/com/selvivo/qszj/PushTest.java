/*
 * Sends the notification-opened broadcast and checks where it leads. open() fires the broadcast
 * and returns the activity it started. route() checks that this is the home screen brought to the
 * front, then pauses and resumes the running home so that it acts on the push, and returns the
 * screen home starts. Each test reuses one home controller across several pushes, so every push
 * must be used up before the next is sent. The first test checks targets and extras, the second
 * opens the targets and reads their content, and the third checks payloads that lead nowhere.
 */
package com.selvivo.qszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.selvivo.qszj.activity.Active;
import com.selvivo.qszj.activity.CarReport;
import com.selvivo.qszj.activity.ConsumeRecord;
import com.selvivo.qszj.activity.DingDan;
import com.selvivo.qszj.activity.HomeActivity;
import com.selvivo.qszj.activity.MineYouhuijuan;
import com.selvivo.qszj.activity.MineYuE;
import com.selvivo.qszj.activity.Setting;
import com.selvivo.qszj.activity.XingJiPingJia;
import com.selvivo.qszj.utils.Globle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push notifications: the opened broadcast brings the main screen forward, which opens the push's screen. */
public class PushTest extends AppTest {
	/**
	 * Broadcasts are sent through this application, and the activities they start are read back
	 * from its shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Sends the broadcast the push service sends when the user opens a notification; returns what it started. */
	private Intent open(String json) {
		Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
		// A null payload sends the broadcast with no extra at all, which the third test uses.
		if (json != null) {
			push.putExtra("cn.jpush.android.EXTRA", json);
		}
		app.sendBroadcast(push);
		// The broadcast only reaches its receiver when the main looper runs, so without this idle
		// no activity would have been started yet.
		shadowOf(Looper.getMainLooper()).idle();
		// This takes the next start off the queue, so each call sees only one start. If nothing
		// was started it is null, and route() then fails on getComponent().
		return shadowOf(app).getNextStartedActivity();
	}

	/** Opens the push on a running main screen and returns the screen it asks for. */
	private Intent route(ActivityController<HomeActivity> home, String json) {
		Intent forward = open(json);
		assertEquals(HomeActivity.class.getName(), forward.getComponent().getClassName());
		// With this flag the running home is reused rather than a second one created, which is why
		// the existing controller is resumed next.
		assertTrue((forward.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		// The routing is triggered by resuming the existing home, not by a new activity.
		home.pause().resume();
		assertNull(Globle.bundle);
		// This is null when the push names no known screen.
		return shadowOf(home.get()).getNextStartedActivity();
	}

	@Test
	public void eachPushTypeOpensItsScreenWithItsData() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// Each pair maps a msgtype to its expected screen: both refund and refund_success lead to
		// MineYuE.
		Object[][] plain = {{"order", DingDan.class}, {"refund", MineYuE.class}, {"refund_success", MineYuE.class},
				{"refund_failed", ConsumeRecord.class}, {"version", Setting.class}};
		for (Object[] p : plain) {
			Intent it = route(home, "{\"msgtype\":\"" + p[0] + "\"}");
			assertEquals(((Class<?>) p[1]).getName(), it.getComponent().getClassName());
		}
		// carId and carName are copied from the push into extras unchanged, non-ASCII text
		// included.
		Intent it = route(home, "{\"msgtype\":\"car_report\",\"carId\":\"17\",\"carName\":\"大众 朗逸\"}");
		assertEquals(CarReport.class.getName(), it.getComponent().getClassName());
		assertEquals("17", it.getStringExtra("carId"));
		assertEquals("大众 朗逸", it.getStringExtra("carName"));
		it = route(home, "{\"msgtype\":\"coupon\"}");
		assertEquals(MineYouhuijuan.class.getName(), it.getComponent().getClassName());
		assertEquals("Mine", it.getStringExtra("from"));
		// Here url is a nested object. Only bannertitle is checked as an extra; the nested url is
		// checked in the next test through the WebView.
		it = route(home, "{\"msgtype\":\"activity\",\"url\":{\"url\":\"http://h5/act1.html\",\"serviceId\":\"10\"},"
				+ "\"bannertitle\":\"春季保养节\"}");
		assertEquals(Active.class.getName(), it.getComponent().getClassName());
		assertEquals("春季保养节", it.getStringExtra("bannertitle"));
		it = route(home, "{\"msgtype\":\"comment\",\"id\":\"5001\"}");
		assertEquals(XingJiPingJia.class.getName(), it.getComponent().getClassName());
		assertEquals("5001", it.getStringExtra("id"));
	}

	@Test
	public void pushedScreensShowThePushData() throws Exception {
		login();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		CarReport report = start(route(home, "{\"msgtype\":\"car_report\",\"carId\":\"17\",\"carName\":\"大众 朗逸\"}"),
				CarReport.class);
		assertEquals("大众 朗逸", text(report, R.id.tv_car_report_car_name));
		// The report time is not part of the push, so the test waits for the screen to fill it in
		// on its own.
		waitFor(() -> "2024-05-18 16:00".equals(text(report, R.id.tv_car_report_time)));
		MineYouhuijuan coupons = start(route(home, "{\"msgtype\":\"coupon\"}"), MineYouhuijuan.class);
		waitFor(() -> ((ListView) coupons.findViewById(R.id.lv_daijinjuan)).getCount() > 0);
		Active act = start(route(home, "{\"msgtype\":\"activity\",\"url\":{\"url\":\"http://h5/act1.html\","
				+ "\"serviceId\":\"10\"},\"bannertitle\":\"春季保养节\"}"), Active.class);
		// The WebView loads the inner url.url field of the push, not the outer object.
		assertEquals("http://h5/act1.html", shadowOf((WebView) act.findViewById(R.id.wvact)).getLastLoadedUrl());
		assertEquals("春季保养节", text(act, R.id.tv_title));
	}

	@Test
	public void aPushWithoutAKnownTypeOpensNothingAndIsReadOnce() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// A missing payload, an unknown msgtype and malformed JSON each start nothing, and none of
		// them prevents the valid order push that follows.
		assertNull(route(home, null));
		assertNull(route(home, "{\"msgtype\":\"news\"}"));
		assertNull(route(home, "not json"));
		assertNotNull(route(home, "{\"msgtype\":\"order\"}"));
		// A second resume with no new push starts nothing, so the order push is acted on only
		// once.
		home.pause().resume();
		assertNull(shadowOf(home.get()).getNextStartedActivity());
	}
}
