/*
 * Shows consume records in a list, copying five text fields of each ConsumeRecordBean
 * (description, createTime, status, orderStatus and amount) into its row without any formatting.
 * The list and context are kept by reference, so getCount follows the list's current size and
 * edits show once the list view rebinds its rows.
 */
package com.selvivo.qszj.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvivo.qszj.R;
import com.selvivo.qszj.bean.ConsumeRecordBean;

import java.util.List;

public class XiaoFeiJuLuAdapter extends BaseAdapter{
    private List<ConsumeRecordBean> list;
    private Context context;
    public XiaoFeiJuLuAdapter(List<ConsumeRecordBean> list, Context context){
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
        // The position serves as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only new rows are inflated and have their child views looked up; a recycled row reuses
        // the ViewHolder on its tag.
        if(convertView==null) {
            viewHolder=new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.adapter_xiaofeijilu,null);
            viewHolder.tv_adapter_xiaofeijilu_detail=(TextView)convertView.findViewById(R.id.tv_adapter_xiaofeijilu_detail);
            viewHolder.tv_adapter_xiaofeijilu_time=(TextView)convertView.findViewById(R.id.tv_adapter_xiaofeijilu_time);
            viewHolder.tv_adapter_xiaofeijilu_state1=(TextView)convertView.findViewById(R.id.tv_adapter_xiaofeijilu_state1);
            viewHolder.tv_adapter_xiaofeijilu_state2=(TextView)convertView.findViewById(R.id.tv_adapter_xiaofeijilu_state2);
            viewHolder.tv_adapter_xiaofeijilu_money=(TextView)convertView.findViewById(R.id.tv_adapter_xiaofeijilu_money);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // Every field is set on every bind, so a recycled row never keeps text from its previous
        // record.
        viewHolder.tv_adapter_xiaofeijilu_time.setText(list.get(position).createTime);
        viewHolder.tv_adapter_xiaofeijilu_state1.setText(list.get(position).status);
        viewHolder.tv_adapter_xiaofeijilu_state2.setText(list.get(position).orderStatus);
        viewHolder.tv_adapter_xiaofeijilu_money.setText(list.get(position).amount);
        viewHolder.tv_adapter_xiaofeijilu_detail.setText(list.get(position).description);
        return convertView;
    }

    /**
     * Holds the five TextViews so getView looks them up once per inflated row.
     */
    public class ViewHolder {
        TextView tv_adapter_xiaofeijilu_time;
        TextView tv_adapter_xiaofeijilu_state1;
        TextView tv_adapter_xiaofeijilu_state2;
        TextView tv_adapter_xiaofeijilu_money;
        TextView tv_adapter_xiaofeijilu_detail;
    }
}
