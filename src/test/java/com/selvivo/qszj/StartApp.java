/*
 * Starts the app the way the launcher does and walks a first-time user to the home tab. It goes
 * from the guide pager through the splash to home, then waits until every service icon in the grid
 * has loaded. Finally it prints each visible text on the home window and writes a PNG of that
 * window. The test has no assertions of its own.
 */
package com.selvivo.qszj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvivo.qszj.activity.HomeActivity;
import com.selvivo.qszj.activity.WelComeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host does, against the stand-in server: the launcher activity of the manifest,
 * then a first-time user's way to the home tab. Prints the texts on the screen and writes
 * target/home.png. Run: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
	@Test
	public void start() throws Exception {
		// The class comes from the manifest's launcher entry rather than being named in code.
		// asSubclass fails if that class is not an Activity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity guide = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager_guide);
		// Two forward swipes reach the last guide page, the only one where the go button is
		// visible.
		StartTest.swipe(pager, 1);
		StartTest.swipe(pager, 1);
		click(guide, R.id.btn_go);
		WelComeActivity welcome = next(guide, WelComeActivity.class);
		// The splash moves on only after its server check, so the test waits until it has started
		// something.
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		HomeActivity home = next(welcome, HomeActivity.class);
		GridView services = (GridView) home.findViewById(R.id.gd_shouye);
		// The empty-grid check stops the wait from passing before any items exist. Icons load
		// after the items appear, so the test also waits until every icon has a drawable.
		waitFor(() -> {
			for (int i = 0; i < services.getChildCount(); i++) {
				if (((ImageView) services.getChildAt(i).findViewById(R.id.iv_adapter_fuwu_icon)).getDrawable() == null) {
					return false;
				}
			}
			return services.getChildCount() > 0;
		});
		View screen = home.getWindow().getDecorView();
		print(screen);
		// Drawing real pixels relies on the native graphics mode set on the class.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory.
		File png = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void print(View view) {
		// Views that are not visible are skipped together with everything under them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out of the printout.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
