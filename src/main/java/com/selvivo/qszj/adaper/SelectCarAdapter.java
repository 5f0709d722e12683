/*
 * Backs a car picker list: each row shows a CarBean's brand, series and model texts, and a check
 * image appears only on the row whose id, turned into text, equals the public carId field. The
 * list and context are kept by reference, rows are recycled through a ViewHolder stored in the
 * view tag, and a new carId shows on a row only when getView runs for it again.
 */
package com.selvivo.qszj.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvivo.qszj.R;
import com.selvivo.qszj.bean.CarBean;

import java.util.List;

public class SelectCarAdapter extends BaseAdapter{
    private List<CarBean> list;
    private Context context;
    /**
     * Id of the selected car as text; a null or unmatched value leaves every check image hidden.
     */
    public String carId;
    public SelectCarAdapter(List<CarBean> list,Context context){
        this.context=context;
        this.list=list;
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
        // The row position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectCarAdapter.ViewHolder viewHolder;
        // Only a new row view is inflated and has its children looked up; the holder on the tag
        // lets recycled rows skip findViewById.
        if(convertView==null) {
            viewHolder=new SelectCarAdapter.ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.adapter_select_car,null);
            viewHolder.tv_adapter_carport_pinpai= (TextView)convertView.findViewById(R.id.tv_adapter_carport_pinpai);
            viewHolder.tv_adapter_carport_chexing= (TextView)convertView.findViewById(R.id.tv_adapter_carport_chexing);
            viewHolder.tv_adapter_carport_chexi= (TextView)convertView.findViewById(R.id.tv_adapter_carport_chexi);
            viewHolder.iv_adapter_select_car_select= (ImageView)convertView.findViewById(R.id.iv_adapter_select_car_select);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(SelectCarAdapter.ViewHolder)convertView.getTag();
        }
        viewHolder.tv_adapter_carport_pinpai.setText(list.get(position).carBrand);
        viewHolder.tv_adapter_carport_chexing.setText(list.get(position).carSeries);
        viewHolder.tv_adapter_carport_chexi.setText(list.get(position).carModel);
        // id+"" turns the id into text, e.g. 12 becomes "12" and matches a carId of "12"; the else
        // branch hides the image again on a recycled row that was showing it.
        if((list.get(position).id+"").equals(carId)){
            viewHolder.iv_adapter_select_car_select.setVisibility(View.VISIBLE);
        }else{
            viewHolder.iv_adapter_select_car_select.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class ViewHolder {
        TextView tv_adapter_carport_pinpai;
        TextView tv_adapter_carport_chexing;
        TextView tv_adapter_carport_chexi;
        ImageView iv_adapter_select_car_select;
    }
}
