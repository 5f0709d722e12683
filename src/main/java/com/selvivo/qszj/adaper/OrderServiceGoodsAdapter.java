/*
 * Shows services read-only: each row has a name, a fee and the goods under it, and the goods views
 * are rebuilt on every bind. It reads the amount fields (serviceActualAmount, goodsActualAmount,
 * goodscount) and offers no count buttons or goods taps. The only feedback is the delete tap, sent
 * to handler as a message whose what is the row position; when handler is null, the delete icon is
 * hidden.
 */
package com.selvivo.qszj.adaper;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivo.qszj.R;
import com.selvivo.qszj.bean.ServiceGoodsBean;

import java.util.List;

public class OrderServiceGoodsAdapter extends BaseAdapter {

    private List<ServiceGoodsBean> list;
    private Context context;

    private Handler handler1;

    private Handler handler;

    public OrderServiceGoodsAdapter(List<ServiceGoodsBean> list, Context context, Handler handler,Handler handler1) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        this.handler1 = handler1;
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
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder;

        if (view == null) {

            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_server_goods1, null);
            holder.adapter_server_list_name = (TextView) view.findViewById(R.id.adapter_server_list_name);

            holder.tv_adapter_server_list_gongshifei = (TextView) view
                    .findViewById(R.id.tv_adapter_server_list_gongshifei);
            holder.adapter_server_list_delete = (ImageView) view.findViewById(R.id.adapter_server_list_delete);

            holder.ll_adapter_server_list_shangpin = (LinearLayout) view.findViewById(R.id.ll_adapter_server_list_shangpin);

            // The holder is stored on the view so that a recycled row skips the lookups.
            view.setTag(holder);
        } else {

            holder = (ViewHolder) view.getTag();

        }

        holder.adapter_server_list_name.setText(list.get(position).serviceName);

        if (handler == null) {

            holder.adapter_server_list_delete.setVisibility(View.GONE);

        }

        // 判断是否免工时费
        if (list.get(position).goodsList.size() == 0) {

            // With no goods, the amount string is shown as it is, without parsing.
            holder.tv_adapter_server_list_gongshifei.setText(list.get(position).serviceActualAmount);

        } else if (list.get(position).goodsList.get(0).servicePriceFlag == 2) {

            // Only the first goods' flag decides this; flag 2 shows a fee of 0.
            holder.tv_adapter_server_list_gongshifei.setText("0");

        } else {
            // The multiplier is the total goods count minus (goods − 1). Counts 1 and 4 go 1→1→4,
            // so an amount of "30" shows 120.0.
            int goodsnum = 1;
            for (int i = 0; i < list.get(position).goodsList.size(); i++) {

                goodsnum = list.get(position).goodsList.get(i).goodscount + goodsnum - 1;

            }

            holder.tv_adapter_server_list_gongshifei.setText((Double.valueOf(list.get(position).serviceActualAmount)
                    * goodsnum) + "");

        }

        holder.adapter_server_list_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (handler != null) {

                    // The what field carries the row position.
                    handler.sendEmptyMessage(position);

                }
            }
        });

        // Clears the goods views a recycled row kept from its previous item.
        holder.ll_adapter_server_list_shangpin.removeAllViews();

        for (int i = 0; i < list.get(position).goodsList.size(); i++) {

            ServiceGoodsBean.GoodsBean bean = list.get(position).goodsList.get(i);

            LinearLayout linearlayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.fuwu_mignxi_goods1,
                    null);

            TextView tv_fuwu_mingxi_goods_leixing = (TextView) linearlayout.findViewById(R.id.tv_fuwu_mingxi_goods_leixing);
            tv_fuwu_mingxi_goods_leixing.setText(bean.className);

            TextView tv_fuwu_mingxi_goods_name = (TextView) linearlayout.findViewById(R.id.tv_fuwu_mingxi_goods_name);
            tv_fuwu_mingxi_goods_name.setText(bean.goodsName);

            TextView tv_fuwu_mingxi_goods_money = (TextView) linearlayout.findViewById(R.id.tv_fuwu_mingxi_goods_money);

            // Flag 2 adds the service amount to each item before multiplying: "80" and "20" with
            // count 3 show 300.0. Otherwise only the goods amount is multiplied, so "80" × 3 shows
            // 240.0. Both amounts must be numeric strings for Double.valueOf.
            if (bean.servicePriceFlag == 2) {

                tv_fuwu_mingxi_goods_money.setText((Double.valueOf(bean.goodsActualAmount)+
                        Double.valueOf(list.get(position).serviceActualAmount).doubleValue()) * bean.goodscount
                        + "");

            } else {

                tv_fuwu_mingxi_goods_money.setText(Double.valueOf(bean.goodsActualAmount) * bean.goodscount + "");

            }

            holder.ll_adapter_server_list_shangpin.addView(linearlayout);

        }

        return view;
    }

    /**
     * Caches the header views of one row; goods views are inflated again on each bind.
     */
    public class ViewHolder {

        TextView adapter_server_list_name; //服务套餐名

        TextView tv_adapter_server_list_gongshifei;//工时费

        ImageView adapter_server_list_delete;

        LinearLayout ll_adapter_server_list_shangpin;

    }

}
