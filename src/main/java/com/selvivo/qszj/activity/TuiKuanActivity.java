/*
 * Collects three text fields for a refund and posts them with the stored token and the amount
 * passed in the intent. The confirm button sends nothing unless all three fields, after trimming,
 * are non-empty. A success reply to request code 1 closes the screen, while other response codes
 * show a message or send the user to log in.
 */
package com.selvivo.qszj.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * 退款
 */
public class TuiKuanActivity extends BaseActivity {

    private RelativeLayout rl_title_fanhui;
    private TextView tv_title;
    private TextView tv_title_second;
    private EditText ettuikuanphone;
    private EditText ettuikuanbank;
    private EditText ettuikuanbankname;
    private Button btntuikuanqueding;
    private String money;

    @Override
    public void initDate() {
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_tuikuan);
        initialize();
        myDialog(context);
    }

    @Override
    public void setTitle() {
        tv_title.setText("退款");
    }

    private void initialize() {
        // money comes from the "money" intent extra and is sent unchanged as amount; if the extra
        // is absent it is null.
        money = getIntent().getStringExtra("money");
        rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title_second = (TextView) findViewById(R.id.tv_title_second);
        rl_title_fanhui.setOnClickListener(this);
        tv_title_second.setVisibility(View.GONE);
        ettuikuanphone = (EditText) findViewById(R.id.et_tuikuan_phone);
        ettuikuanbank = (EditText) findViewById(R.id.et_tuikuan_bank);
        ettuikuanbankname = (EditText) findViewById(R.id.et_tuikuan_bank_name);
        btntuikuanqueding = (Button) findViewById(R.id.btn_tuikuan_queding);
        btntuikuanqueding.setOnClickListener(this);
    }

    /**
     * what 0 is treated as a network failure; otherwise obj holds the JSON body as a String, and a
     * null or empty body is ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (pbDialog != null && pbDialog.isShowing())
                pbDialog.hide();
            if (msg.what == 0) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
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
                                    // Success closes the screen without any message.
                                    finish();
                                    break;

                                default:
                                    break;
                            }
                        } else if ("10024".equals(responseCode)) {
                            // 请重新登录
                            SharedPreferencesUtils.saveBoolean(context, "isLogin",
                                    false);
                            // "10024" clears the login flag and opens LoginActivity without
                            // finishing this screen.
                            Toast.makeText(context, "登录时间过长，请重新登录",
                                    Toast.LENGTH_SHORT).show();
                            startActivity(
                                    new Intent(context, LoginActivity.class));
                        } else {
                            // Any other code shows the server's responseMsg and leaves the form
                            // filled in.
                            Toast.makeText(context,
                                    jsonObject.optString("responseMsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_tuikuan_queding:
                // The text of et_tuikuan_phone is what gets sent as accountName.
                String name = ettuikuanphone.getText().toString().trim();
                String bankNo = ettuikuanbank.getText().toString().trim();
                String bankName = ettuikuanbankname.getText().toString().trim();
                // Trimming comes first, so a field holding only spaces counts as empty, e.g. "  "
                // fails the check.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(bankNo)
                        && !TextUtils.isEmpty(bankName)) {
                    map = new HashMap<String, String>();
                    map.put("channel", "ac");
                    map.put("token",
                            SharedPreferencesUtils.getString(context, "token", ""));
                    map.put("accountName", name);
                    map.put("bankAccount", bankNo);
                    map.put("bankName", bankName);
                    map.put("amount", money);
                    // Request code 1 is the only code the Handler's success branch acts on.
                    connectNet(1, handler, Globle.baseUrl+"order/carowner/userApplyRefund.shtml", map);
                } else {
                    Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_title_fanhui:
                finish();
                break;
        }
    }
}
