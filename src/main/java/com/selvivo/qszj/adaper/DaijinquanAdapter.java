/*
 * Lists DaijinjuanBean coupons, each row showing value, minimum usage and end time. A check icon
 * marks the row whose couponCode matches the selected code, and the background is active or grey
 * depending on status, order money and mode. getView builds or reuses a ViewHolder, and updata
 * then binds the row through the holder in its tag. setCouponCode and setFrom only store values,
 * so their effect appears the next time each row is bound.
 */
package com.selvivo.qszj.adaper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivo.qszj.R;
import com.selvivo.qszj.bean.DaijinjuanBean;

import java.util.List;

public class DaijinquanAdapter extends BaseAdapter {
    private List<DaijinjuanBean> list;
    private Context context;
    /**
     * Code of the currently selected coupon; when it is null or empty, no row shows the check
     * icon.
     */
    private String couponCode;
    /**
     * Only getView writes this field; updata reads its own holder from the view tag instead.
     */
    private ViewHolder viewHolder;
    /**
     * Amount compared against each coupon's minimumUsage; zero skips that comparison and leaves
     * any status "0" coupon active.
     */
    private float money;
    private float serviceMoney;

    /**
     * Mode marker; only the value "submit" changes behaviour, by letting a zero serviceMoney grey
     * every coupon.
     */
    private String from;

    public DaijinquanAdapter(List<DaijinjuanBean> mlist, Context context, float money, float serviceMoney) {
        this.context = context;
        this.list = mlist;
        this.money = money;
        this.serviceMoney = serviceMoney;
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
        viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_daijinjuan, null);
            viewHolder.ivyouhuiquanselect = (ImageView) convertView
                    .findViewById(R.id.ivyouhuiquanselect);
            viewHolder.tv_daijinjuan_money = (TextView) convertView
                    .findViewById(R.id.tv_daijinjuan_money);
            viewHolder.tv_sc_hong_tiaojian = (TextView) convertView
                    .findViewById(R.id.tv_sc_hong_tiaojian);
            viewHolder.tv_daijinjuan_qixian = (TextView) convertView
                    .findViewById(R.id.tv_daijinjuan_qixian);
            viewHolder.ll_daijiinjuan_bk = (LinearLayout) convertView
                    .findViewById(R.id.ll_daijiinjuan_bk);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        updata(position, convertView);

        return convertView;
    }

    public void updata(int position, View convertView) {
        // Reads the holder that getView stored as the tag, so updata must only be given a view
        // that getView has prepared.
        ViewHolder viewHolder1 = (ViewHolder) convertView.getTag();
        if (!TextUtils.isEmpty(couponCode)
                && couponCode.equals(list.get(position).couponCode)) {
            viewHolder1.ivyouhuiquanselect.setVisibility(View.VISIBLE);
        } else {
            viewHolder1.ivyouhuiquanselect.setVisibility(View.GONE);
        }
        viewHolder1.tv_daijinjuan_money.setText(list.get(position).couponValue);
        viewHolder1.tv_sc_hong_tiaojian.setText("满"
                + list.get(position).minimumUsage + "可用");
        viewHolder1.tv_daijinjuan_qixian.setText(list.get(position).effectiveEndTime
                + "前有效");

        // In submit mode a serviceMoney of zero greys every coupon, whatever its status; any other
        // serviceMoney falls through to the same rules as the non-submit branch.
        if (!(TextUtils.isEmpty(from)) && "submit".equals(from)) {
            if (serviceMoney == 0) {
                viewHolder1.ll_daijiinjuan_bk
                        .setBackgroundResource(R.mipmap.daijinjuan_grey);
            } else {
                // Status "0" is the only value that can give the active background; any other
                // status is grey.
                if (list.get(position).status.equals("0")) {
                    if (money != 0) {
                        // minimumUsage is parsed as a number here, so a non-numeric value throws
                        // NumberFormatException. For example, money 80 against "100" gives grey,
                        // while money 120 gives the active background.
                        if (money >= Double.valueOf(list.get(position).minimumUsage)) {
                            viewHolder1.ll_daijiinjuan_bk
                                    .setBackgroundResource(R.mipmap.daijiinjuan_bk);
                        } else {
                            viewHolder1.ll_daijiinjuan_bk
                                    .setBackgroundResource(R.mipmap.daijinjuan_grey);
                        }
                    } else {
                        viewHolder1.ll_daijiinjuan_bk
                                .setBackgroundResource(R.mipmap.daijiinjuan_bk);
                    }

                } else {
                    viewHolder1.ll_daijiinjuan_bk
                            .setBackgroundResource(R.mipmap.daijinjuan_grey);
                }
            }

        } else {
            // Outside submit mode serviceMoney is ignored. For example, status "0" with money 0 is
            // active whatever its minimumUsage is.
            if (list.get(position).status.equals("0")) {
                if (money != 0) {
                    if (money >= Double.valueOf(list.get(position).minimumUsage)) {
                        viewHolder1.ll_daijiinjuan_bk
                                .setBackgroundResource(R.mipmap.daijiinjuan_bk);
                    } else {
                        viewHolder1.ll_daijiinjuan_bk
                                .setBackgroundResource(R.mipmap.daijinjuan_grey);
                    }
                } else {
                    viewHolder1.ll_daijiinjuan_bk
                            .setBackgroundResource(R.mipmap.daijiinjuan_bk);
                }

            } else {
                viewHolder1.ll_daijiinjuan_bk
                        .setBackgroundResource(R.mipmap.daijinjuan_grey);
            }
        }
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public class ViewHolder {
        ImageView ivyouhuiquanselect;
        TextView tv_daijinjuan_money;
        TextView tv_sc_hong_tiaojian;
        TextView tv_daijinjuan_qixian;
        LinearLayout ll_daijiinjuan_bk;

    }

}
