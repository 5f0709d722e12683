/*
 * Lists saved addresses, each row showing a contact name, a phone number and the full address. The
 * row whose id equals the public field id is marked with the selected icon. The adapter never
 * changes id itself and attaches no tap listeners, so the selection shown depends on what id holds
 * when rows are bound.
 */
package com.selvivo.qszj.adaper;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvivo.qszj.R;
import com.selvivo.qszj.bean.AddrBean;

import java.util.List;

public class SelectAddAdapter extends BaseAdapter {

    private List<AddrBean> list;
    private Context context;

    /**
     * The selected address id, compared with equals against each row's id; when it is null, no row
     * is marked.
     */
    public String id;

    private Handler handler;

    public SelectAddAdapter(List<AddrBean> list, Context context, Handler handler) {

        this.context = context;

        this.list = list;

        this.handler = handler;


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

            view = LayoutInflater.from(context).inflate(R.layout.adapter_select_addr, null);

            holder.tv_adapter_select_addr_name = (TextView) view.findViewById(R.id.tv_adapter_select_addr_name);
            holder.tv_adapter_select_addr_phone = (TextView) view.findViewById(R.id.tv_adapter_select_addr_phone);
            holder.tv_adapter_select_addr_addr = (TextView) view.findViewById(R.id.tv_adapter_select_addr_addr);
            holder.iv_adapter_select_addr_select = (ImageView) view.findViewById(R.id.iv_adapter_select_addr_select);

            view.setTag(holder);

        } else {

            holder = (ViewHolder) view.getTag();

        }

        holder.tv_adapter_select_addr_name.setText(list.get(position).contactName);

        holder.tv_adapter_select_addr_phone.setText(list.get(position).contactMobile);

        // The full address is pcadetail followed directly by contactAddress, with no separator.
        holder.tv_adapter_select_addr_addr.setText(list.get(position).pcadetail + list.get(position).contactAddress);

        // The bean's id must be non-null because equals is called on it. Both icons are set on
        // every bind so that a recycled view does not keep another row's mark.
        if(list.get(position).id.equals(id)){

            holder.iv_adapter_select_addr_select.setImageResource(R.mipmap.fuwu_select);

        }else{

            holder.iv_adapter_select_addr_select.setImageResource(R.mipmap.fuwu_no_select);

        }

        return view;
    }

    /**
     * Caches the row's views so a recycled view skips the lookups.
     */
    public class ViewHolder {

        TextView tv_adapter_select_addr_name; //名字

        TextView tv_adapter_select_addr_phone;//电话

        TextView tv_adapter_select_addr_addr;//地址

        ImageView iv_adapter_select_addr_select;

    }


}
