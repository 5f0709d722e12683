package com.selvivo.qszj.adaper;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvivo.qszj.R;
import com.selvivo.qszj.bean.CarBean;

import java.util.List;

/**
 * 品牌、车系、车型列表，每行显示 carName。名字只有一个字的行是品牌的首字母分组头，画成灰底字母条。
 */
public class SelectDetailCarAdapter extends BaseAdapter {
	private List<CarBean> list;
	private Context context;

	public SelectDetailCarAdapter(List<CarBean> list, Context context) {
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
		}
		TextView tv = (TextView) convertView;
		String name = list.get(position).carName;
		tv.setText(name);
		// 两种行都要设颜色，复用的行会留着上一次的样子
		if (name != null && name.length() == 1) {
			tv.setBackgroundColor(Color.parseColor("#EEEEEE"));
			tv.setTextColor(context.getResources().getColor(R.color.orange));
		} else {
			tv.setBackgroundColor(Color.TRANSPARENT);
			tv.setTextColor(context.getResources().getColor(R.color.textcolor));
		}
		return convertView;
	}
}
