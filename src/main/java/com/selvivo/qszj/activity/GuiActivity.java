/*
 * Runs the first-launch guide: it either forwards straight to WelComeActivity or shows three
 * swipeable guide images with dot indicators. onCreate reads the "isFirst" string preference,
 * which HomeActivity sets to "false", and also reads a separate boolean "is_first" preference.
 * When the guide is shown, the pager's scroll callback keeps the three dots and the go button in
 * step with the current page. Every exit path starts WelComeActivity and finishes this activity.
 */
package com.selvivo.qszj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.selvivo.qszj.R;
import com.selvivo.qszj.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class GuiActivity extends Activity {
	private List<ImageView> list;
	private Context context;
	private Button btn_go;
	private ImageView iv_gui_yuan1,iv_gui_yuan2,iv_gui_yuan3;
	/**
	 * Used only for the skip path: sending an empty message defers the launch until after onCreate
	 * returns. That path never calls setContentView, so no layout is inflated before this activity
	 * finishes.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			startActivity(new Intent(GuiActivity.this,WelComeActivity.class));
			finish();
		}
	};

	public void revokeUriPermission(Uri uri,
	                    int modeFlags) {
		super.revokeUriPermission(uri, modeFlags);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 判断是否是第一次 运行软件
		String isFirst = SharedPreferencesUtils.getString(GuiActivity.this, "isFirst", "true");
		// Only the exact string "false" skips the guide. A missing key defaults to "true", so a
		// fresh install, or any other stored value, falls through to the guide.
		if("false".equals(isFirst)){
			handler.sendEmptyMessage(0);
		}else{
			setContentView(R.layout.activity_gui);
			context = GuiActivity.this;

			// 判断是否是第一次 运行软件
			boolean isFirst1 = SharedPreferencesUtils.getBoolean(context, "is_first", true);
			// When this check is true, WelComeActivity is started and finish is requested, but
			// onCreate still goes on to build the pager below; finish only takes effect after
			// onCreate returns.
			if (!isFirst1) {
				startActivity(new Intent(context, WelComeActivity.class));
				finish();
			}

			ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPager_guide);
			btn_go = (Button) findViewById(R.id.btn_go);
			iv_gui_yuan1 = (ImageView) findViewById(R.id.iv_gui_yuan1);
			iv_gui_yuan2 = (ImageView) findViewById(R.id.iv_gui_yuan2);
			iv_gui_yuan3 = (ImageView) findViewById(R.id.iv_gui_yuan3);

			btn_go.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(context, WelComeActivity.class));
					finish();
				}
			});

			initImageview();// 初始化引导页图片
			// The adapter hands out the same three ImageView instances from list every time.
			// instantiateItem returns the view itself as the page key, so isViewFromObject can
			// compare by identity, and destroyItem detaches that same view so it can be added
			// again later.
			mViewPager.setAdapter(new PagerAdapter(){
				public int getCount() {
					return list.size();
				}
				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					container.removeView(list.get(position));
				}
				@Override
				public boolean isViewFromObject(View view, Object o) {
					return view == o;
				}
				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					container.addView(list.get(position), 0);
					return list.get(position);
				}
			});

			mViewPager.setCurrentItem(0);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int i) {
				}

				@Override
				public void onPageScrolled(int i, float v, int i1) {
					// ViewPager reports the index of the leftmost visible page here. The dots and
					// the button therefore update on every scroll frame, not only when a page
					// settles. The go button becomes visible only at index 2, the third and last
					// image.
					switch (i){
						case 0:
							iv_gui_yuan1.setBackgroundResource(R.drawable.circle_yellow);
							iv_gui_yuan2.setBackgroundResource(R.drawable.circle_grey);
							iv_gui_yuan3.setBackgroundResource(R.drawable.circle_grey);
							btn_go.setVisibility(View.GONE);
							break;
						case 1:
							iv_gui_yuan1.setBackgroundResource(R.drawable.circle_grey);
							iv_gui_yuan2.setBackgroundResource(R.drawable.circle_yellow);
							iv_gui_yuan3.setBackgroundResource(R.drawable.circle_grey);
							btn_go.setVisibility(View.GONE);
							break;
						case 2:
							iv_gui_yuan1.setBackgroundResource(R.drawable.circle_grey);
							iv_gui_yuan2.setBackgroundResource(R.drawable.circle_grey);
							iv_gui_yuan3.setBackgroundResource(R.drawable.circle_yellow);
							btn_go.setVisibility(View.VISIBLE);
							break;
					}
				}

				@Override
				public void onPageScrollStateChanged(int i) {
					Log.i("DDD", ".........." + i);
				}
			});
		}
	}

	/**
	 * Must run before the adapter is set, since getCount reads list.size(), which is 3 here, in
	 * guide1 to guide3 order.
	 */
	private void initImageview() {

		list = new ArrayList<ImageView>();
		ImageView im1 = new ImageView(context);
		im1.setBackgroundResource(R.mipmap.guide1);
		list.add(im1);
		ImageView im2 = new ImageView(context);
		im2.setBackgroundResource(R.mipmap.guide2);
		list.add(im2);
		ImageView im3 = new ImageView(context);
		im3.setBackgroundResource(R.mipmap.guide3);
		list.add(im3);
	}
}
