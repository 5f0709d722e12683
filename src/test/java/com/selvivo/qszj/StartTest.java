/*
 * Covers the launcher path. It checks the three-page guide with its dots and go button, and that
 * the guide is skipped once seen. It checks the splash version check for optional and forced
 * updates, the update download, and that the splash still goes home when the server gives no
 * reply. It also checks the home tabs and the double Back exit. swipe() is static so that StartApp
 * can reuse it, and popup(id) waits until a showing popup holds the given view.
 */
package com.selvivo.qszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvivo.qszj.activity.GuiActivity;
import com.selvivo.qszj.activity.HomeActivity;
import com.selvivo.qszj.activity.WelComeActivity;
import com.selvivo.qszj.fragment.MineFragment;
import com.selvivo.qszj.fragment.ShouYeFragment;
import com.selvivo.qszj.fragment.YuYueFuWuFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;

/** The launcher's way in: first-run guide, the splash's version check and the main screen's tabs. */
public class StartTest extends AppTest {
	@Test
	public void guideLeadsThroughSplashHomeAndIsSkippedOnceSeen() throws Exception {
		GuiActivity guide = start(GuiActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager_guide);
		assertEquals(3, pager.getAdapter().getCount());
		int[] dots = {R.id.iv_gui_yuan1, R.id.iv_gui_yuan2, R.id.iv_gui_yuan3};
		int page = 0;
		// The steps move 0→1→2→1→0→1→2, so every page is reached from both sides and the loop ends
		// on the last page, where the go button can be clicked.
		for (int step : new int[] {1, 1, -1, -1, 1, 1}) {
			swipe(pager, step);
			page += step;
			for (int d = 0; d < 3; d++) {
				// Exactly one dot is yellow, the one for the current page, and the others are
				// grey.
				assertEquals(d == page ? R.drawable.circle_yellow : R.drawable.circle_grey,
						shadowOf(guide.findViewById(dots[d]).getBackground()).getCreatedFromResId());
			}
			assertEquals(page == 2, visible(guide, R.id.btn_go));
		}
		click(guide, R.id.btn_go);
		assertTrue(guide.isFinishing());
		WelComeActivity welcome = next(guide, WelComeActivity.class);
		waitFor(welcome::isFinishing);
		next(welcome, HomeActivity.class);

		// On a second start the guide's button is never inflated and the activity finishes
		// straight to the splash.
		GuiActivity again = start(GuiActivity.class);
		assertNull(again.findViewById(R.id.btn_go));
		assertTrue(again.isFinishing());
		next(again, WelComeActivity.class);
	}

	@Test
	public void otherReleaseOffersUpdateThatCancelSkipsUnlessForced() throws Exception {
		// The second argument marks the release as forced: 0 here leaves the cancel button shown,
		// and 1 below hides it.
		server.release("2.0", 0);
		WelComeActivity welcome = start(WelComeActivity.class);
		View dialog = popup(R.id.dialog_aboutapp_banbenhao).getContentView();
		assertEquals("2.0", text(dialog, R.id.dialog_aboutapp_banbenhao));
		assertEquals("修复已知问题，提升稳定性", text(dialog, R.id.dialog_aboutapp_ll_content));
		assertTrue(dialog.findViewById(R.id.dialog_aboutapp_but_quxiao).isShown());
		dialog.findViewById(R.id.dialog_aboutapp_but_quxiao).performClick();
		assertTrue(welcome.isFinishing());
		next(welcome, HomeActivity.class);

		server.release("2.0", 1);
		start(WelComeActivity.class);
		// For a forced release cancel is GONE, so the dialog only offers the upgrade.
		assertEquals(View.GONE, popup(R.id.dialog_aboutapp_banbenhao).getContentView()
				.findViewById(R.id.dialog_aboutapp_but_quxiao).getVisibility());
	}

