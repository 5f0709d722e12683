/*
 * Shows the user's messages as a list that loads ten records per page and grows with
 * pull-to-refresh. initDate is the single fetch: it sends the current pager as pageNow under
 * request code 1. A header pull resets pager to 1, a footer pull raises it while pageCount allows,
 * and the Handler either replaces the shared list (page 1) or extends it, stores the server's
 * pageCount and ends the matching refresh. On a failure, pullFailed ends the pull and, when the
 * view reports so, steps pager back by one.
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
import com.selvivo.qszj.adaper.MessageAdapter;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.bean.NewsBean;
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

/**
 * 系统通知
 */
public class SystemNotification extends BaseActivity {

    private RelativeLayout rl_title_fanhui;
    private TextView tv_title;
    private TextView tv_title_second;
    /**
     * The one list the adapter holds; it is only cleared and appended, never replaced, so
     * notifyDataSetChanged is enough to show changes.
     */
    private List<NewsBean> list = new ArrayList<NewsBean>();
    /**
     * Total pages from the last successful reply; it stays 0 until one arrives, so a footer pull
     * before that stops at once.
     */
    private int pageCount;
    private ListView lvnotification;
    private PullToRefreshView notificationpullrefreshview;
    private MessageAdapter adapter;

    @Override
    public void initDate() {
        // Builds a new request map on each call from the stored username and token, using empty
        // strings when they are missing.
        map = new HashMap<String, String>();
        map.put("channel", "ac");
        map.put("username",
                SharedPreferencesUtils.getString(context, "username", ""));
        map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
        map.put("pageNow", pager + "");
        map.put("pageSize", "10");
        map.put("msgType", "user");
        connectNet(1, handler, Globle.baseUrl+"msg/getUserMsgPage.shtml", map);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_notification);
        rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title_second = (TextView) findViewById(R.id.tv_title_second);
        rl_title_fanhui.setOnClickListener(this);
        tv_title_second.setVisibility(View.GONE);
        lvnotification = (ListView) findViewById(R.id.lv_notification);
        notificationpullrefreshview = (PullToRefreshView) findViewById(R.id.notification_pull_refresh_view);
        notificationpullrefreshview.setOnHeaderRefreshListener(this);
        notificationpullrefreshview.setOnFooterRefreshListener(this);
        myDialog(context);
    }

    /** Ends a failed pull; a failed page is asked for again by the next one. */
    private void pullFailed() {
        if (notificationpullrefreshview.onRefreshFailed()) {
            // Steps back the pager++ of a footer pull, e.g. a failed load of page 3 sets pager
            // back to 2, so the next footer pull asks for page 3 again.
            pager--;
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Paging ends once pager reaches pageCount, at once when there are no pages.
        if (pageCount <= pager) {
            notificationpullrefreshview.onFooterRefreshComplete();
            Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
        } else {
            // With pageCount 3, pager 2 becomes 3 and fetches, while pager 3 takes the branch
            // above.
            pager++;
            initDate();
        }

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull always restarts at page 1, which makes the Handler clear the list when the
        // reply arrives.
        pager = 1;
        initDate();
    }

    @Override
    public void setTitle() {
        tv_title.setText("系统通知");
    }

    /**
     * Page number sent in requests, starting at 1; the Handler reads it to tell a reload from a
     * further page.
     */
    private int pager = 1;

    /**
     * Handles replies: what 0 is a network failure, and otherwise obj holds the JSON body as a
     * String; a null or empty body is ignored and leaves the pull running.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (pbDialog != null && pbDialog.isShowing())
                pbDialog.hide();
            if (msg.what == 0) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                pullFailed();
            } else {
                String resulst = (String) msg.obj;
                if (!TextUtils.isEmpty(resulst)) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(resulst);
                        String responseCode = jsonObject
                                .optString("responseCode", "");
                        if ("00000".equals(responseCode)) {
                            switch (msg.what) {
                                case 1:
                                    // The list is cleared only once the reply arrives, so the old
                                    // items stay visible until then.
                                    if (pager == 1) {
                                        list.clear();
                                    }
                                    // optInt gives 0 when pageCount is missing, which stops
                                    // further footer pulls.
                                    pageCount = jsonObject.optInt("pageCount");
                                    JSONArray jsonArray = jsonObject
                                            .optJSONArray("records");
                                    if (jsonArray.length() == 0) {
                                        // A page-1 reload may have just emptied the list.
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                        Toast.makeText(context, "没有数据",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Gson gson = new Gson();
                                        // Records are parsed with Gson into NewsBean objects and
                                        // appended in the order the server sent them.
                                        list.addAll(gson
                                                .fromJson(
                                                        jsonArray.toString(),
                                                        new TypeToken<List<NewsBean>>() {
                                                        }.getType()));
                                        // The first non-empty page creates and attaches the
                                        // adapter. Later pages only notify it.
                                        if (adapter == null) {
                                            adapter = new MessageAdapter(list,
                                                    context);
                                            lvnotification.setAdapter(adapter);
                                        } else {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    // Every page, empty or not, ends the matching header or
                                    // footer refresh.
                                    if (pager == 1) {
                                        notificationpullrefreshview
                                                .onHeaderRefreshComplete();
                                    } else {
                                        notificationpullrefreshview
                                                .onFooterRefreshComplete();
                                    }

                                    break;

                                default:
                                    break;
                            }
                        } else if ("10024".equals(responseCode)) {
                            // Session expiry ends the pull like any other failure, then clears the
                            // stored login flag and opens LoginActivity.
                            pullFailed();
                            // 请重新登录
                            SharedPreferencesUtils.saveBoolean(context, "isLogin",
                                    false);
                            Toast.makeText(context, "登录时间过长，请重新登录",
                                    Toast.LENGTH_SHORT).show();
                            startActivity(
                                    new Intent(context, LoginActivity.class));
                        } else {
                            pullFailed();
                            Toast.makeText(context,
                                    jsonObject.optString("responseMsg"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not valid JSON is handled like a network failure.
                        pullFailed();
                        Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_title_fanhui:
                finish();
                break;
        }
    }
}
