/*
 * Lists services, each row showing the service name, its servicePrice and a nested list of goods
 * rows built from the bean's goodsList. Two optional handlers carry taps back to the owner:
 * handler gets an empty message whose what is the row position when the delete image is tapped,
 * and handler1 gets a message whose obj is a "goodsModelId,position,index" string when a goods
 * line's text is tapped. A null handler hides the delete image, and if both are null the per-goods
 * text is hidden too. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.selvivo.qszj.adaper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvivo.qszj.R;
import com.selvivo.qszj.bean.ServiceGoodsBean;

import java.util.List;

public class ServiceGoodsAdapter extends BaseAdapter{
    private List<ServiceGoodsBean> list;
    private Context context;
    private PopupWindow popupWindow;
    /**
     * Either may be null; getView hides or silences the matching controls in each null case.
     */
    private Handler handler,handler1;
    public ServiceGoodsAdapter(List<ServiceGoodsBean> list, Context context,Handler handler,Handler handler1){
        this.context=context;
        this.list=list;
        this.handler=handler;
        this.handler1=handler1;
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
        if(convertView==null) {
            viewHolder=new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.adapter_server_goods,null);
            viewHolder.adapter_server_list_name=(TextView)convertView.findViewById(R.id.adapter_server_list_name);
            viewHolder.tv_adapter_server_list_gongshifei=(TextView)convertView.findViewById(R.id.tv_adapter_server_list_gongshifei);
            viewHolder.adapter_server_list_delete=(ImageView)convertView.findViewById(R.id.adapter_server_list_delete);
            viewHolder.ll_adapter_server_list_shangpin=(LinearLayout)convertView.findViewById(R.id.ll_adapter_server_list_shangpin);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        viewHolder.adapter_server_list_name.setText(list.get(position).serviceName);
        // The image is only ever set to GONE here; handler is fixed at construction, so every row
        // of one adapter ends up the same.
        if(handler==null)
            viewHolder.adapter_server_list_delete.setVisibility(View.GONE);
        viewHolder.tv_adapter_server_list_gongshifei.setText(""+list.get(position).servicePrice);
        viewHolder.adapter_server_list_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(handler!=null) {
                    // The position travels as the message's what value, so the receiver reads
                    // msg.what to know which service row was tapped.
                    handler.sendEmptyMessage(position);
                    Log.i("DDD","position................."+position);
                }
            }
        });
        // A recycled row still holds the goods views of its last item; clearing first keeps the
        // nested list from growing on each bind.
        viewHolder.ll_adapter_server_list_shangpin.removeAllViews();
        for(int i=0;i<list.get(position).goodsList.size();i++){
            final ServiceGoodsBean.GoodsBean bean=list.get(position).goodsList.get(i);
            LinearLayout view=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.fuwu_mignxi_goods,null);
            TextView tv_fuwu_mingxi_goods_leixing=(TextView)view.findViewById(R.id.tv_fuwu_mingxi_goods_leixing);
            tv_fuwu_mingxi_goods_leixing.setText(bean.className);
            TextView tv_fuwu_mingxi_goods_name=(TextView)view.findViewById(R.id.tv_fuwu_mingxi_goods_name);
            tv_fuwu_mingxi_goods_name.setText(bean.goodsName);
            TextView tv_fuwu_mingxi_goods_money=(TextView)view.findViewById(R.id.tv_fuwu_mingxi_goods_money);
            tv_fuwu_mingxi_goods_money.setText(bean.goodsPrice);
            final TextView tv_fuwu_mingxi_goods_peijian=(TextView)view.findViewById(R.id.tv_fuwu_mingxi_goods_peijian);
            // The tag packs goods model id, service row and goods index as comma-separated text,
            // e.g. model 17 in row 2 at index 0 gives "17,2,0"; the click listener forwards this
            // tag as msg.obj.
            tv_fuwu_mingxi_goods_peijian.setTag(bean.goodsModelId+","+position+","+i);
            // Shown when at least one handler is set, though only handler1 reacts to the tap.
            if(handler==null&&handler1==null)
                tv_fuwu_mingxi_goods_peijian.setVisibility(View.GONE);
            else
                tv_fuwu_mingxi_goods_peijian.setVisibility(View.VISIBLE);
            tv_fuwu_mingxi_goods_peijian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(handler1!=null) {
                        Message msg=handler1.obtainMessage();
                        msg.obj=v.getTag();
                        handler1.sendMessage(msg);
                    }
                }
            });
            viewHolder.ll_adapter_server_list_shangpin.addView(view);
        }
        return convertView;
    }

    public class ViewHolder {
        ImageView adapter_server_list_delete;
        TextView adapter_server_list_name;
        TextView tv_adapter_server_list_gongshifei;
        LinearLayout ll_adapter_server_list_shangpin;
    }
}
