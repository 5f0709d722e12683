/*
 * Exercises login, registration, password reset and change, phone change, profile editing and an
 * unknown token through Robolectric, against the base class's server. The helpers build on one
 * another. fillLogin starts LoginActivity with both fields typed, logsIn submits and waits for the
 * screen to finish, and refused expects the wrong-credentials toast. sendCode types a number, taps
 * the code button, waits for the 60-second countdown and reads the code the server last issued for
 * that number. Tests that change credentials end by proving that the old ones are refused and the
 * new ones log in.
 */
package com.selvivo.qszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.selvivo.qszj.activity.ChangePhone;
import com.selvivo.qszj.activity.ChangePsw;
import com.selvivo.qszj.activity.ForgetPswActivity;
import com.selvivo.qszj.activity.HomeActivity;
import com.selvivo.qszj.activity.LoginActivity;
import com.selvivo.qszj.activity.MineInfo;
import com.selvivo.qszj.activity.RegisterActivity;
import com.selvivo.qszj.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Accounts: log in, register, forgotten password, change password and phone, profile, session expiry. */
public class AccountTest extends AppTest {
	private static final String NEW_MOBILE = "13900000001";
	/**
	 * Application context used to read and write the shared preferences that hold login state.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** Clicks the view and waits for the toast it should give. */
	private void expect(Activity a, int id, String toast) throws Exception {
		// The toast record is cleared first, so waitForToast cannot match a toast left over from
		// an earlier step.
		ShadowToast.reset();
		click(a, id);
		waitForToast(toast);
	}

	private LoginActivity fillLogin(String mobile, String psw) {
		LoginActivity a = start(LoginActivity.class);
		type(a, R.id.et_login_phone, mobile);
		type(a, R.id.et_login_psw, psw);
		return a;
	}

	private void logsIn(String mobile, String psw) throws Exception {
		LoginActivity a = fillLogin(mobile, psw);
		click(a, R.id.btn_login_login);
		waitFor(a::isFinishing);
	}

	private void refused(String mobile, String psw) throws Exception {
		expect(fillLogin(mobile, psw), R.id.btn_login_login, "手机号或密码错误");
	}

	/** Asks for an SMS code and waits for the countdown to start. */
	private String sendCode(Activity a, int phone, String mobile, int button) throws Exception {
		type(a, phone, mobile);
		click(a, button);
		// The label reading 60秒 shows that the request succeeded and the countdown started; only
		// then is the server asked for the code.
		waitFor(() -> "60秒".equals(text(a, button)));
		return server.lastCode(mobile);
	}

	private ActivityController<HomeActivity> mineTab() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		click(home.get(), R.id.ll_home_mine);
		// Idling the main looper lets the tab switch finish before callers inspect its views.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	@Test
	public void logInFromAGatedRowOfTheMineTab() throws Exception {
		ActivityController<HomeActivity> controller = mineTab();
		HomeActivity home = controller.get();
		// While logged out, the tab shows the login prompt. The login link opens LoginActivity
		// directly, but the change-password row starts it for a result with request code 9.
		assertTrue(visible(home, R.id.ll_mine_no_login));
		click(home, R.id.tv_mine_login);
		next(home, LoginActivity.class);
		click(home, R.id.ll_mine_change_mima);
		Intent intent = shadowOf(home).getNextStartedActivity();
		IntentForResult forResult = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(9, forResult.requestCode);
		// LoginActivity is built from the captured intent, so whatever the row put in it reaches
		// the screen.
		LoginActivity login = start(intent, LoginActivity.class);
		type(login, R.id.et_login_phone, DEMO_MOBILE);
		type(login, R.id.et_login_psw, "wrong1");
		expect(login, R.id.btn_login_login, "手机号或密码错误");
		// A failed login must leave no token stored.
		assertEquals("", SharedPreferencesUtils.getString(app, "token", ""));
		type(login, R.id.et_login_psw, DEMO_PASSWORD);
		click(login, R.id.btn_login_login);
		waitFor(login::isFinishing);
		assertTrue(SharedPreferencesUtils.getBoolean(app, "isLogin", false));
		assertFalse(SharedPreferencesUtils.getString(app, "token", "").isEmpty());
		assertEquals(DEMO_MOBILE, SharedPreferencesUtils.getString(app, "username", ""));
		assertEquals(DEMO_MOBILE, SharedPreferencesUtils.getString(app, "mobile", ""));
		// Even a RESULT_CANCELED reply to that request makes the tab go on to ChangePsw, as the
		// next line checks.
		shadowOf(home).receiveResult(intent, Activity.RESULT_CANCELED, null);
		next(home, ChangePsw.class);
		// Back on the tab, the complete profile shows and MineInfo starts from it.
		controller.pause().resume();
		waitFor(() -> visible(home, R.id.ll_mine_info));
		click(home, R.id.ll_mine_info);
		MineInfo info = next(home, MineInfo.class);
		// The four profile fields are joined with spaces so that one assertion covers them all.
		assertEquals("张三 男 1990-3-5 demo@example.com", text(info, R.id.et_mine_info_name) + " " + text(info, R.id.tv_mine_info_sex)
				+ " " + text(info, R.id.tv_mine_info_riqi) + " " + text(info, R.id.et_mine_info_youxiang));
	}

