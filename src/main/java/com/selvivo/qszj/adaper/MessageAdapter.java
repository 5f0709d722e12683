/*
 * Binds a list of NewsBean messages to rows showing name, time and content, coloring the content
 * by read status. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.selvivo.qszj.adaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvivo.qszj.R;
import com.selvivo.qszj.bean.NewsBean;

import java.util.List;

/*
 * 消息的adapter
 */

@SuppressLint("InflateParams")
public class MessageAdapter extends BaseAdapter {

	/**
	 * Positions from getView, getItem and getCount all index this list directly.
	 */
	private List<NewsBean>  list;
	private Context context;

	public MessageAdapter( List<NewsBean>  list,
			Context context) {
		super();
		this.context = context;
		this.list = list;
	}

	/**
	 * Inflates adapter_notification only when no recycled view is supplied, then rebinds all three
	 * texts and the color every time.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_notification, null);
			viewHolder.tv_adapter_notification_name = (TextView) convertView
					.findViewById(R.id.tv_adapter_notification_name);
			viewHolder.tv_adapter_notification_time = (TextView) convertView
					.findViewById(R.id.tv_adapter_notification_time);
			viewHolder.tv_adapter_notification_detail = (TextView) convertView
					.findViewById(R.id.tv_adapter_notification_detail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//通过判断消息是否阅读确定消息颜色
		if ("unread".equals(list.get(position).status)) {
			viewHolder.tv_adapter_notification_detail.setTextColor(context.getResources().getColor(R.color.textdoublecolor));
		}else {
			viewHolder.tv_adapter_notification_detail.setTextColor(context.getResources().getColor(R.color.textcolor));
		}
		viewHolder.tv_adapter_notification_name.setText(list.get(position).msgname);//消息名称
		viewHolder.tv_adapter_notification_time.setText(list.get(position).createTime);//消息时间
		viewHolder.tv_adapter_notification_detail.setText(list.get(position).msgContent);//消息内容
		return convertView;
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
		// The position doubles as the id, so ids are not stable if the list changes.
		return position;
	}

	/**
	 * Caches the three text views per row to avoid repeated lookups.
	 */
	public class ViewHolder {
		TextView tv_adapter_notification_name;//消息名称
		TextView tv_adapter_notification_time;//消息时间
		TextView tv_adapter_notification_detail;//消息内容
	}
}
