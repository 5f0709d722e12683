/*
 * Drives the balance, refund, spending-history, coupon, system-message, settings and logout
 * screens through Robolectric, asserting what each shows after the app's requests finish. Tests
 * either log in directly or first reseed the user's JSON data with a callback, then step through
 * screens with helpers shared with the base class and MyOrdersTest. Lists, toasts and popups are
 * awaited with waitFor rather than asserted right after a click. The private helpers here open the
 * mine tab, start a requested activity while keeping its controller for a later resume, and wait
 * for a list to hold an exact number of rows.
 */
package com.selvivo.qszj;

import static com.selvivo.qszj.MyOrdersTest.drag;
import static com.selvivo.qszj.MyOrdersTest.failedPullUp;
import static com.selvivo.qszj.MyOrdersTest.reseed;
import static com.selvivo.qszj.MyOrdersTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.selvivo.qszj.activity.About;
import com.selvivo.qszj.activity.ConsumeRecord;
import com.selvivo.qszj.activity.HomeActivity;
import com.selvivo.qszj.activity.MineYouhuijuan;
import com.selvivo.qszj.activity.MineYuE;
import com.selvivo.qszj.activity.Setting;
import com.selvivo.qszj.activity.SystemNotification;
import com.selvivo.qszj.activity.TuiKuanActivity;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;

/** Balance and refund, spending history, coupons, system messages and the settings screen. */
public class AccountMoneyTest extends AppTest {

	@Test
	public void refundTheBalanceToABankAccount() throws Exception {
		HomeActivity home = mineTab().get();
		click(home, R.id.ll_mine_yue);
		// open is used instead of next so that the controller is kept. Pausing and resuming it
		// later makes the balance screen reload after the refund.
		ActivityController<MineYuE> c = open(home, MineYuE.class);
		MineYuE yue = c.get();
		waitFor(() -> !text(yue, R.id.tv_mine_yue_money).isEmpty());
		String balance = text(yue, R.id.tv_mine_yue_money);
		// The seeded balance must be positive, since the whole amount is expected to come back
		// later as a negative spending record.
		assertTrue(Integer.parseInt(balance) > 0);
		click(yue, R.id.tv_mine_yue_tuikuan);
		TuiKuanActivity refund = next(yue, TuiKuanActivity.class);
		type(refund, R.id.et_tuikuan_phone, "张三");
		type(refund, R.id.et_tuikuan_bank, "6222020000000000");
		// Only the name and card number are filled, so the refund is refused with the
		// empty-content toast and the screen stays open.
		click(refund, R.id.btn_tuikuan_queding);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		type(refund, R.id.et_tuikuan_bank_name, "招商银行");
		click(refund, R.id.btn_tuikuan_queding);
		waitFor(refund::isFinishing);

		// A pause followed by a resume acts as coming back from the refund screen, which triggers
		// the balance reload checked below.
		c.pause().resume();
		waitFor(() -> text(yue, R.id.tv_mine_yue_money).equals("0"));
		// Once the balance is zero, the refund entry is hidden.
		assertFalse(visible(yue, R.id.tv_mine_yue_tuikuan));
		click(yue, R.id.tv_title_second);
		// The refund is the newest of six spending records, so it is row 0. It shows the old
		// balance with a minus sign and is still under review.
		View r = row(records(next(yue, ConsumeRecord.class), 6), 0);
		assertEquals("-" + balance, text(r, R.id.tv_adapter_xiaofeijilu_money));
		assertEquals("审核中", text(r, R.id.tv_adapter_xiaofeijilu_state1));
		assertEquals("退款至招商银行 6222020000000000", text(r, R.id.tv_adapter_xiaofeijilu_detail));
	}

