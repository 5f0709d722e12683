package com.selvivo.qszj;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvivo.qszj.activity.LoginActivity;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the stand-in server for each test and points the app at it, as a first-time user's device. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final String DEMO_MOBILE = "13800000000";
	public static final String DEMO_PASSWORD = "abc123";

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0, "stubs/server/data");
		online();
		Globle.clear();
		Globle.isToFuwu = false;
		Globle.fuwuId = null;
		Globle.paySucess = false;
		Globle.shengchengOrder = false;
		Globle.isExistDingDanActivity = false;
		Globle.bundle = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void online() {
		Globle.baseUrl = "http://127.0.0.1:" + server.port() + "/";
	}

	/** Points the app at a port where nothing listens: its requests fail as without a network. */
	protected void offline() {
		Globle.baseUrl = "http://127.0.0.1:1/";
	}

	/** Runs the main looper until the condition holds: server replies arrive there from Volley's threads. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	protected void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return start(new Intent(RuntimeEnvironment.getApplication(), cls), cls);
	}

	protected <T extends Activity> T start(Intent intent, Class<T> cls) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity that the given one asked for, as the host would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + cls.getSimpleName() + " but got " + intent);
		}
		return start(intent, cls);
	}

	protected void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Logs the demo user in through the login screen. */
	protected void login() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_login_phone, DEMO_MOBILE);
		type(login, R.id.et_login_psw, DEMO_PASSWORD);
		click(login, R.id.btn_login_login);
		waitFor(() -> SharedPreferencesUtils.getBoolean(login, "isLogin", false));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The popup window shown last. */
	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Hands a finished picker's result back to the screen that started it, as the host does. */
	protected static void pass(Activity caller, Activity picker) {
		assertTrue(picker.isFinishing());
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	protected boolean visible(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
