package com.selvivo.qszj.adaper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页优惠活动，每行一张活动图。地址已经是完整的，不再拼前缀。行高固定，图片没到时列表也量得准。
 */
public class PreferentialAdapter extends BaseAdapter {
	private List<String> list;
	private Context context;

	public PreferentialAdapter(List<String> list, Context context) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv_adapter_preferential;
		if (convertView == null) {
			float density = context.getResources().getDisplayMetrics().density;
			LinearLayout root = new LinearLayout(context);
			root.setPadding(0, (int) (5 * density), 0, (int) (5 * density));
			iv_adapter_preferential = new ImageView(context);
			iv_adapter_preferential.setScaleType(ImageView.ScaleType.CENTER_CROP);
			root.addView(iv_adapter_preferential, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (120 * density)));
			root.setTag(iv_adapter_preferential);
			convertView = root;
		} else {
			iv_adapter_preferential = (ImageView) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(list.get(position), iv_adapter_preferential);
		return convertView;
	}
}
