/*
 * Binds a list of services to rows that show the service name, a fee and a nested list of goods,
 * and rebuilds the goods rows inside each service row on every bind. Three handlers link the rows
 * to their owner. handler receives the row position when the delete icon is tapped, and when it is
 * null the icon is hidden. handler1 receives what=1 after a goods count changes, and what=0 with a
 * comma-joined tag when a goods row's peijian text is tapped. The count buttons change goodcount
 * on the shared beans in place, so the adapter and its owner both read and write the same list.
 */
package com.selvivo.qszj.adaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvivo.qszj.R;
import com.selvivo.qszj.activity.GoodsInfoActivity;
import com.selvivo.qszj.bean.ServiceGoodsBean;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.MyToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.math.BigDecimal;
import java.util.List;

public class MingXiAdapter extends BaseAdapter {

    /**
     * Shared with the caller and never copied: the count buttons write goodcount into these beans,
     * and getView reads them again on every bind.
     */
    private List<ServiceGoodsBean> list;
    private Context context;

    /**
     * Receives what=1 after a count change and what=0, with the peijian tag in msg.obj, after a
     * peijian tap; when both this and handler are null, the peijian text is hidden.
     */
    private Handler handler1;

    private PopupWindow popupWindow;

    /**
     * This is a field rather than a local because the goods loop index is also written into the
     * peijian tag; after each bind it is left equal to that row's goods count.
     */
    private int i = 0;

    /**
     * When null, the delete icon is hidden; otherwise a delete tap sends an empty message whose
     * what is the row position.
     */
    private Handler handler;

    private Handler numHandler;

