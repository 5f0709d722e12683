package com.selvivo.qszj.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvivo.qszj.R;
import com.selvivo.qszj.bean.AreaNameBean;

import java.util.List;

/**
 * 省、市、区列表，每行显示 areaname 原样。
 */
public class AreaNameAdapter extends BaseAdapter {
	private List<AreaNameBean> list;
	private Context context;

	public AreaNameAdapter(List<AreaNameBean> list, Context context) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
			((TextView) convertView).setTextColor(context.getResources().getColor(R.color.textcolor));
		}
		((TextView) convertView).setText(list.get(position).areaname);
		return convertView;
	}
}
