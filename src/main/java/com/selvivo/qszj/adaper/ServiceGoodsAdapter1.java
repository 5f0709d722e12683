/*
 * Lists services with computed prices: each row shows the service name, a service price derived
 * from serviceActualPrice and the goods counts, and one nested line per goods item with its own
 * total. The handler argument drives the delete image: null hides it, otherwise a tap sends the
 * row position as an empty message; handler1 is stored but nothing here sends to it. Rows are
 * recycled through a ViewHolder in the view tag, and the nested goods lines are rebuilt on every
 * bind.
 */
package com.selvivo.qszj.adaper;

import android.content.Context;
import android.os.Handler;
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

public class ServiceGoodsAdapter1 extends BaseAdapter{
    private List<ServiceGoodsBean> list;
    private Context context;
    private PopupWindow popupWindow;
    private Handler handler,handler1;
    public ServiceGoodsAdapter1(List<ServiceGoodsBean> list, Context context, Handler handler, Handler handler1){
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
            convertView= LayoutInflater.from(context).inflate(R.layout.adapter_server_goods1,null);
            viewHolder.adapter_server_list_name=(TextView)convertView.findViewById(R.id.adapter_server_list_name);
            viewHolder.tv_adapter_server_list_gongshifei=(TextView)convertView.findViewById(R.id.tv_adapter_server_list_gongshifei);
            viewHolder.adapter_server_list_delete=(ImageView)convertView.findViewById(R.id.adapter_server_list_delete);
            viewHolder.ll_adapter_server_list_shangpin=(LinearLayout)convertView.findViewById(R.id.ll_adapter_server_list_shangpin);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        viewHolder.adapter_server_list_name.setText(list.get(position).serviceName);
        if(handler==null)
            viewHolder.adapter_server_list_delete.setVisibility(View.GONE);
        // Three cases for the service price: no goods shows serviceActualPrice unchanged, a first
        // goods item with servicePriceFlag 2 shows "0", and otherwise the price is multiplied by
        // goodsnum. Only the first item's flag is checked.
        if(list.get(position).goodsList.size()==0)
            viewHolder.tv_adapter_server_list_gongshifei.setText(""+list.get(position).serviceActualPrice);
        else if(list.get(position).goodsList.get(0).servicePriceFlag==2)
            viewHolder.tv_adapter_server_list_gongshifei.setText("0");
        else {
            // goodsnum starts at 1 and adds goodcount-1 for each item, e.g. counts 2 and 3 give
            // 1+1+2=4, so a price of 50 shows "200.0"; a single item with count 1 leaves it at 1.
            int goodsnum=1;
            for(int i=0;i<list.get(position).goodsList.size();i++) {
                goodsnum+=list.get(position).goodsList.get(i).goodcount-1;
            }
            viewHolder.tv_adapter_server_list_gongshifei.setText("" + (Float.valueOf(list.get(position).serviceActualPrice) * goodsnum));
        }
        viewHolder.adapter_server_list_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(handler!=null) {
                    // The receiver reads the row position from msg.what.
                    handler.sendEmptyMessage(position);
                    Log.i("DDD","position................."+position);
                }
            }
        });
        // Removes the goods lines left from the row's previous item before this item's lines are
        // added.
        viewHolder.ll_adapter_server_list_shangpin.removeAllViews();
        for(int i=0;i<list.get(position).goodsList.size();i++){
            ServiceGoodsBean.GoodsBean bean=list.get(position).goodsList.get(i);
            LinearLayout view=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.fuwu_mignxi_goods1,null);
            TextView tv_fuwu_mingxi_goods_leixing=(TextView)view.findViewById(R.id.tv_fuwu_mingxi_goods_leixing);
            tv_fuwu_mingxi_goods_leixing.setText(bean.className);
            TextView tv_fuwu_mingxi_goods_name=(TextView)view.findViewById(R.id.tv_fuwu_mingxi_goods_name);
            tv_fuwu_mingxi_goods_name.setText(bean.goodsName);
            TextView tv_fuwu_mingxi_goods_money=(TextView)view.findViewById(R.id.tv_fuwu_mingxi_goods_money);
            // With flag 2 the service price goes into each goods line instead: (service + goods
            // price) × count, e.g. (50+30)×2 shows "160.0"; otherwise the line shows goods price ×
            // count.
            if(bean.servicePriceFlag==2){
                float goodsActualPrice=Float.valueOf(bean.goodsActualPrice);
                tv_fuwu_mingxi_goods_money.setText(""+( (Float.valueOf(list.get(position).serviceActualPrice)+goodsActualPrice)*bean.goodcount));
            }else{
                tv_fuwu_mingxi_goods_money.setText(""+(Float.valueOf(bean.goodsActualPrice)*bean.goodcount));
            }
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
