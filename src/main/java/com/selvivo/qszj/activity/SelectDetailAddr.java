/*
 * Leads the user through a three-level area choice (province, then city, then district), loaded
 * from the server one level at a time. Each tap records the tapped area's name and id for the
 * current level and requests that area's children. A tap at the third level returns all three
 * names and ids with result code 1. Three fields work together: num is the level being chosen,
 * shown is the level on screen, and requestPending blocks taps while a request is out. On any
 * failure, num goes back to shown, so the next tap chooses again at the same level.
 */
package com.selvivo.qszj.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.adaper.AreaNameAdapter;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.bean.AreaNameBean;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDetailAddr extends BaseActivity {
    private TextView tv_title, tv_title_second;
    private RelativeLayout rl_title_fanhui;
    private ListView lv_select_detail_addr;
    private List<AreaNameBean> areaList = new ArrayList<AreaNameBean>();
    private AreaNameAdapter adapter;
    /**
     * Chosen province, city and district, each as a name and an id, filled in that order as num
     * advances.
     */
    private String shengfen, shengfenId;
    private String shiqu, shiquId;
    private String xianqu, xianquId;
    /**
     * Set on a tap and cleared when any reply arrives, so each level sends at most one request at
     * a time.
     */
    private boolean requestPending = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cleared first, so taps work again after errors as well as successes.
            requestPending = false;
            if (pbDialog != null && pbDialog.isShowing()) {
                pbDialog.hide();
            }

            if (msg.what == 0) {
                // Rolls back the advance made by the tap: on the city list, shown is 1 and the tap
                // raised num to 2, so num returns to 1 and the city can be picked again.
                num = shown;
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
            } else {
                String resulst = (String) msg.obj;
                if (!TextUtils.isEmpty(resulst)) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(resulst);

                        String responseCode = jsonObject.optString(
                                "responseCode", "");
                        if ("00000".equals(responseCode)) {
                            switch (msg.what) {
                                case 1:
                                    areaList.clear();
                                    // Only a successful reply moves shown forward to the level
                                    // that was requested.
                                    shown = num;
                                    JSONArray jsonArray = jsonObject
                                            .optJSONArray("records");
                                    Gson gson = new Gson();
                                    // An area without children may come with no records at all.
                                    areaList.addAll(gson.fromJson(
                                            jsonArray == null ? "[]" : jsonArray.toString(),
                                            new TypeToken<List<AreaNameBean>>() {
                                            }.getType()));
                                    // The adapter is created once and shares areaList, so later
                                    // levels only need a refresh.
                                    if (adapter == null) {
                                        adapter = new AreaNameAdapter(areaList,
                                                context);
                                        lv_select_detail_addr.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                    break;

                                default:
                                    break;
                            }
                        } else if ("10024".equals(responseCode)) {
                            // Rolled back as for a network error, so the level stays consistent
                            // with the list still on screen.
                            num = shown;
                            SharedPreferencesUtils.saveBoolean(context, "isLogin",
                                    false);
                            Toast.makeText(context, "登录时间过长，请重新登录",
                                    Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(context, LoginActivity.class));
                        } else {
                            // A server-side error also keeps the user on the current level.
                            num = shown;
                            Toast.makeText(context,
                                    jsonObject.optString("responseMsg"),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        // Unreadable JSON is reported as a network error and rolled back in the
                        // same way.
                        e.printStackTrace();
                        num = shown;
                        Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };
    // selection level: 0 province, 1 city, 2 district
    private int num = 0;
    /** The level of the list on screen; a failed request puts num back to it. */
    private int shown = 0;

    @Override
    public void initDate() {
        // The root request carries only the channel; its request code 1 is handled by case 1 in
        // handler.
        map = new HashMap<String, String>();
        map.put("channel", "ac");
        connectNet(1, handler, Globle.baseUrl + "area/getAreaRootList.shtml", map);

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_select_detail_addr);
        rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title_second = (TextView) findViewById(R.id.tv_title_second);
        rl_title_fanhui.setOnClickListener(this);
        tv_title_second.setVisibility(View.GONE);
        lv_select_detail_addr = (ListView) findViewById(R.id.lv_select_detail_addr);

        lv_select_detail_addr.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps that arrive while a request is pending are ignored, so a quick double tap
                // cannot skip a level.
                if (!requestPending) {
                    requestPending = true;
                    // num picks which pair of fields the tapped row fills: 0 fills the province, 1
                    // the city, 2 the district.
                    if (num == 0) {
                        shengfen = areaList.get(position).areaname;
                        shengfenId = areaList.get(position).id;
                    }
                    if (num == 1) {
                        shiqu = areaList.get(position).areaname;
                        shiquId = areaList.get(position).id;
                    }
                    if (num == 2) {
                        xianqu = areaList.get(position).areaname;
                        xianquId = areaList.get(position).id;
                    }
                    // num moves ahead before the request, so a successful reply lands on the next
                    // level. From the district list, num goes from 2 to 3 and the result is
                    // returned.
                    num++;
                    if (num == 3) {
                        // Every full-width space character is removed from the district name
                        // before it is returned.
                        String ss = xianqu.replace("　", "");
                        Intent in = new Intent();
                        in.putExtra("shengfen", shengfen);
                        in.putExtra("shiqu", shiqu);
                        in.putExtra("xianqu", ss);
                        in.putExtra("shengfenid", shengfenId);
                        in.putExtra("shiquid", shiquId);
                        in.putExtra("xianquid", xianquId);
                        setResult(1, in);
                        finish();
                    }
                    // Each child request sends the tapped area's id along with the channel.
                    map = new HashMap<String, String>();
                    map.put("channel", "ac");
                    map.put("id", areaList.get(position).id);
                    connectNet(1, handler, Globle.baseUrl
                            + "area/getAreaChildList.shtml", map);
                }

            }
        });
        myDialog(context);
    }

    @Override
    public void setTitle() {
        tv_title.setText("请选择城市");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_fanhui:
                // The back button returns the same keys filled with empty strings, still with
                // result code 1, so the caller has to check the values to tell a cancel from a
                // choice.
                Intent in = new Intent();
                in.putExtra("shengfen", "");
                in.putExtra("shiqu", "");
                in.putExtra("xianqu", "");
                in.putExtra("shengfenid", "");
                in.putExtra("shiquid", "");
                in.putExtra("xianquid", "");
                setResult(1, in);
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * The back key sets the same empty result as the title-bar button, then lets the superclass
     * handle the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent in = new Intent();
            in.putExtra("shengfen", "");
            in.putExtra("shiqu", "");
            in.putExtra("xianqu", "");
            in.putExtra("shengfenid", "");
            in.putExtra("shiquid", "");
            in.putExtra("xianquid", "");
            setResult(1, in);
        }
        return super.onKeyDown(keyCode, event);
    }

}