	@Test
	public void spendingHistoryNewestFirstTenAPage() throws Exception {
		// Seven copies of the second log entry make twelve entries in all, as the two loads below
		// show: ten rows on the first page and two more after a pull up.
		reseed(this, u -> {
			JsonArray log = u.getAsJsonArray("amountLog");
			for (int i = 0; i < 7; i++) log.add(log.get(1).deepCopy());
		});
		login();
		ConsumeRecord cr = start(ConsumeRecord.class);
		ListView lv = records(cr, 10);
		View r = row(lv, 0);
		// Newest first: row 0 is an order payment, shown as outgoing with a minus sign.
		assertTrue(text(r, R.id.tv_adapter_xiaofeijilu_detail).startsWith("订单支付 QS20240601"));
		assertTrue(text(r, R.id.tv_adapter_xiaofeijilu_money).startsWith("-"));
		assertEquals("支出", text(r, R.id.tv_adapter_xiaofeijilu_state1));
		View pull = cr.findViewById(R.id.xiaofeijilu_pull_refresh_view);
		// Selecting the last of the ten rows puts the list at its end, so a pull up asks for the
		// next page.
		lv.setSelection(9);
		// After failedPullUp, a real drag of -300 must still load the remaining two rows.
		failedPullUp(this, pull);
		drag(pull, -300);
		r = row(records(cr, 12), 11);
		// The oldest entry, row 11, is the registration credit, shown with a plus sign.
		assertEquals("新用户注册赠送", text(r, R.id.tv_adapter_xiaofeijilu_detail));
		assertEquals("+2000", text(r, R.id.tv_adapter_xiaofeijilu_money));
		// A third pull finds no further page and only gives the no-more-data toast.
		drag(pull, -300);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void couponsAndRedeemingACode() throws Exception {
		HomeActivity home = mineTab().get();
		click(home, R.id.ll_mine_youhuijuan);
		MineYouhuijuan mc = next(home, MineYouhuijuan.class);
		// The seeded user has two coupons. lv is reused after the redeem, so the row check at the
		// end runs on the reloaded list of three.
		ListView lv = coupons(mc, 2);
		assertEquals("50", text(row(lv, 0), R.id.tv_daijinjuan_money));
		assertEquals("满100可用", text(row(lv, 1), R.id.tv_sc_hong_tiaojian));

		click(mc, R.id.tv_mine_youhuijuan_duihuanma);
		assertTrue(visible(mc, R.id.ll_duihuanma));
		// An empty code is refused at once with a toast, which is read without waiting.
		click(mc, R.id.btn_youhuijuan_duihua);
		assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast());
		type(mc, R.id.et_youhuiquan_duihuanma, "NOSUCHCODE");
		click(mc, R.id.btn_youhuijuan_duihua);
		waitForToast("兑换码无效");
		// A valid code closes the redeem panel and reloads the list with one more coupon.
		type(mc, R.id.et_youhuiquan_duihuanma, "welcome20");
		click(mc, R.id.btn_youhuijuan_duihua);
		waitForToast("兑换成功");
		coupons(mc, 3);
		assertFalse(visible(mc, R.id.ll_duihuanma));
		assertEquals("满100可用", text(row(lv, 0), R.id.tv_sc_hong_tiaojian));
	}

	@Test
	public void systemMessagesPageByPage() throws Exception {
		// Eight copies of the second message make thirteen: ten on the first page and three after
		// a pull up.
		reseed(this, u -> {
			JsonArray m = u.getAsJsonArray("messages");
			for (int i = 0; i < 8; i++) m.add(m.get(1).deepCopy());
		});
		HomeActivity home = mineTab().get();
		click(home, R.id.tv_mine_xitongxiaoxi);
		SystemNotification sn = next(home, SystemNotification.class);
		ListView lv = messages(sn, 10);
		View pull = sn.findViewById(R.id.notification_pull_refresh_view);
		assertEquals("订单已支付", text(row(lv, 0), R.id.tv_adapter_notification_name));
		// The detail text colour of row 0 is checked before and after the pull-down refresh; it
		// changes from 0xff666666 to 0xff333333.
		assertEquals(0xff666666, detailColour(lv, 0));
		lv.setSelection(9);
		drag(pull, -300);
		messages(sn, 13);
		// Once the page has loaded, the pull view must have scrolled back to rest.
		assertEquals(0, pull.getScrollY());
		assertEquals("欢迎注册", text(row(lv, 12), R.id.tv_adapter_notification_name));
		drag(pull, -300);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		lv.setSelection(0);
		// Pulling down from the top reloads the first page, so the list returns to ten rows.
		drag(pull, 300);
		messages(sn, 10);
		assertEquals(0, pull.getScrollY());
		assertEquals(0xff333333, detailColour(lv, 0));

		// The messages are gone when the list is pulled down again.
		reseed(this, u -> {
			u.remove("messages");
			u.remove("seedOrders");
		});
		// isLogin is reset before logging in again, so the session picks up the reseeded user with
		// no messages.
		SharedPreferencesUtils.saveBoolean(sn, "isLogin", false);
		login();
		drag(pull, 300);
		waitForToast("没有数据");
		// Idling the main looper lets the emptied list settle before its child count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lv.getChildCount());
	}

