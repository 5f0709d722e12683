package com.selvivo.qszj.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvivo.qszj.R;
import com.selvivo.qszj.bean.YangHuJiLuBean;

import java.util.List;

/**
 * 养护记录，每行上面是服务名称，下面是服务时间，都原样显示。
 */
public class YangHuJiLuAdapter extends BaseAdapter {
	private List<YangHuJiLuBean> list;
	private Context context;

	public YangHuJiLuAdapter(List<YangHuJiLuBean> list, Context context) {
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
			viewHolder.tv_adapter_yanghujilu_name = (TextView) convertView.findViewById(android.R.id.text1);
			viewHolder.tv_adapter_yanghujilu_time = (TextView) convertView.findViewById(android.R.id.text2);
			viewHolder.tv_adapter_yanghujilu_name.setTextColor(context.getResources().getColor(R.color.textcolor));
			viewHolder.tv_adapter_yanghujilu_time.setTextColor(context.getResources().getColor(R.color.textthreecolor));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_adapter_yanghujilu_name.setText(list.get(position).serviceName);
		viewHolder.tv_adapter_yanghujilu_time.setText(list.get(position).serviceTime);
		return convertView;
	}

	public class ViewHolder {
		TextView tv_adapter_yanghujilu_name;
		TextView tv_adapter_yanghujilu_time;
	}
}