	@Test
	public void registerFromTheLoginScreen() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_title_second);
		RegisterActivity reg = next(login, RegisterActivity.class);
		// Tapped twice before the first reply: still one countdown, a second a tick.
		type(reg, R.id.et_register_phone, NEW_MOBILE);
		// This click and the one inside sendCode are the two taps.
		click(reg, R.id.tv_register_huoquyanzhengma);
		type(reg, R.id.et_register_yanzhengma, sendCode(reg, R.id.et_register_phone, NEW_MOBILE, R.id.tv_register_huoquyanzhengma));
		// While the countdown runs, the code button is not clickable.
		assertFalse(reg.findViewById(R.id.tv_register_huoquyanzhengma).isClickable());
		waitFor(() -> "59秒".equals(text(reg, R.id.tv_register_huoquyanzhengma)));
		// Half a second after 59秒 appears, the label must not have moved on; a second running
		// countdown would change it sooner.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("59秒", text(reg, R.id.tv_register_huoquyanzhengma));
		// The password field drops spaces and other characters, so new 12-3 is kept as new123,
		// which is then used to log in.
		type(reg, R.id.et_register_mima, "new 12-3");
		assertEquals("new123", text(reg, R.id.et_register_mima));
		click(reg, R.id.btn_register_register);
		waitFor(reg::isFinishing);
		logsIn(NEW_MOBILE, "new123");
	}

	@Test
	public void registerChecksItsInput() throws Exception {
		RegisterActivity reg = start(RegisterActivity.class);
		int code = R.id.tv_register_huoquyanzhengma, go = R.id.btn_register_register;
		expect(reg, code, "手机号不能为空");
		// A ten-digit number fails the format check, and the demo number fails as already
		// registered.
		type(reg, R.id.et_register_phone, "1380000000");
		expect(reg, code, "手机号格式不正确");
		type(reg, R.id.et_register_phone, DEMO_MOBILE);
		expect(reg, code, "该手机号已注册");
		String sent = sendCode(reg, R.id.et_register_phone, NEW_MOBILE, code);
		// Password rule: 6 to 16 characters mixing digits and letters. ab12 fails as too short,
		// abcdefg fails as letters only, and abc123 passes.
		type(reg, R.id.et_register_mima, "ab12");
		expect(reg, go, "请输入6-16位数字和字母的组合");
		type(reg, R.id.et_register_mima, "abcdefg");
		expect(reg, go, "请输入6-16位数字和字母的组合");
		type(reg, R.id.et_register_mima, "abc123");
		expect(reg, go, "验证码不能为空");
		// A five-digit code fails the length check before anything is sent.
		type(reg, R.id.et_register_yanzhengma, "12345");
		expect(reg, go, "验证码长度不对");
		// Whichever six-digit code differs from the one sent is typed, so the wrong-code toast is
		// certain.
		type(reg, R.id.et_register_yanzhengma, "000000".equals(sent) ? "111111" : "000000");
		expect(reg, go, "验证码错误");
		assertFalse(reg.isFinishing());
		// When the screen was opened directly, its title button only finishes it and starts
		// nothing.
		click(reg, R.id.tv_title_second);
		assertTrue(reg.isFinishing());
		assertEquals(null, shadowOf(reg).getNextStartedActivity());
		// Reached from the home banner, its title button goes on to log in.
		reg = start(new Intent(app, RegisterActivity.class).putExtra("from", "shouye"), RegisterActivity.class);
		click(reg, R.id.tv_title_second);
		assertTrue(reg.isFinishing());
		next(reg, LoginActivity.class);
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_login_wangjimima);
		ForgetPswActivity f = next(login, ForgetPswActivity.class);
		int code = R.id.tv_forget_huoquyanzhengma, done = R.id.tv_title_second;
		type(f, R.id.et_forget_phone, NEW_MOBILE);
		// Reset needs a registered number: the new number is refused, and the demo number then
		// gets a code.
		expect(f, code, "该手机号未注册");
		String sent = sendCode(f, R.id.et_forget_phone, DEMO_MOBILE, code);
		expect(f, done, "验证码不能为空");
		type(f, R.id.et_forget_yanzhengma, "12345");
		expect(f, done, "验证码长度不对");
		// The checks fire in order: code empty, code length, password empty, then the two
		// passwords differing. The real code is typed before the password checks are reached.
		type(f, R.id.et_forget_yanzhengma, sent);
		expect(f, done, "密码不能为空");
		type(f, R.id.et_forget_psw, "new456");
		type(f, R.id.et_forget_psw1, "new457");
		expect(f, done, "两个密码不一样");
		type(f, R.id.et_forget_psw1, "new456");
		click(f, done);
		waitFor(f::isFinishing);
		// The old password must now be refused and the new one accepted.
		refused(DEMO_MOBILE, DEMO_PASSWORD);
		logsIn(DEMO_MOBILE, "new456");
	}

	@Test
	public void changeThePassword() throws Exception {
		login();
		ChangePsw c = start(ChangePsw.class);
		int done = R.id.tv_title_second;
		// With every field empty, the empty-password toast comes first. The mismatch check then
		// runs before the length check.
		expect(c, done, "密码不能为空");
		type(c, R.id.et_change_psw_old_psw, "wrong1");
		type(c, R.id.et_change_psw_new_psw1, "abc");
		type(c, R.id.et_change_psw_new_psw2, "abd");
		expect(c, done, "两个密码不一样");
		type(c, R.id.et_change_psw_new_psw2, "abc");
		// abc has three characters and fails the length rule; abcdefg has enough length but no
		// digit and fails the format rule.
		expect(c, done, "密码长度不对");
		type(c, R.id.et_change_psw_new_psw1, "abcdefg");
		type(c, R.id.et_change_psw_new_psw2, "abcdefg");
		expect(c, done, "密码格式不正确");
		type(c, R.id.et_change_psw_new_psw1, "xyz789");
		type(c, R.id.et_change_psw_new_psw2, "xyz789");
		// Only a well-formed new password reaches the old-password check, which then fails for
		// wrong1.
		expect(c, done, "原密码错误");
		type(c, R.id.et_change_psw_old_psw, DEMO_PASSWORD);
		click(c, done);
		waitFor(c::isFinishing);
		refused(DEMO_MOBILE, DEMO_PASSWORD);
		logsIn(DEMO_MOBILE, "xyz789");
	}

	@Test
	public void changeThePhone() throws Exception {
		login();
		ChangePhone c = start(ChangePhone.class);
		int code = R.id.tv_change_phone_huoquyanzhengma, save = R.id.tv_title_second;
		type(c, R.id.et_change_phone_phone, DEMO_MOBILE);
		// The target number must be unregistered, so the demo number is refused and the new number
		// gets the code.
		expect(c, code, "该手机号已注册");
		String sent = sendCode(c, R.id.et_change_phone_phone, NEW_MOBILE, code);
		expect(c, save, "验证码不能为空");
		// A wrong code is typed first. The local checks, empty password and then a five-character
		// password, fire before the wrong code is reported.
		type(c, R.id.et_changge_phone_yanzhengma, "000000".equals(sent) ? "111111" : "000000");
		expect(c, save, "密码不能为空");
		type(c, R.id.et_change_phone_mima, "abc12");
		expect(c, save, "密码长度不对");
		type(c, R.id.et_change_phone_mima, DEMO_PASSWORD);
		expect(c, save, "验证码错误");
		type(c, R.id.et_changge_phone_yanzhengma, sent);
		click(c, save);
		waitFor(c::isFinishing);
		refused(DEMO_MOBILE, DEMO_PASSWORD);
		// After the change, the demo number with the same password is refused and the new number
		// logs in.
		logsIn(NEW_MOBILE, DEMO_PASSWORD);
	}

	@Test
	public void completeTheProfileFromTheMineTab() throws Exception {
		// The demo user's complete profile is kept in memory first; the next account must not see it.
		login();
		HomeActivity demo = mineTab().get();
		// The demo user's tab is waited on until its profile shows, so that profile is loaded
		// before the account changes.
		waitFor(() -> visible(demo, R.id.ll_mine_info));
		RegisterActivity reg = start(RegisterActivity.class);
		type(reg, R.id.et_register_yanzhengma, sendCode(reg, R.id.et_register_phone, NEW_MOBILE, R.id.tv_register_huoquyanzhengma));
		type(reg, R.id.et_register_mima, "abc123");
		click(reg, R.id.btn_register_register);
		waitFor(reg::isFinishing);
		logsIn(NEW_MOBILE, "abc123");
		ActivityController<HomeActivity> controller = mineTab();
		HomeActivity home = controller.get();
		// The new account has no profile, so the tab shows the no-info layout with the phone
		// number.
		waitFor(() -> visible(home, R.id.ll_mine_no_info));
		assertEquals(NEW_MOBILE, text(home, R.id.mine_no_info_phone));
		click(home, R.id.ll_mine_no_info);
		MineInfo info = next(home, MineInfo.class);
		// All three text fields start empty, so joining them with single spaces gives two spaces.
		assertEquals("  ", text(info, R.id.et_mine_info_name) + " " + text(info, R.id.tv_mine_info_riqi) + " " + text(info, R.id.et_mine_info_youxiang));
		int save = R.id.tv_title_second;
		type(info, R.id.et_mine_info_name, "李四");
		expect(info, save, "请选择性别");
		click(info, R.id.tv_mine_info_sex);
		PopupWindow popup = popup();
		popup.getContentView().findViewById(R.id.btn_nv).performClick();
		assertFalse(popup.isShowing());
		// The window alpha must be back at 1f once the sex popup closes.
		assertEquals(1f, info.getWindow().getAttributes().alpha, 0f);
		assertEquals("女", text(info, R.id.tv_mine_info_sex));
		click(info, R.id.tv_mine_info_riqi);
		popup = popup();
		((DatePicker) popup.getContentView().findViewById(R.id.datepicker)).updateDate(1992, 5, 7);
		// DatePicker months count from zero, so updateDate(1992, 5, 7) appears as 1992-6-7, with
		// no zero padding.
		popup.getContentView().findViewById(R.id.popw_date_quding).performClick();
		assertEquals("1992-6-7", text(info, R.id.tv_mine_info_riqi));
		type(info, R.id.et_mine_info_youxiang, "li@example");
		expect(info, save, "邮箱格式不正确");
		type(info, R.id.et_mine_info_youxiang, "li@example.com");
		type(info, R.id.et_mine_info_name, "");
		// An empty name is refused with the content-empty toast even once the email is valid.
		expect(info, save, "内容不能为空");
		type(info, R.id.et_mine_info_name, "李四");
		click(info, save);
		waitFor(info::isFinishing);
		controller.pause().resume();
		waitFor(() -> visible(home, R.id.ll_mine_info));
		// The resumed tab shows the saved profile and the new account's phone, not the demo user's
		// values.
		assertEquals("李四 女 1992-6-7 li@example.com " + NEW_MOBILE, text(home, R.id.tv_mine_name) + " " + text(home, R.id.tv_mine_sex)
				+ " " + text(home, R.id.tv_mine_date) + " " + text(home, R.id.tv_mine_email) + " " + text(home, R.id.tv_mine_phone));
	}

	@Test
	public void anUnknownTokenSendsTheUserToLogIn() throws Exception {
		// The login flag is set with a token the server does not know. Opening the tab must give
		// the expiry toast, clear isLogin and start LoginActivity.
		SharedPreferencesUtils.saveBoolean(app, "isLogin", true);
		SharedPreferencesUtils.saveString(app, "token", "stale");
		HomeActivity home = mineTab().get();
		waitForToast("登录时间过长，请重新登录");
		assertFalse(SharedPreferencesUtils.getBoolean(app, "isLogin", true));
		next(home, LoginActivity.class);
	}
}
