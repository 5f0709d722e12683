/*
 * Order rating screen: three rating bars feed integer star counts, and the submit button posts
 * them, with the order id and saved token, to carowner/addComment.shtml. The reply comes back to
 * the handler. It closes the screen on success and opens LoginActivity when the session has
 * expired. For any other code it shows the server message. The order id comes from the launching
 * Intent extra "id".
 */
package com.selvivo.qszj.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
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

public class XingJiPingJia extends BaseActivity {

    private Button btnpingjiatijiao;
    /**
     * Read from the Intent extra id, so it is null when the caller did not supply it.
     */
    private String orderId;
    /**
     * The three star values stay 0 until their bar is changed, so an untouched bar is submitted as
     * 0.
     */
    private int jishimanyidu;
    private int goodsmanyidu;
    private int sudumanyidu;
    private RatingBar rb1,rb2,rb3;
    private RelativeLayout rl_title_fanhui;
    private TextView tv_title;
    private TextView tv_title_second;

    /**
     * what 0 is treated as a network failure; any other value carries a JSON reply string in
     * msg.obj.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (pbDialog!=null&&pbDialog.isShowing()){pbDialog.hide();}
            if (msg.what==0){Toast.makeText(context,"网络异常",Toast.LENGTH_SHORT).show();}else {
                String resulst = (String) msg.obj;
                // An empty reply is ignored without any message.
                if (!TextUtils.isEmpty(resulst)){
                    try {
                        JSONObject jsonObject = new JSONObject(resulst);
                        String responseCode = jsonObject.optString("responseCode", "");
                        // Only request 1 is handled: a successful comment closes the screen.
                        if ("00000".equals(responseCode)) {
                            switch (msg.what){
                                case 1:
                                    finish();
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
        setContentView(R.layout.activity_pingjia);
        orderId = getIntent().getStringExtra("id");
        rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title_second = (TextView) findViewById(R.id.tv_title_second);
        rl_title_fanhui.setOnClickListener(this);
        tv_title_second.setVisibility(View.GONE);
        rb1 = (RatingBar) findViewById(R.id.rb_1);
        rb2 = (RatingBar) findViewById(R.id.rb_2);
        rb3 = (RatingBar) findViewById(R.id.rb_3);
        btnpingjiatijiao = (Button) findViewById(R.id.btn_pingjia_tijiao);
        btnpingjiatijiao.setOnClickListener(this);
        rb1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The cast drops the fraction, e.g. 3.5 stars becomes 3.
                jishimanyidu = (int) rating;
            }
        });
        rb2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                goodsmanyidu = (int) rating;
            }
        });
        rb3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                sudumanyidu = (int) rating;
            }
        });
        myDialog(context);
    }

    @Override
    public void setTitle() {
        tv_title.setText("订单评价");
    }

    @Override
    public void initDate() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_pingjia_tijiao:
                // Without the saved isLogin flag nothing is sent, and LoginActivity opens instead.
                if (!SharedPreferencesUtils.getBoolean(context, "isLogin", false)) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    map = new HashMap<>();
                    map.put("channel", "ac");
                    map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
                    map.put("orderId", orderId);
                    // Ratings are sent as decimal strings built from the int fields.
                    map.put("techStar", jishimanyidu+"");
                    map.put("goodsStar", goodsmanyidu+"");
                    map.put("speedStar", sudumanyidu+"");
                    map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
                    // Request code 1 is what the handler's case 1 matches.
                    connectNet(1, handler, Globle.baseUrl + "carowner/addComment.shtml", map);
                }
                break;
            case R.id.rl_title_fanhui:
                finish();
                break;
            default:
                break;
        }
    }
}
