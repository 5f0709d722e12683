// Stand-in for ConvenientBanner's CBPageAdapter (com.bigkoo:convenientbanner): a pager adapter that builds
// each page through a fresh holder from the creator.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class CBPageAdapter<T> extends PagerAdapter {

	public interface Holder<T> {
		View createView(Context context);

		void UpdateUI(Context context, int position, T data);
	}

	private final CBViewHolderCreator holderCreator;
	private final List<T> datas;

	public CBPageAdapter(CBViewHolderCreator holderCreator, List<T> datas) {
		this.holderCreator = holderCreator;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// This count is only the data size, whereas the library's adapter reports a multiple of it
		// when looping so the pager scrolls on endlessly.
		return datas == null ? 0 : datas.size();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object instantiateItem(ViewGroup container, int position) {
		// 每页一个 holder：holder 自己保存着它的视图
		Holder<T> holder = (Holder<T>) holderCreator.createHolder();
		Context context = container.getContext();
		View view = holder.createView(context);
		holder.UpdateUI(context, position, datas.get(position));
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
