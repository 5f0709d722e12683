/*
 * Lists the user's orders from order/carowner/orderListByCarowner.shtml in pages of ten, filtered
 * by one of four tabs, with pull-down reload, pull-up paging and a tap that opens DingDanDetail.
 * downState holds the selected tab: "all" goes through initDate(int) with no status, and any other
 * value goes through initDate(String) as the status filter. Every tab click, header pull, onResume
 * and successful case-2 reply resets pager to 1 and reloads. Replies reach handler, which replaces
 * the list for page 1 and appends for later pages. pageCount from each successful reply limits how
 * far footer pulls can page.
 */
package com.selvivo.qszj.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.adaper.DingDanAdapter;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.bean.DingDanBean;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.SharedPreferencesUtils;
import com.selvivo.qszj.utils.VolleyUtils;
import com.selvivo.qszj.view.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DingDan extends BaseActivity {

    private RelativeLayout rl_title_fanhui;

    private TextView tv_title, tv_title_second;

    private ListView lvdingdan;

    private TextView tvdingdanquanbu, tvdingdandaifukuan, tvdingdandaipingjia, tvdingdanquxiao;

    private PullToRefreshView dingdanpullrefreshview;
    /**
     * Shared with the adapter and read by the item click listener, so rows and click positions
     * always refer to the same list.
     */
    private List<DingDanBean> list = new ArrayList<DingDanBean>();
    private DingDanAdapter adapter;
    private int pageCount;
    /**
     * One-based page number sent as pageNow; reset to 1 on every reload, raised by footer pulls
     * and lowered again by pullFailed.
     */
    private int pager = 1;
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Hidden first, so the dialog opened by either initDate overload closes on every
            // outcome.
            if (pbDialog != null && pbDialog.isShowing()) {
                pbDialog.hide();
            }
            if (msg.what == 0) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                pullFailed();
            } else {
                String resulst = (String) msg.obj;
                // An empty body skips all handling, so no toast appears and the pull view is not
                // told that the refresh ended.
                if (!TextUtils.isEmpty(resulst)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resulst);
                        String responseCode = jsonObject.optString("responseCode", "");
                        if ("00000".equals(responseCode)) {
                            switch (msg.what) {
                                case 1:
                                    // Page 1 replaces the old rows, which also clears the previous
                                    // tab's orders after a tab switch; later pages are appended.
                                    if (pager == 1) {
                                        list.clear();
                                    }
                                    // optInt gives 0 when the key is missing, and the next footer
                                    // pull then stops at once.
                                    pageCount = jsonObject.optInt("pageCount");
                                    JSONArray jsonArray = jsonObject.optJSONArray("records");
                                    Gson gson = new Gson();
                                    list.addAll(gson.fromJson(jsonArray.toString(), new TypeToken<List<DingDanBean>>() {
                                    }.getType()));
                                    // Inside the anonymous Handler, this is the Handler, so the
                                    // adapter gets this handler rather than the activity. Unlike
                                    // ConsumeRecord, an empty result still attaches the adapter,
                                    // with no separate empty-state view.
                                    if (adapter == null) {
                                        adapter = new DingDanAdapter(list, context, this);
                                        lvdingdan.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                        if (pager == 1) {
                                            dingdanpullrefreshview.onHeaderRefreshComplete();
                                        } else {
                                            dingdanpullrefreshview.onFooterRefreshComplete();
                                        }
                                    }
                                    break;
                                // Both initDate overloads send code 1; a successful reply with
                                // what 2 loads no rows and instead reloads the active tab from
                                // page 1.
                                case 2:
                                    pager = 1;
                                    if (downState.equals("all")) {
                                        initDate(1);
                                    } else {
                                        initDate(downState);
                                    }

                                    break;

                            }
                        } else if ("10024".equals(responseCode)) {
                            pullFailed();
                            SharedPreferencesUtils.saveBoolean(context, "isLogin", false);
                            Toast.makeText(context, "登录时间过长，请重新登录", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(context, LoginActivity.class));
                        } else {
                            pullFailed();
                            Toast.makeText(context, jsonObject.optString("responseMsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        pullFailed();
                        Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
    };

    /**
     * Left empty; loading goes through initDate(int) or initDate(String), chosen by downState.
     */
    @Override
    public void initDate() {

    }

    /**
     * 获取全部订单信息
     */
    public void initDate(int num) {
        // Shows the dialog that handler hides when the result comes back.
        pbDialog.show();
        // Parameters are joined straight into the query string; with pager 2 it ends in
        // &pageNow=2&pageSize=10.
        VolleyUtils.stringGet(context, handler, Globle.baseUrl + "order/carowner/orderListByCarowner.shtml?username=" + SharedPreferencesUtils.getString(context, "username", "") + "&token=" +
                SharedPreferencesUtils.getString(context, "token", "") + "&pageNow=" + pager + "&pageSize=10", 1);

    }

    /**
     * 获取指定状态订单信息
     *
     * @param status 订单状态
     */
    public void initDate(String status) {
        pbDialog.show();
        // The status is wrapped as a one-item bracketed list, e.g. status=['waitPay'] when the
        // waitPay tab is active.
        VolleyUtils.stringGet(context, handler, Globle.baseUrl + "order/carowner/orderListByCarowner.shtml?username=" + SharedPreferencesUtils.getString(context, "username", "") + "&token=" +
                SharedPreferencesUtils.getString(context, "token", "") + "&status=['" + status + "']&pageNow=" + pager + "&pageSize=10", 1);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Globle.paySucess flag is cleared each time this screen comes back to the foreground.
        Globle.paySucess = false;
        // Reloads the current tab from its first page each time the activity returns to the foreground.
        pager = 1;
        if (downState.equals("all")) {
            initDate(1);
        } else {
            initDate(downState);
        }
    }

    @Override
    public void initView() {
        // Stays true from view setup until onDestroy sets it back to false.
        Globle.isExistDingDanActivity = true;
        setContentView(R.layout.activity_dingdan);

        rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title_second = (TextView) findViewById(R.id.tv_title_second);
        rl_title_fanhui.setOnClickListener(this);

        tv_title_second.setVisibility(View.GONE);

        lvdingdan = (ListView) findViewById(R.id.lv_dingdan);

        dingdanpullrefreshview = (PullToRefreshView) findViewById(R.id.dingdan_pull_refresh_view);
        dingdanpullrefreshview.setOnHeaderRefreshListener(this);
        dingdanpullrefreshview.setOnFooterRefreshListener(this);


        tvdingdanquanbu = (TextView) findViewById(R.id.tv_dingdan_quanbu);

        tvdingdandaifukuan = (TextView) findViewById(R.id.tv_dingdan_daifukuan);

        tvdingdandaipingjia = (TextView) findViewById(R.id.tv_dingdan_daipingjia);

        tvdingdanquxiao = (TextView) findViewById(R.id.tv_dingdan_quxiao);

        tvdingdanquanbu.setOnClickListener(this);
        tvdingdandaifukuan.setOnClickListener(this);
        tvdingdandaipingjia.setOnClickListener(this);
        tvdingdanquxiao.setOnClickListener(this);

        lvdingdan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, DingDanDetail.class);
                // position indexes the shared list directly, and the tapped bean's id is passed to
                // DingDanDetail as the id extra.
                intent.putExtra("id", list.get(position).id);
                startActivity(intent);

            }
        });
        myDialog(context);
    }

    @Override
    public void setTitle() {
        tv_title.setText("我的订单");
    }


    /**
     * Selected tab: "all", "waitPay", "worked" or "canceled", as set in onClick; only "all" skips
     * the status parameter.
     */
    private String downState = "all";

    @Override
    public void onClick(View view) {
        // Each tab turns itself yellow and the other three grey, records itself in downState, and
        // reloads from page 1.
        switch (view.getId()) {
            case R.id.tv_dingdan_quanbu:
                tvdingdanquanbu.setTextColor(getResources().getColor(R.color.yellow));
                tvdingdandaifukuan.setTextColor(getResources().getColor(R.color.textthreecolor));
                tvdingdandaipingjia.setTextColor(getResources().getColor(R.color.textthreecolor));
                tvdingdanquxiao.setTextColor(getResources().getColor(R.color.textthreecolor));
                downState = "all";

                pager = 1;
                // Only the "all" tab drops the adapter, so the next successful reply builds and
                // attaches a new one instead of notifying the old one.
                adapter = null;
                initDate(1);
                break;

            case R.id.tv_dingdan_daifukuan:
                tvdingdanquanbu.setTextColor(getResources().getColor(R.color.textthreecolor));
                tvdingdandaifukuan.setTextColor(getResources().getColor(R.color.yellow));
                tvdingdandaipingjia.setTextColor(getResources().getColor(R.color.textthreecolor));
                tvdingdanquxiao.setTextColor(getResources().getColor(R.color.textthreecolor));
                downState = "waitPay";

                pager = 1;
                initDate("waitPay");
                break;
            case R.id.tv_dingdan_daipingjia:
                tvdingdanquanbu.setTextColor(getResources().getColor(R.color.textthreecolor));
                tvdingdandaifukuan.setTextColor(getResources().getColor(R.color.textthreecolor));
                tvdingdandaipingjia.setTextColor(getResources().getColor(R.color.yellow));
                tvdingdanquxiao.setTextColor(getResources().getColor(R.color.textthreecolor));
                downState = "worked";
                pager = 1;
                initDate("worked");
                break;
            case R.id.tv_dingdan_quxiao:
                tvdingdanquanbu.setTextColor(getResources().getColor(R.color.textthreecolor));
                tvdingdandaifukuan.setTextColor(getResources().getColor(R.color.textthreecolor));
                tvdingdandaipingjia.setTextColor(getResources().getColor(R.color.textthreecolor));
                tvdingdanquxiao.setTextColor(getResources().getColor(R.color.yellow));
                downState = "canceled";
                pager = 1;
                initDate("canceled");
                break;
            case R.id.rl_title_fanhui:
                finish();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Globle.isExistDingDanActivity = false;
        Log.i("DD", "  Globle.isExistDingDanActivity = false");
    }

    /** Ends a failed pull; a failed page is asked for again by the next one. */
    private void pullFailed() {
        // Example: a footer pull raises pager from 1 to 2; if that request fails and
        // onRefreshFailed returns true, pager goes back to 1, so the next pull asks for page 2
        // again.
        if (dingdanpullrefreshview.onRefreshFailed()) {
            pager--;
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Example: with pageCount 2, one pull loads page 2, and the next pull only shows the
        // no-more-data toast. An empty tab's pageCount 0 says so at once.
        if (pageCount <= pager) {
            dingdanpullrefreshview.onFooterRefreshComplete();
            Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
        } else {
            pager++;
            // The same downState check as onResume and onHeaderRefresh, so each further page keeps
            // the active tab's status filter.
            if (downState.equals("all")) {
                initDate(1);
            } else {
                initDate(downState);
            }
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resetting to 1 makes handler clear the list before adding the reply, so a header pull
        // replaces the rows of the current tab.
        pager = 1;
        if (downState.equals("all")) {
            initDate(1);
        } else {
            initDate(downState);
        }
    }
}
