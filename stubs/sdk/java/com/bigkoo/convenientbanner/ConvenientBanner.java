// Stand-in for ConvenientBanner (com.bigkoo:convenientbanner): a pager of banner pages built by holders,
// turned to the next page on a timer while turning is started.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {
	private final ViewPager viewPager;
	private long autoTurningTime;
	private boolean turning;

	private final Runnable turnTask = new Runnable() {
		@Override
		public void run() {
			if (!turning) {
				return;
			}
			PagerAdapter adapter = viewPager.getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				// After the last page this stub scrolls back to the first, whereas
				// ConvenientBanner's looping pager goes on forward with no jump back.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount());
			}
			postDelayed(this, autoTurningTime);
		}
	};

	public ConvenientBanner(Context context) {
		this(context, null);
	}

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
		viewPager.setAdapter(new CBPageAdapter<T>(holderCreator, datas));
		return this;
	}

	/** 每隔 autoTurningTime 毫秒翻到下一页，末页之后回到首页 */
	public ConvenientBanner startTurning(long autoTurningTime) {
		stopTurning();
		this.autoTurningTime = autoTurningTime;
		turning = true;
		postDelayed(turnTask, autoTurningTime);
		return this;
	}

	public void stopTurning() {
		turning = false;
		removeCallbacks(turnTask);
	}
}