    public MingXiAdapter(List<ServiceGoodsBean> list, Context context, Handler handler,Handler handler1,Handler numHandler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        this.numHandler = numHandler;
        this.handler1 = handler1;
        DisplayImageOptions options =  new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.moren_goodsicon)
                .showImageForEmptyUri(R.mipmap.moren_goodsicon)
                .showImageOnFail(R.mipmap.moren_goodsicon)
                .cacheInMemory()
                .cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(5))
                .build();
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

        ViewHolder viewHolder;

        if (view == null) {

            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);

            view = inflater.inflate(R.layout.adaptermingxi, null);

            viewHolder.adapter_server_list_name = (TextView) view.findViewById(R.id.adapter_server_list_name);

            viewHolder.tv_adapter_server_list_gongshifei = (TextView) view
                    .findViewById(R.id.tv_adapter_server_list_gongshifei);

            viewHolder.adapter_server_list_delete = (ImageView) view.findViewById(R.id.adapter_server_list_delete);

            viewHolder.ll_adapter_server_list_shangpin = (LinearLayout) view
                    .findViewById(R.id.ll_adapter_server_list_shangpin);

            // The holder is stored on the view so that a recycled row skips the findViewById
            // lookups.
            view.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) view.getTag();

        }



        viewHolder.adapter_server_list_name.setText(list.get(position).serviceName);

        // 判断是否免工时费
        if (list.get(position).goodsList.size() == 0) {

            // With no goods, the fee is the plain service price, not multiplied.
            viewHolder.tv_adapter_server_list_gongshifei.setText(list.get(position).serviceActualPrice + "");

        } else if (list.get(position).goodsList.get(0).servicePriceFlag == 2) {

            // Only the first goods' flag is checked here; a flag of 2 shows a fee of 0 for the
            // whole service.
            viewHolder.tv_adapter_server_list_gongshifei.setText("0");

        } else {

            // The multiplier is one plus the sum of (count − 1) over all goods, which equals the
            // total count minus (goods − 1). For counts 2 and 3 it goes 1→2→4, so a price of "50"
            // shows 200.0.
            int goodsnum = 1;
            for (int i = 0; i < list.get(position).goodsList.size(); i++) {
                goodsnum = list.get(position).goodsList.get(i).goodcount + goodsnum - 1;
            }

            viewHolder.tv_adapter_server_list_gongshifei.setText((Float.valueOf(list.get(position).serviceActualPrice)
                    * goodsnum) + "");

        }

        if (handler == null) {

            viewHolder.adapter_server_list_delete.setVisibility(View.GONE);

        }

        // A final copy, so the count listeners below can reset this row's fee text.
        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.adapter_server_list_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (handler != null) {

                    // The what field carries the row position; a delete tap on the third row sends
                    // 2.
                    handler.sendEmptyMessage(position);

                    Log.i("DDD", "position................." + position);

                }

            }
        });

        // A recycled row still holds the goods views of its previous item, so they are removed
        // before new ones are added.
        viewHolder.ll_adapter_server_list_shangpin.removeAllViews();

        for (i = 0; i < list.get(position).goodsList.size(); i++) {

            final ServiceGoodsBean.GoodsBean bean = list.get(position).goodsList.get(i);

            LayoutInflater inflater = LayoutInflater.from(context);

            LinearLayout view1 = (LinearLayout) inflater.inflate(R.layout.fuwu_mignxi_goods, null);

            // context must be an Activity, because the click casts it to start the detail screen.
            view1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Goods with id "1193" open no detail screen.
                    if (!bean.goodsid.equals("1193")) {

                        Intent it = new Intent(context, GoodsInfoActivity.class);
                        it.putExtra("url", bean.goodsIconSmall);
                        it.putExtra("goodsname", bean.goodsName);
                        it.putExtra("goodsprice", bean.goodsPrice);
                        it.putExtra("goodsdes", bean.goodsDesc);

                        ((Activity) context).startActivity(it);

                    }

                }
            });

            ImageView ivgoodsicon = (ImageView) view1.findViewById(R.id.iv_goodsicon);

            // Same id check as the click handler: that id gets the bundled default icon, and other
            // goods load goodsIconSmall from Globle.baseUrl plus the upload path.
            if ("1193".equals(bean.goodsid)) {

                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.moren_goodsicon);

                ivgoodsicon.setImageBitmap(bm);

            } else {
                ImageLoader.getInstance().displayImage(
                        Globle.baseUrl + "uploadFile/goodsimg/" + bean.goodsIconSmall, ivgoodsicon);

            }



            TextView tv_fuwu_mingxi_goods_leixing = (TextView) view1.findViewById(R.id.tv_fuwu_mingxi_goods_leixing);
            tv_fuwu_mingxi_goods_leixing.setText(bean.className);

            TextView tv_fuwu_mingxi_goods_name = (TextView) view1.findViewById(R.id.tv_fuwu_mingxi_goods_name);
            tv_fuwu_mingxi_goods_name.setText(bean.goodsName);

            final TextView tv_fuwu_mingxi_goods_money = (TextView) view1.findViewById(R.id.tv_fuwu_mingxi_goods_money);

            // Flag 2 adds the service price into each item before multiplying: count 2, goods "80"
            // and service "20" show 2 × 100.0 = "200.0". Otherwise BigDecimal multiplies the goods
            // price by the count and prints it as a float, so "80.5" × 2 shows "161.0".
            if (bean.servicePriceFlag == 2) {

                tv_fuwu_mingxi_goods_money.setText(bean.goodcount
                        * (Double.valueOf(bean.goodsActualPrice)+Double.valueOf(list.get(position).serviceActualPrice).doubleValue()) + "");

            } else {

                tv_fuwu_mingxi_goods_money.setText(new BigDecimal(bean.goodsActualPrice).multiply(new BigDecimal(bean.goodcount)).floatValue() + "");

            }

            TextView tv_fuwu_mingxi_goods_peijian = (TextView) view1.findViewById(R.id.tv_fuwu_mingxi_goods_peijian);

            LinearLayout ll_goodsnum = (LinearLayout) view1.findViewById(R.id.ll_goodsnum);

            // The count stepper is shown only when the service's priceModel is 2.
            if(list.get(position).priceModel==2){

                ll_goodsnum.setVisibility(LinearLayout.VISIBLE);

            }else {

                ll_goodsnum.setVisibility(LinearLayout.GONE);

            }

            final Button num_jian = (Button) view1.findViewById(R.id.num_jian);
            final Button num_add = (Button) view1.findViewById(R.id.num_add);
            final TextView num_value = (TextView) view1.findViewById(R.id.num_value);
            num_value.setText(bean.goodcount + "");

            // The count never drops below 1; at 1 the tap changes nothing and sends no message.
            num_jian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.goodcount == 1) {
                    } else {
                        bean.goodcount--;
                        num_value.setText(bean.goodcount + "");


                        if (bean.servicePriceFlag == 2) {


                            tv_fuwu_mingxi_goods_money.setText(bean.goodcount
                                    * (Double.valueOf(bean.goodsActualPrice)+Double.valueOf(list.get(position).serviceActualPrice).doubleValue()) + "");

                            // With flag 2 the fee stays 0, and only this goods view's money text
                            // is recomputed, without a full rebind.
                            finalViewHolder.tv_adapter_server_list_gongshifei.setText("0");

                        } else {

                        // Rebinds the rows, so the fee combines the counts of all its goods as in getView.
                        notifyDataSetChanged();

                        tv_fuwu_mingxi_goods_money.setText(new BigDecimal(bean.goodsActualPrice).multiply(new BigDecimal(bean.goodcount)).floatValue() + "");

                    }
                        // Sent only when the count actually changed.
                        if (handler1 != null) {
                            handler1.sendEmptyMessage(1);
                        }

                }
                }
            });

            num_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is capped at 5; a tap at the cap only shows a toast.
                    if (bean.goodcount == 5) {

                        MyToast.show(context, "轮胎最多选择5个");

                    } else {
                        // The bean is changed in place in the shared list, so the fee computed on
                        // the next bind uses the new count.
                        bean.goodcount++;
                        num_value.setText(bean.goodcount + "");
                        if (bean.servicePriceFlag == 2) {

                            finalViewHolder.tv_adapter_server_list_gongshifei.setText("0");

                            tv_fuwu_mingxi_goods_money.setText(bean.goodcount
                                    * (Double.valueOf(bean.goodsActualPrice)+Double.valueOf(list.get(position).serviceActualPrice).doubleValue()) + "");

                        } else {

                            // Same rebind as on decrement, so the service fee reflects the new
                            // total count.
                            notifyDataSetChanged();

                            tv_fuwu_mingxi_goods_money.setText(new BigDecimal(bean.goodsActualPrice).multiply(new BigDecimal(bean.goodcount)).floatValue() + "");

                        }
                        if (handler1 != null) {
                            handler1.sendEmptyMessage(1);
                        }
                    }

                }
            });




            // The tag has the form goodsModelId,position,goodsIndex,servicePrice, for example
            // "12,0,1,30" for the second goods of the first row; a peijian tap passes it on as
            // msg.obj.
            tv_fuwu_mingxi_goods_peijian.setTag(bean.goodsModelId + "," + position + "," + i+","+list.get(position).servicePrice);

            // 当handler 与 handler1 都为空，不显示配件

            if ((handler == null) && (handler1 == null)) {

                tv_fuwu_mingxi_goods_peijian.setVisibility(View.GONE);

            } else {

                tv_fuwu_mingxi_goods_peijian.setVisibility(View.VISIBLE);

            }

            tv_fuwu_mingxi_goods_peijian.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (handler1 != null) {

                        // what=0 distinguishes this message from the what=1 count updates sent to
                        // the same handler.
                        Message msg = handler1.obtainMessage();
                        msg.what = 0;

                        msg.obj = v.getTag();
                        handler1.sendMessage(msg);

                    }


                }
            });

            // Goods views are appended in goodsList order.
            viewHolder.ll_adapter_server_list_shangpin.addView(view1);

        }

        return view;
    }

    /**
     * Caches the header views of one row for reuse; goods views are not cached and are inflated
     * again on each bind.
     */
    public class ViewHolder {

        TextView adapter_server_list_name;

        TextView tv_adapter_server_list_gongshifei;

        ImageView adapter_server_list_delete;

        LinearLayout ll_adapter_server_list_shangpin;

    }



}
