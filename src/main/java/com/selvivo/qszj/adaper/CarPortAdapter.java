/*
 * Feeds a list with one row per CarBean, showing carBrand, carSeries and carModel, and giving the
 * car whose isdefault is "y" a distinct background. It uses the same holder-in-tag recycling as
 * the address adapter, and it reads the caller's list directly on every call.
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
import com.selvivo.qszj.bean.CarBean;

import java.util.List;

public class CarPortAdapter extends BaseAdapter {
	private List<CarBean> list;
	private Context context;

	public CarPortAdapter(List<CarBean> list, Context context) {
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
		// Row ids are just positions, so an id changes whenever items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation and the four lookups happen only for a fresh row; recycled rows reuse the
		// holder stored in their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_carport, null);
			viewHolder.tv_adapter_carport_pinpai = (TextView) convertView
					.findViewById(R.id.tv_adapter_carport_pinpai);
			viewHolder.tv_adapter_carport_chexing = (TextView) convertView
					.findViewById(R.id.tv_adapter_carport_chexing);
			viewHolder.tv_adapter_carport_chexi = (TextView) convertView
					.findViewById(R.id.tv_adapter_carport_chexi);
			viewHolder.ll_carport_bk = (LinearLayout) convertView
					.findViewById(R.id.ll_carport_bk);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The plain background is set before the isdefault check so that a recycled row cannot
		// keep the default background from another car.
		viewHolder.ll_carport_bk.setBackgroundResource(R.mipmap.carport_bk);
		viewHolder.tv_adapter_carport_pinpai.setText(list.get(position).carBrand);
		viewHolder.tv_adapter_carport_chexing.setText(list.get(position).carSeries);
		viewHolder.tv_adapter_carport_chexi.setText(list.get(position).carModel);
		// Comparing the literal "y" first means a null isdefault simply leaves the plain
		// background.
		if("y".equals(list.get(position).isdefault)){
			viewHolder.ll_carport_bk.setBackgroundResource(R.mipmap.carport_bk_moren);
		}
		return convertView;
	}

	public class ViewHolder {
		TextView tv_adapter_carport_pinpai;
		TextView tv_adapter_carport_chexing;
		TextView tv_adapter_carport_chexi;
		LinearLayout ll_carport_bk;

	}

}