	@Test
	public void upgradeDownloadsThePackageAndDropsOneNotSignedLikeTheApp() throws Exception {
		server.release("2.0", 1);
		WelComeActivity welcome = start(WelComeActivity.class);
		popup(R.id.dialog_aboutapp_but_shengji).getContentView().findViewById(R.id.dialog_aboutapp_but_shengji).performClick();
		// The package goes to the app's own folder, where no other app can swap it after the check.
		File apk = new File(welcome.getExternalFilesDir(null), "qszjupdate.apk");
		assertTrue(apk.exists());
		// After the upgrade click the popup showing is the download progress.
		PopupWindow progress = popup();
		assertTrue(progress.isShowing());
		waitFor(welcome::isFinishing);
		// The download reaches 100 and the window closes. The package is then deleted rather than
		// kept, and the splash goes on to home.
		assertEquals("100", text(progress.getContentView(), R.id.tvprogress));
		assertFalse(progress.isShowing());
		assertFalse(apk.exists());
		next(welcome, HomeActivity.class);
	}

	@Test
	public void noServerReplyGoesHome() throws Exception {
		// With the server stopped the splash still finishes and goes home.
		server.stop();
		WelComeActivity welcome = start(WelComeActivity.class);
		waitFor(welcome::isFinishing);
		next(welcome, HomeActivity.class);
	}

	@Test
	public void tabsSwitchFragmentsAndBackTwiceExits() throws Exception {
		HomeActivity home = start(HomeActivity.class);
		int[] tabs = {R.id.ll_home_home, R.id.ll_home_yuyuefuwu, R.id.ll_home_mine};
		int[] labels = {R.id.tv_home_home, R.id.tv_home_yuyuefuwu, R.id.tv_home_mine};
		int[] icons = {R.id.iv_home_home, R.id.iv_home_yuyuefuwu, R.id.iv_home_mine};
		int[][] art = {{R.mipmap.home, R.mipmap.yuyue, R.mipmap.mine},
				{R.mipmap.home_press, R.mipmap.yuyue_press, R.mipmap.mine_press}};
		Class<?>[] fragments = {ShouYeFragment.class, YuYueFuWuFragment.class, MineFragment.class};
		// The order 1, 2, 0 selects each tab coming from a different one and ends back on the
		// first tab.
		for (int tab : new int[] {1, 2, 0}) {
			click(home, tabs[tab]);
			// Idling lets the fragment transaction commit before the container is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(fragments[tab].isInstance(home.getFragmentManager().findFragmentById(R.id.fl_home)));
			for (int t = 0; t < 3; t++) {
				// Only the selected tab has a yellow label and the pressed icon from row 1 of art.
				// The others show the plain icon and textdoublecolor.
				assertEquals(home.getResources().getColor(t == tab ? R.color.yellow : R.color.textdoublecolor),
						((TextView) home.findViewById(labels[t])).getCurrentTextColor());
				assertEquals(art[t == tab ? 1 : 0][t],
						shadowOf(((ImageView) home.findViewById(icons[t])).getDrawable()).getCreatedFromResId());
			}
		}

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back only shows the toast and leaves the activity running.
		home.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		SecurityManager keep = System.getSecurityManager();
		// The second Back calls System.exit. This manager turns the exit into an exception so the
		// test JVM survives, and its empty checkPermission allows everything else, including
		// putting the old manager back.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			home.dispatchKeyEvent(back);
			fail("the second Back did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The previous manager is restored even if the assertion fails, so later tests are
			// unaffected.
			System.setSecurityManager(keep);
		}
		assertTrue(home.isFinishing());
	}

	/** Drags the guide by whole pages, as a finger does: forward for a positive count. */
	static void swipe(ViewPager pager, int pages) {
		pager.beginFakeDrag();
		// Dragging by a negative width moves the pager forward, one full width per page.
		pager.fakeDragBy(-pages * pager.getWidth());
		pager.endFakeDrag();
	}

	/** The showing popup window that holds the view, once the main looper has brought it. */
	private PopupWindow popup(int id) throws Exception {
		// The window appears only after the main looper has run, so the test polls until a showing
		// popup contains the view.
		waitFor(() -> {
			PopupWindow p = popup();
			return p != null && p.isShowing() && p.getContentView().findViewById(id) != null;
		});
		return popup();
	}
}
