/*
 * Lists the maintenance records of one car, whose id and name arrive as Intent extras. initDate
 * shows the loading dialog and issues a GET whose query carries the saved username and token plus
 * carId, with request code 1. The handler parses the records array with Gson and appends it to the
 * shared list. It then either shows the no-data text or binds the list to the adapter. An expired
 * session opens LoginActivity, and other failure codes show the server message.
 */
package com.selvivo.qszj.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.adaper.YangHuJiLuAdapter;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.bean.YangHuJiLuBean;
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

public class YangHuJiLu extends BaseActivity {


    private ListView lvyanghujilu;
    private RelativeLayout rl_title_fanhui;
    private TextView tv_title;
    private TextView tv_title_second;
    /**
     * carId goes into the request query; carName is only displayed in tv_yanghujulu_name.
     */
    private String carId;
    private PullToRefreshView yanghujilupullrefreshview;
    private int pager=1;
    /**
     * Shared with the adapter; records are appended and never cleared in this class, so a second
     * reply adds to the first.
     */
    private List<YangHuJiLuBean> list=new ArrayList<>();
    private YangHuJiLuAdapter adapter;
    private LinearLayout llinfo;
    private TextView tvnoinfo;
    private String carName;
    private TextView tv_yanghujulu_name;

    /**
     * what 0 is treated as a network failure; other values carry a JSON reply string in msg.obj.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The loading dialog shown in initDate is hidden on every reply.
            if (pbDialog!=null&&pbDialog.isShowing()){pbDialog.hide();}
            if (msg.what==0){Toast.makeText(context,"网络异常",Toast.LENGTH_SHORT).show();
              }else {
                String resulst = (String) msg.obj;
                if (!TextUtils.isEmpty(resulst)){
                    try {
                        JSONObject jsonObject = new JSONObject(resulst);
                        String responseCode = jsonObject.optString("responseCode", "");
                        if ("00000".equals(responseCode)) {
                            switch (msg.what){
                                case 1:
                                    JSONArray jsonArray = jsonObject.optJSONArray("records");
                                    Gson gson = new Gson();
                                    // The TypeToken keeps the element type, so Gson builds
                                    // YangHuJiLuBean objects rather than generic maps.
                                    list.addAll(gson.fromJson(jsonArray.toString(), new TypeToken<List<YangHuJiLuBean>>(){}.getType()));
                                    // Size is checked after appending, so the empty text shows
                                    // only when no records have arrived at all.
                                    if (list.size()==0){tvnoinfo.setVisibility(View.VISIBLE);
                                    }else {
                                        llinfo.setVisibility(View.VISIBLE);
                                        // The adapter is built once around this same list; later
                                        // replies only notify it that the list changed.
                                        if (adapter==null){
                                            adapter = new YangHuJiLuAdapter(list,context);
                                            lvyanghujilu.setAdapter(adapter);
                                        }else {adapter.notifyDataSetChanged();}
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }else if ("10024".equals(responseCode)){
                            SharedPreferencesUtils.saveBoolean(context, "isLogin", false);
                            Toast.makeText(context,"登录时间过长，请重新登录",Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(context, LoginActivity.class));
                        }
                        else {Toast.makeText(context,jsonObject.optString("responseMsg"),Toast.LENGTH_SHORT).show();}
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.activity_yanghujilu);
        carId = getIntent().getStringExtra("carId");
        carName = getIntent().getStringExtra("carName");
        rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title_second = (TextView) findViewById(R.id.tv_title_second);
        rl_title_fanhui.setOnClickListener(this);
        tv_title_second.setVisibility(View.GONE);
        llinfo = (LinearLayout) findViewById(R.id.llinfo);
        tvnoinfo = (TextView) findViewById(R.id.tvnoinfo);
        lvyanghujilu = (ListView) findViewById(R.id.lv_yanghujilu);
        yanghujilupullrefreshview = (PullToRefreshView) findViewById(R.id.yanghujilu_pull_refresh_view);
        // Both footer and header pulls report to this activity.
        yanghujilupullrefreshview.setOnFooterRefreshListener(this);
        yanghujilupullrefreshview.setOnHeaderRefreshListener(this);
        tv_yanghujulu_name = (TextView) findViewById(R.id.tv_yanghujulu_name);
        tv_yanghujulu_name.setText(carName);
        myDialog(context);
    }

    @Override
    public void setTitle() {
        tv_title.setText("养护记录");
    }

    @Override
    public void initDate() {
        pbDialog.show();
        // Request code 1 ties the reply to the handler's case 1; the query joins the saved
        // username and token with the carId from the Intent.
        VolleyUtils.stringGet(context,handler,Globle.baseUrl+"order/carowner/getCarRecords.shtml?username="+
        SharedPreferencesUtils.getString(context,"username","")+"&token="+SharedPreferencesUtils.getString(context,"token","")+"&carId="+
                carId,1);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_title_fanhui:
                finish();
                break;
            default:
                break;
        }
    }
}
