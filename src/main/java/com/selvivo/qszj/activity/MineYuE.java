/*
 * Shows the signed-in user's balance and links to a consumption-record screen and a refund screen.
 * On each resume it posts channel, username and token to the getAmount endpoint with request code
 * 1 and this handler as the callback. handleMessage hides the progress dialog and parses the
 * reply. On response code 00000 it writes the integer amount into the balance view and shows or
 * hides the refund entry. The refund screen is passed the balance view's text, so it only gets a
 * real amount after a load has succeeded.
 */
package com.selvivo.qszj.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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

/*
 * 余额页面
 */
public class MineYuE extends BaseActivity {

    private RelativeLayout rl_title_fanhui;
    private TextView tv_title;
    private TextView tv_title_second;
    private TextView tvmineyuemoney;
    private TextView tvmineyuetuikuan;

    @Override
    public void initView() {
        setContentView(R.layout.activity_mine_yue);
        // context must be set before myDialog, the click handlers and the handler, since they all
        // read it.
        context = this;
        rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title_second = (TextView) findViewById(R.id.tv_title_second);
        rl_title_fanhui.setOnClickListener(this);
        tv_title_second.setOnClickListener(this);
        tvmineyuemoney = (TextView) findViewById(R.id.tv_mine_yue_money);
        tvmineyuetuikuan = (TextView) findViewById(R.id.tv_mine_yue_tuikuan);
        tvmineyuetuikuan.setOnClickListener(this);
        myDialog(context);
    }

    @Override
    public void setTitle() {
        tv_title.setText("我的余额");
        tv_title_second.setText("消费记录");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_fanhui:
                this.finish();
                break;
            case R.id.tv_title_second:
                startActivity(new Intent(context, ConsumeRecord.class));
                break;
            case R.id.tv_mine_yue_tuikuan:
                Intent it = new Intent(context, TuiKuanActivity.class);
                // The refund screen gets the displayed text rather than a parsed number, so it
                // sees whatever the last successful load wrote, for example "25".
                it.putExtra("money", tvmineyuemoney.getText().toString());
                startActivity(it);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new map is built on every resume, so coming back from the refund or record screen
        // reloads the balance with the currently stored username and token. Missing preferences
        // are sent as empty strings.
        map = new HashMap<String, String>();
        map.put("channel", "ac");
        map.put("username", SharedPreferencesUtils.getString(context, "username", ""));
        map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
        connectNet(1, handler, Globle.baseUrl + "user/getAmount.shtml", map);
    }

    @Override
    public void initDate() {

    }

    /**
     * A Handler created without a looper binds to the thread that builds the activity, so the view
     * updates below run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (pbDialog != null && pbDialog.isShowing()) {
                pbDialog.hide();
            }

            // what 0 is treated as a network failure. Any other value is read as the request code,
            // with the reply text in obj.
            if (msg.what == 0) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
            } else {
                String resulst = (String) msg.obj;
                // An empty or null reply is dropped without any message to the user.
                if (!TextUtils.isEmpty(resulst)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resulst);
                        String responseCode = jsonObject.optString("responseCode", "");
                        if ("00000".equals(responseCode)) {

                            switch (msg.what) {
                                case 1:
                                    // optInt gives 0 when amount is missing or not numeric, which
                                    // also hides the refund entry. A value such as 12.5 is
                                    // truncated to 12.
                                    int yue = jsonObject.optInt("amount");
                                    tvmineyuemoney.setText(yue + "");
                                    // Below 1 the refund entry is hidden; a later resume that
                                    // loads a larger balance shows it again.
                                    if (yue < 1) {
                                        tvmineyuetuikuan.setVisibility(View.GONE);
                                    } else {
                                        tvmineyuetuikuan.setVisibility(View.VISIBLE);
                                    }
                                    break;
                            }
                        } else if ("10024".equals(responseCode)) {
                            // 10024 means the session expired: isLogin is cleared and login opens,
                            // while this screen stays on the back stack.
                            SharedPreferencesUtils.saveBoolean(context, "isLogin", false);
                            Toast.makeText(context, "登录时间过长，请重新登录", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(context, LoginActivity.class));
                        } else {
                            Toast.makeText(context, jsonObject.optString("responseMsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged, and the balance view keeps its previous
                        // text.
                        e.printStackTrace();
                    }
                }
            }
        }
    };

}
