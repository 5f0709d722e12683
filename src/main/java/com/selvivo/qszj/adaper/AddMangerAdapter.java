/*
 * Feeds a list with one row per AddrBean, showing contact name, mobile and address, and giving the
 * entry whose isdefault is "y" a different background. Each row's child views are found once and
 * then kept in a ViewHolder stored as the row's tag.
 */
package com.selvivo.qszj.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivo.qszj.R;
import com.selvivo.qszj.bean.AddrBean;

import java.util.List;

public class AddMangerAdapter extends BaseAdapter {
	private List<AddrBean> list;
	private Context context;

	/**
	 * Keeps the caller's list reference rather than a copy, so later edits to that list show up on
	 * the next refresh.
	 */
	public AddMangerAdapter(List<AddrBean> list, Context context) {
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
		// A new row inflates the layout and caches its four child views; a recycled row reads the
		// cached holder back from its tag instead of searching again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_addr_manager, null);
			viewHolder.tv_adapter_addr_manager_name = (TextView) convertView
					.findViewById(R.id.tv_adapter_addr_manager_name);
			viewHolder.tv_adapter_addr_manager_phone = (TextView) convertView
					.findViewById(R.id.tv_adapter_addr_manager_phone);
			viewHolder.tv_adapter_addr_manager_addr = (TextView) convertView
					.findViewById(R.id.tv_adapter_addr_manager_addr);
			viewHolder.ll_addr_manager_bk = (LinearLayout) convertView
					.findViewById(R.id.ll_addr_manager_bk);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The plain background is reset on every bind because a recycled row may still carry the
		// default-entry background from an earlier position.
		viewHolder.ll_addr_manager_bk.setBackgroundResource(R.mipmap.carport_bk);
		viewHolder.tv_adapter_addr_manager_name
				.setText(list.get(position).contactName);
		viewHolder.tv_adapter_addr_manager_phone
				.setText(list.get(position).contactMobile);
		// pcadetail and contactAddress are joined directly, with no separator between them.
		viewHolder.tv_adapter_addr_manager_addr
				.setText(list.get(position).pcadetail+""+list.get(position).contactAddress);
		// Only an exact lowercase "y" switches the background; null or any other value keeps the
		// plain one.
		if ("y".equals(list.get(position).isdefault)) {
			viewHolder.ll_addr_manager_bk
					.setBackgroundResource(R.mipmap.carport_bk_moren);
		}
		return convertView;
	}

	public class ViewHolder {
		TextView tv_adapter_addr_manager_name;
		TextView tv_adapter_addr_manager_phone;
		TextView tv_adapter_addr_manager_addr;
		LinearLayout ll_addr_manager_bk;

	}

}
