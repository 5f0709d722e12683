/*
 * Collects a contact name, mobile number, region and street address, and submits them as a new
 * address. Tapping the region row starts SelectDetailAddr with request 1. onActivityResult stores
 * the returned province, city and area names and ids, and shows the joined names. Saving checks
 * the fields, then posts them with username and token to addAddress using request code 1.
 * handleMessage closes the screen on 00000, sends an expired session (10024) to login, and
 * otherwise shows the server message.
 */
package com.selvivo.qszj.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.qszj.R;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.SharedPreferencesUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建地址页面
 */
public class NewAddr extends BaseActivity {

    private RelativeLayout rl_title_fanhui;
    private TextView tv_title;
    private TextView tv_title_second;

    private EditText tvnewaddrname;
    private EditText tvnewaddrphone;
    private LinearLayout llnewaddrchengqu;
    private TextView tv_new_addr_chengqu;
    private EditText tvnewaddraddr;
    private TextView tvnewaddrbaocun;

    private String province;
    private String city;
    private String area;

    private String provinceid;
    private String cityid;
    private String areaid;

    @Override
    public void initView() {
        setContentView(R.layout.activity_new_addr);
        // Must run after setContentView, because every lookup in initialize searches that layout.
        initialize();
        myDialog(context);
    }

    @Override
    public void setTitle() {
        tv_title.setText("新建地址");
    }

    @Override
    public void initDate() {

    }

    private void initialize() {
        rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title_second = (TextView) findViewById(R.id.tv_title_second);
        rl_title_fanhui.setOnClickListener(this);
        // There is no secondary title action on this screen, so that view is hidden.
        tv_title_second.setVisibility(View.GONE);
        tvnewaddrname = (EditText) findViewById(R.id.tv_new_addr_name);
        tvnewaddrphone = (EditText) findViewById(R.id.tv_new_addr_phone);
        llnewaddrchengqu = (LinearLayout) findViewById(R.id.ll_new_addr_chengqu);
        llnewaddrchengqu.setOnClickListener(this);
        tv_new_addr_chengqu = (TextView) findViewById(R.id.tv_new_addr_chengqu);
        tvnewaddraddr = (EditText) findViewById(R.id.tv_new_addr_addr);
        tvnewaddrbaocun = (TextView) findViewById(R.id.tv_new_addr_baocun);
        tvnewaddrbaocun.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_fanhui:
                this.finish();
                break;
            case R.id.ll_new_addr_chengqu:
                // Request code 1 is matched by case 1 in onActivityResult.
                startActivityForResult(new Intent(context, SelectDetailAddr.class), 1);
                break;
            case R.id.tv_new_addr_baocun:
                String name = tvnewaddrname.getText().toString().trim();
                // The checks run in order (name, mobile format, then region and street), and only
                // the first failure is reported.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(context, "请填写姓名", Toast.LENGTH_SHORT).show();
                    break;
                }
                String mobile = tvnewaddrphone.getText().toString().trim();
                // Format is checked before the address fields, so a bad number is reported even
                // when the address is also blank.
                if (!isMobileNO(mobile)) {
                    Toast.makeText(context, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                    break;
                }
                // This is the region text written by onActivityResult. A blank value means no
                // region has been picked yet.
                String addr = tv_new_addr_chengqu.getText().toString().trim();
                String addrDetail = tvnewaddraddr.getText().toString().trim();
                if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(addr) || TextUtils.isEmpty(addrDetail)) {
                    Toast.makeText(context, "请填写地址", Toast.LENGTH_SHORT).show();
                    break;
                }

                // A new map is built for each save, holding credentials plus the form values.
                map = new HashMap<String, String>();
                map.put("channel", "ac");
                map.put("username", SharedPreferencesUtils.getString(context, "username", ""));
                map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
                map.put("contactName", name);
                map.put("contactMobile", mobile);
                map.put("contactAddress", addrDetail);
                // pcadetail carries the joined region names, while province, city and area carry
                // the ids from the last pick.
                map.put("pcadetail", addr);
                map.put("province", provinceid);
                map.put("city", cityid);
                map.put("area", areaid);
                // A successful reply is handled by handleMessage case 1, which closes the screen.
                connectNet(1, handler, Globle.baseUrl + "carowner/addAddress.shtml", map);
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Hides the progress dialog before anything else, so it disappears on success, failure
            // and bad JSON alike.
            if (pbDialog != null && pbDialog.isShowing()) {
                pbDialog.hide();
            }

            // what 0 is treated as a network failure. Otherwise obj holds the reply text for the
            // request code in what.
            if (msg.what == 0) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
            } else {
                String resulst = (String) msg.obj;
                if (!TextUtils.isEmpty(resulst)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resulst);
                        String responseCode = jsonObject.optString("responseCode", "");
                        if ("00000".equals(responseCode)) {
                            switch (msg.what) {
                                case 1:
                                    // Success only finishes the activity. No result intent is set
                                    // for the caller.
                                    NewAddr.this.finish();
                                    break;
                            }
                        } else if ("10024".equals(responseCode)) {
                            // 10024 means the session expired: isLogin is cleared and login opens,
                            // with this form left on the back stack.
                            SharedPreferencesUtils.saveBoolean(context, "isLogin", false);
                            Toast.makeText(context, "登录时间过长，请重新登录", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(context, LoginActivity.class));
                        } else {
                            // Any other code shows responseMsg, which optString turns into an
                            // empty string when the field is absent.
                            Toast.makeText(context, jsonObject.optString("responseMsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged. The form stays open with its values, so
                        // the user can tap save again.
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. A missing intent or an empty shengfen extra leaves the
        // previous choice untouched.
        switch (requestCode) {
            case 1:
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("shengfen"))) {
                    province = data.getStringExtra("shengfen");
                    city = data.getStringExtra("shiqu");
                    area = data.getStringExtra("xianqu");
                    provinceid = data.getStringExtra("shengfenid");
                    cityid = data.getStringExtra("shiquid");
                    areaid = data.getStringExtra("xianquid");
                    // Names are joined without separators, so 广东省, 广州市 and 天河区 become 广东省广州市天河区. A
                    // missing city or area extra appears as the text null.
                    tv_new_addr_chengqu.setText(data.getStringExtra("shengfen") + data.getStringExtra("shiqu") + data.getStringExtra("xianqu"));
                }
                break;
        }
    }
}
