/*
 * Shows a paged list of records from the user/getAmountLogByPage.shtml endpoint, ten per page,
 * with pull-down to reload and pull-up to append. initDate sends a request for the current pager
 * value with the stored username and token. The reply arrives in handler, which treats what 0 as a
 * network failure and any other what as a reply body to parse. On success, page 1 replaces the
 * list and later pages are appended, and the reply's pageCount decides whether onFooterRefresh may
 * ask for more. The list is shared with the adapter, so it is changed in place and the adapter is
 * notified rather than replaced.
 */
package com.selvivo.qszj.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.adaper.XiaoFeiJuLuAdapter;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.bean.ConsumeRecordBean;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.SharedPreferencesUtils;
import com.selvivo.qszj.view.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeRecord extends BaseActivity {

    private RelativeLayout rl_title_fanhui;

    private TextView tv_title, tv_title_second;

    private TextView tvnoreccord;
    private ListView lvxiaofeijilu;

    private PullToRefreshView xiaofeijilupullrefreshview;

    /**
     * Backing list handed to the adapter by reference; it is only cleared and appended to, so the
     * adapter keeps seeing the same object.
     */
    private List<ConsumeRecordBean> list = new ArrayList<ConsumeRecordBean>();
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The progress dialog is hidden before anything else, so it closes on every outcome,
            // including failures and parse errors.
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
                        // Only 00000 loads data; 10024 clears the saved isLogin flag and opens
                        // LoginActivity, and any other code shows the server's responseMsg.
                        if ("00000".equals(responseCode)) {
                            switch (msg.what) {
                                case 1:
                                    // Page 1 comes from the first load or a header pull, so it
                                    // replaces the old rows; later pages are appended to them.
                                    if (pager == 1) {
                                        list.clear();
                                    }
                                    // This is read again on every reply. optInt yields 0 when the
                                    // key is absent, and onFooterRefresh stops paging once pager
                                    // reaches it.
                                    pageCount = jsonObject.optInt("pageCount");
                                    JSONArray jsonArray = jsonObject.optJSONArray("records");
                                    Gson gson = new Gson();
                                    // The anonymous TypeToken subclass keeps the
                                    // List<ConsumeRecordBean> element type, which Gson needs to
                                    // build beans rather than generic maps.
                                    list.addAll(gson.fromJson(jsonArray.toString(), new TypeToken<List<ConsumeRecordBean>>() {
                                    }.getType()));
                                    // Visibility depends on the whole list, so an empty later page
                                    // still leaves the earlier rows on screen.
                                    if (list.size() == 0) {
                                        tvnoreccord.setVisibility(View.VISIBLE);
                                        xiaofeijilupullrefreshview.setVisibility(View.GONE);
                                    } else {
                                        tvnoreccord.setVisibility(View.GONE);
                                        xiaofeijilupullrefreshview.setVisibility(View.VISIBLE);


                                        // The first non-empty reply creates and attaches the
                                        // adapter; after that the same adapter is notified, and
                                        // pager decides whether the header or the footer animation
                                        // is ended.
                                        if (adapter == null) {
                                            adapter = new XiaoFeiJuLuAdapter(list, context);
                                            lvxiaofeijilu.setAdapter(adapter);
                                        } else {
                                            adapter.notifyDataSetChanged();
                                            if (pager == 1) {
                                                xiaofeijilupullrefreshview.onHeaderRefreshComplete();
                                            } else {
                                                xiaofeijilupullrefreshview.onFooterRefreshComplete();
                                            }
                                        }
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

    private int pageCount;

    /**
     * One-based page number sent as pageNow; onHeaderRefresh resets it to 1, onFooterRefresh
     * raises it, and pullFailed may lower it again.
     */
    private int pager = 1;

    private XiaoFeiJuLuAdapter adapter;

    @Override
    public void initDate() {
        // A new map is built on each call, so pageNow carries the pager value current at the
        // moment of the request.
        map = new HashMap<String, String>();
        map.put("channel", "ac");
        map.put("username", SharedPreferencesUtils.getString(context, "username", ""));
        map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
        map.put("pageNow", pager + "");
        map.put("pageSize", "10");
        // The 1 passed here matches the case 1 branch in handler, which loads the records.
        connectNet(1, handler, Globle.baseUrl + "user/getAmountLogByPage.shtml", map);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_consume_record);

        rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title_second = (TextView) findViewById(R.id.tv_title_second);
        // The activity itself is the click and refresh listener; onClick and the two refresh
        // callbacks below handle these events.
        rl_title_fanhui.setOnClickListener(this);

        tv_title_second.setVisibility(View.GONE);
        tvnoreccord = (TextView) findViewById(R.id.tvnoreccord);

        lvxiaofeijilu = (ListView) findViewById(R.id.lv_xiaofeijilu);

        xiaofeijilupullrefreshview = (PullToRefreshView) findViewById(R.id.xiaofeijilu_pull_refresh_view);
        xiaofeijilupullrefreshview.setOnHeaderRefreshListener(this);
        xiaofeijilupullrefreshview.setOnFooterRefreshListener(this);

        myDialog(context);
    }

    @Override
    public void setTitle() {
        tv_title.setText("消费记录");
    }

    /** Ends a failed pull; a failed page is asked for again by the next one. */
    private void pullFailed() {
        // Example: a footer pull raises pager from 2 to 3; if that request fails and
        // onRefreshFailed returns true, pager goes back to 2, so the next pull asks for page 3
        // again.
        if (xiaofeijilupullrefreshview.onRefreshFailed()) {
            pager--;
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // With pageCount 3, footer pulls load pages 2 and 3; once pager is 3 this check stops
        // further requests and only ends the footer animation.
        if (pageCount <= pager) {
            xiaofeijilupullrefreshview.onFooterRefreshComplete();
            Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
        } else {
            pager++;
            initDate();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

        // Resetting to 1 makes handler clear the list before adding the reply, so a header pull
        // replaces the rows instead of duplicating them.
        pager = 1;
        initDate();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_title_fanhui:
                finish();
                break;
        }
    }
}
