/*
 * Lists goods as selectable rows with an icon, a name and a price, and tracks a single selected
 * row in the public field num. Tapping a row's selecter toggles num between that position and
 * 1000, then sends what=1 to handler. The row images reflect num only on the next bind, because
 * the tap does not change them directly. servicePrice is added to a goods price only when that
 * goods has servicePriceFlag 2.
 */
package com.selvivo.qszj.adaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivo.qszj.R;
import com.selvivo.qszj.bean.GoodsBean;
import com.selvivo.qszj.utils.Globle;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

public class PeiJianAdapter extends BaseAdapter {

    /**
     * The selected position. It starts at 100 and is set to 1000 to clear the selection, so a row
     * is highlighted only when its position equals num.
     */
    public int num = 100;

    private List<GoodsBean> list;
    private Context context;

    private Handler handler;

    /**
     * A decimal string added to the prices of flagged goods; BigDecimal parses it, so it must be
     * numeric whenever a goods has flag 2.
     */
    private String servicePrice;

    public PeiJianAdapter(List<GoodsBean> list, Context context, Handler handler, String servicePrice) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        this.servicePrice = servicePrice;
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

            view = LayoutInflater.from(context).inflate(R.layout.adapter_peijian, null);
            holder.tv_adapter_peijian_name = (TextView) view.findViewById(R.id.tv_adapter_peijian_name);
            holder.tv_adapter_peijian_money = (TextView) view.findViewById(R.id.tv_adapter_peijian_money);
            holder.iv_adapter_change_peijian = (ImageView) view.findViewById(R.id.iv_adapter_change_peijian);
            holder.iv_adapter_peijian_icon = (ImageView) view.findViewById(R.id.iv_adapter_peijian_icon);
            holder.ll_adapter_peijian = (LinearLayout) view.findViewById(R.id.ll_adapter_peijian);
            holder.ll_adapter_peijian_selecter = (LinearLayout) view.findViewById(R.id.ll_adapter_peijian_selecter);

            view.setTag(holder);

        } else {

            holder = (ViewHolder) view.getTag();

        }

        // The icon is chosen in two passes: this one uses the default when goodsIcon is empty, and
        // the next forces the default for goodsId "1193". The result is the default for an empty
        // icon or that id, and otherwise the image loaded from Globle.baseUrl plus the upload
        // path.
        if (TextUtils.isEmpty(list.get(position).goodsIcon)) {

            // 默认图片

            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.moren_goodsicon);
            holder.iv_adapter_peijian_icon.setImageBitmap(bm);

        } else {

            ImageLoader.getInstance().displayImage(
                    Globle.baseUrl + "uploadFile/goodsimg/" + list.get(position).goodsIcon, holder.iv_adapter_peijian_icon);

        }

        if ("1193".equals(list.get(position).goodsId)) {

            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.moren_goodsicon);

            holder.iv_adapter_peijian_icon.setImageBitmap(bm);

        } else if (!TextUtils.isEmpty(list.get(position).goodsIcon)) {
            ImageLoader.getInstance().displayImage(
                    Globle.baseUrl + "uploadFile/goodsimg/" + list.get(position).goodsIcon, holder.iv_adapter_peijian_icon);

        }

        holder.tv_adapter_peijian_name.setText(list.get(position).goodsName);

        if (list.get(position).servicePriceFlag == 2) {

            // Both values are added as decimals: "80" and "20" show "￥100", "80.5" and "20" "￥100.5".
            holder.tv_adapter_peijian_money.setText("￥"
                    + new BigDecimal(list.get(position).goodsActualPrice).add(new BigDecimal(servicePrice)));

        } else {

            // Unflagged goods show the raw price string after the sign, without parsing.
            holder.tv_adapter_peijian_money.setText("￥" + list.get(position).goodsActualPrice);

        }

        // Both images are set on every bind, because a recycled view may still show another row's
        // selection.
        if (num == position) {

            holder.iv_adapter_change_peijian.setImageResource(R.mipmap.genghuanpeijianselect);

        } else {

            holder.iv_adapter_change_peijian.setImageResource(R.mipmap.genghuanpeijian);

        }

        holder.ll_adapter_peijian_selecter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (num == position) { // 使它不选中,num是一个不存在的数字

                    num = 1000;

                } else {

                    num = position;

                }

                // The tap only changes num; handler is sent what=1, and the row images update when
                // the list is bound again.
                if (handler != null) {

                    handler.sendEmptyMessage(1);

                }

            }
        });

        return view;
    }

    /**
     * Caches the row's views so a recycled view skips the lookups.
     */
    public class ViewHolder {

        ImageView iv_adapter_peijian_icon;

        TextView tv_adapter_peijian_name;

        TextView tv_adapter_peijian_money;

        ImageView iv_adapter_change_peijian;

        LinearLayout ll_adapter_peijian;

        LinearLayout ll_adapter_peijian_selecter;

    }

}