	@Test
	public void anAccountWithNothingShowsEmptyScreensAndItsPullsEnd() throws Exception {
		// With no messages, spending log or orders, the message screen gives the no-data toast as
		// soon as it opens.
		reseed(this, u -> {
			u.remove("messages");
			u.remove("amountLog");
			u.remove("seedOrders");
		});
		login();
		SystemNotification sn = start(SystemNotification.class);
		waitForToast("没有数据");
		View pull = sn.findViewById(R.id.notification_pull_refresh_view);
		// The toast count is taken now, so the wait below proves a new toast came from the pull
		// and not from opening the screen.
		int toasts = ShadowToast.shownToastCount();
		drag(pull, 300);
		// Right after the drag the pull view is open, shown by a negative scroll, and it must
		// close again once the empty reply arrives.
		assertTrue(pull.getScrollY() < 0);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(0, pull.getScrollY());

		ConsumeRecord cr = start(ConsumeRecord.class);
		// An empty spending log shows the no-records view and hides the pull-refresh list.
		waitFor(() -> visible(cr, R.id.tvnoreccord));
		assertFalse(visible(cr, R.id.xiaofeijilu_pull_refresh_view));
	}

	@Test
	public void aboutPageAndDialingSupport() throws Exception {
		Setting set = start(Setting.class);
		click(set, R.id.ll_set_kefu);
		// The support row starts an ACTION_CALL intent carrying the tel: URI checked below.
		Intent call = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());

		click(set, R.id.ll_set_about);
		About about = next(set, About.class);
		WebView wv = about.findViewById(R.id.wvabout);
		String url = shadowOf(wv).getLastLoadedUrl();
		assertEquals("http://wx.appsite.example/aboutus_forapp.html", url);
		// The progress dialog stays up until onPageFinished is delivered by hand through the
		// shadow WebView's client.
		assertTrue(about.pbDialog.isShowing());
		shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
		assertFalse(about.pbDialog.isShowing());

		// The page's rate button calls jsObj.pingjia: the store opens, or the screen says it can't.
		Object js = shadowOf(wv).getJavascriptInterface("jsObj");
		// The bridge object is only reachable as Object from the shadow's registered interfaces,
		// so its method is called by reflection.
		Method pingjia = js.getClass().getMethod("pingjia", String.class);
		pingjia.setAccessible(true);
		pingjia.invoke(js, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.selvivo.qszj", shadowOf(about).getNextStartedActivity().getDataString());
		// checkActivities(true) makes the shadow application refuse an intent that no activity
		// resolves. The second call therefore takes the failure path and shows a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		pingjia.invoke(js, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("不能打开应用宝", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkForUpdates() throws Exception {
		Setting set = start(Setting.class);
		// At the installed version, the update check reports that the app is current.
		click(set, R.id.ll_set_genxin);
		waitForToast("已经是最新版本");

		Application app = RuntimeEnvironment.getApplication();
		// Lowering the package's versionName to 0.9 makes the same check offer version 1.0 in a
		// popup.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		click(set, R.id.ll_set_genxin);
		waitFor(() -> popup() != null && popup().isShowing());
		View offer = popup().getContentView();
		assertEquals("1.0", text(offer, R.id.dialog_aboutapp_banbenhao));
		assertEquals("修复已知问题，提升稳定性", text(offer, R.id.dialog_aboutapp_ll_content));
		offer.findViewById(R.id.dialog_aboutapp_but_quxiao).performClick();
		assertFalse(popup().isShowing());

		click(set, R.id.ll_set_genxin);
		// Waiting for a different content view ensures that the second offer is a fresh popup and
		// not the dismissed one.
		waitFor(() -> popup().isShowing() && popup().getContentView() != offer);
		popup().getContentView().findViewById(R.id.dialog_aboutapp_but_shengji).performClick();
		// Starting the upgrade swaps the popup content for a progress bar. The download then fails
		// its check, the popup closes and no apk is left in the external files dir.
		assertTrue(popup().getContentView().findViewById(R.id.pb) != null);
		waitForToast("安装包校验失败");
		assertFalse(popup().isShowing());
		assertFalse(new File(set.getExternalFilesDir(null), "qszjupdate.apk").exists());
	}

	@Test
	public void logOutFromSettings() throws Exception {
		ActivityController<HomeActivity> c = mineTab();
		click(c.get(), R.id.iv_mine_shezhi);
		Setting set = next(c.get(), Setting.class);
		click(set, R.id.btn_exit);
		// Confirming logout finishes the settings screen and clears both isLogin and the in-memory
		// current user. The resumed tab then shows its logged-out layout.
		View ask = popup().getContentView();
		assertTrue(findText(ask, "您确定要退出吗？") != null);
		findText(ask, "确定").performClick();
		assertTrue(set.isFinishing());
		assertFalse(SharedPreferencesUtils.getBoolean(set, "isLogin", true));
		assertNull(Globle.currentUser);

		c.pause().resume();
		assertTrue(visible(c.get(), R.id.ll_mine_no_login));
		assertFalse(visible(c.get(), R.id.ll_mine_info));
	}

	// ---- helpers ----

	/** Logs in and opens the main screen on its mine tab, showing the demo user's profile. */
	private ActivityController<HomeActivity> mineTab() throws Exception {
		login();
		// setup() takes the activity through create, start and resume before the tab is clicked.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		click(c.get(), R.id.ll_home_mine);
		// ll_mine_info is checked for null before visible() is called, since the tab's content may
		// not exist yet when the wait starts.
		waitFor(() -> c.get().findViewById(R.id.ll_mine_info) != null && visible(c.get(), R.id.ll_mine_info));
		return c;
	}

	/** Starts the activity the given one asked for and keeps its controller, to resume it later. */
	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		// Takes the intent that the from activity last started, checks that it targets cls, and
		// builds the new activity from that intent so its extras arrive.
		Intent in = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(cls, in).setup();
	}

	private ListView records(BaseActivity a, int n) throws Exception {
		return list(a, R.id.lv_xiaofeijilu, n);
	}

	private ListView coupons(BaseActivity a, int n) throws Exception {
		return list(a, R.id.lv_daijinjuan, n);
	}

	private ListView messages(BaseActivity a, int n) throws Exception {
		return list(a, R.id.lv_notification, n);
	}

	private ListView list(BaseActivity a, int id, int n) throws Exception {
		ListView lv = a.findViewById(id);
		// The wait needs the progress dialog gone, an adapter with exactly n items and at least
		// one laid-out child, so row lookups made right after do not see an empty list.
		waitFor(() -> !a.pbDialog.isShowing() && lv.getAdapter() != null && lv.getAdapter().getCount() == n && lv.getChildCount() > 0);
		return lv;
	}

	private static int detailColour(ListView lv, int i) {
		return ((TextView) row(lv, i).findViewById(R.id.tv_adapter_notification_detail)).getCurrentTextColor();
	}

	private static View findText(View v, String text) {
		// Depth-first search for the first TextView whose text equals the string; it returns null
		// when none matches.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = findText(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}
}
