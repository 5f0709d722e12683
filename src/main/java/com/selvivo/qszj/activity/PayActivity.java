/*
 * Takes one order (total, ids and an optional preset balance come in the launching Intent) and
 * pays it by account balance, weixin, zhifubao or a balance/external split. initDate either takes
 * pAmount as the balance or asks the server for it. The balance toggle and the method icons set
 * isUseYue and zhifuType; the pay button then sends request 1, 5 or 6 through connectNet, or
 * starts the zhifubao SDK. Every reply comes back to the single handler, which switches on
 * msg.what to fill WeChat fields, launch a payment, update the amounts or finish. Success is
 * shared through Globle.paySucess, which onResume checks so that it can jump to PaySucessActivity.
 */
package com.selvivo.qszj.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selvivo.qszj.R;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.utils.Globle;
import com.selvivo.qszj.utils.SharedPreferencesUtils;
import com.selvivo.qszj.utils.ZhiFuBaoZhifu;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import weixin.MD5;
import weixin.Util;

import zhifubao.PayResult;

/**
 * 支付界面
 *
 */
public class PayActivity extends BaseActivity {

    /**
     * money is the order total kept as the Intent string and re-parsed with Float.valueOf for each
     * calculation; from decides whether leaving opens DingDan.
     */
    private String money, orderno, orderId,from;
    /**
     * yue is the balance subtracted from money; it stays null until initDate copies pAmount or
     * reply 3 arrives.
     */
    private Float yue,pAmount;
    private IWXAPI api;
    private LinearLayout ll_pay;
    private RelativeLayout rl_title_fanhui;
    private TextView tv_title, tv_title_second, tvpaymoney, tvpayyue, tvpayrealpaymoney;
    /**
     * amount is the integer form of the balance that is displayed; it is set to 0 when a preset
     * pAmount is used.
     */
    private int amount;
    // 支付方式：微信、银联、支付宝
    private ImageView ivweixin, ivyinlian, ivzhifubao;
    // 账户余额支付
    private ToggleButton tb_pay_selector;
    /**
     * Starts true, so requests carry the balance flag until the toggle is switched off.
     */
    private boolean isUseYue = true;
    // 支付
    private Button btn_pay_zhifu;
    // 支付结果
    private String return_msg;
    private int fuwu_select, fuwu_no_select;
    private StringBuffer sb;

    /**
     * 微信：（以下返回参数为服务器端调用统一接口后，接口返回的prepay_id参数值，商家服务器端需要再次签名，才可以返回给客户端）
     */
    private String appId;// 公众账号ID
    // 微信：商户号
    private String partnerId;
    // 微信：预支付会话标识
    private String prepayId;
    // 微信：随机字符串(商户后台生成)（不长于32位）
    private String nonceStr;
    // 微信：时间戳
    private String timeStamp;
    // 微信：签名加密方式
    private String signType;
    // 微信:JAVA调起支付所需的封装已签名（国际化后重命名为PaySign）字符串
    private String paySign;
    // 微信：扩展字段
    private String packageSign;
    // 微信:code_url
    private String code_url;
    // 微信token、支付宝签名及订单信息
    private String token, zhifubaoSign, orderInfo;

    /**
     * Created on the thread that builds the activity, so every reply is handled on the UI thread;
     * msg.what names the request (1, 2, 3, 5, 6, with 0 for a network failure) or the zhifubao SDK
     * result (4).
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is hidden first for every message, whether it succeeded or
            // failed.
            if (pbDialog != null && pbDialog.isShowing()) {
                pbDialog.hide();
            }
            if (msg.what == 0) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
            } else {
                // For what 4, msg.obj is the raw SDK result string, not a server JSON reply.
                if (msg.what == 4) {// 支付宝同步回调界面
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        startActivity(new Intent(context, PaySucessActivity.class));
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        Globle.paySucess = true;// 全局变量
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
                // The what 4 string also reaches this parsing; if it is not JSON, the caught
                // JSONException ends the handling.
                String resulst = (String) msg.obj;
                if (!TextUtils.isEmpty(resulst)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resulst);
                        String responseCode = jsonObject.optString("responseCode", "");
                        // Only "00000" runs the per-request actions; "10024" forces a new login
                        // and any other code shows the server's responseMsg.
                        if ("00000".equals(responseCode)) {
                            switch (msg.what) {
                                case 1:
                                    // All prepay fields must be copied before sendPayReq, because
                                    // that method builds the PayReq only from these fields.
                                    JSONObject wechatMap = jsonObject.optJSONObject("wechatMap");
                                    appId = wechatMap.optString("appid");
                                    timeStamp = wechatMap.optString("timestamp");
                                    signType = wechatMap.optString("signType");
                                    packageSign = wechatMap.optString("package");
                                    nonceStr = wechatMap.optString("noncestr");
                                    code_url = wechatMap.optString("code_url");
                                    paySign = wechatMap.optString("paySign");
                                    token = wechatMap.optString("token");
                                    partnerId = wechatMap.optString("partnerid");
                                    prepayId = wechatMap.optString("prepayid");
                                    sendPayReq();
                                    break;
                                case 2:
                                    // The signature and orderInfo from returnMap are passed
                                    // unchanged to the SDK, which reports back to this handler as
                                    // what 4.
                                    JSONObject returnMap = jsonObject.optJSONObject("returnMap");
                                    zhifubaoSign = returnMap.optString("sign");
                                    orderInfo = returnMap.optString("orderInfo");
                                    ZhiFuBaoZhifu.pay(zhifubaoSign, orderInfo, context, handler);
                                    break;
                                case 3:
                                    // Balance reply. For example, money "100" and amount "30" give
                                    // payMoney 70, which is above 0: 30 and 70 are shown, the pay
                                    // panel opens and zhifubao becomes the default. With amount
                                    // "120", payMoney is -20, so the whole total is shown as paid
                                    // from the balance and zhifuType becomes "all".
                                    yue = Float.valueOf(jsonObject.optString("amount"));
                                    if (yue.floatValue() == 0) {
                                        tb_pay_selector.setChecked(false);
                                        tb_pay_selector.setEnabled(false);
                                    }
                                    // optInt truncates a fractional balance, so "30.5" is
                                    // displayed as 30 while yue keeps 30.5 for the subtraction.
                                    amount = jsonObject.optInt("amount");
                                    Float payMoney = Float.valueOf(money) - yue;
                                    if (payMoney > 0) {
                                        tvpayyue.setText("" + amount);
                                        tvpayrealpaymoney.setText("" + payMoney);
                                        ll_pay.setVisibility(View.VISIBLE);
                                        zhifuType = "zhifubao";
                                    } else {
                                        tvpayyue.setText(money);
                                        zhifuType = "all";
                                        tvpayrealpaymoney.setText("" + 0);
                                        ll_pay.setVisibility(View.GONE);
                                    }
                                    break;
                                // The server has accepted the balance part, so the rest is paid
                                // externally: weixin goes on to request 1, and zhifubao starts the
                                // SDK directly with orderno and money.
                                case 5:
                                    if ("weixin".equals(zhifuType)) {
                                        getWeixinInfo();
                                    } else if ("zhifubao".equals(zhifuType)) {
                                        ZhiFuBaoZhifu.pay(context, handler, orderno, money);
                                        tb_pay_selector.setEnabled(false);
                                    }
                                    break;
                                // Reply to the all-balance request (6); no SDK is involved, so the
                                // global flag is set here and the screen closes without opening
                                // PaySucessActivity.
                                case 6:
                                    Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                                    Globle.paySucess = true;
                                    finish();
                                    break;
                            }
                        } else if ("10024".equals(responseCode)) {
                            SharedPreferencesUtils.saveBoolean(context, "isLogin", false);
                            Toast.makeText(context, "登录时间过长，请重新登录", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(context, LoginActivity.class));
                        } else {
                            Toast.makeText(context, jsonObject.optString("responseMsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * The values set in this class are "", "weixin", "yinlian", "zhifubao" and "all"; the pay
     * button acts only on weixin, zhifubao and all, so "" or yinlian sends nothing.
     */
    private String zhifuType = "";

    @Override
    public void initView() {
        setContentView(R.layout.activity_pay);
        initialize();
        myDialog(context);
    }

    @Override
    public void setTitle() {
        tv_title.setText("付款");
    }

    /**
     * 初始化控件
     */
    private void initialize() {
        fuwu_select = R.mipmap.fuwu_select;
        fuwu_no_select = R.mipmap.fuwu_no_select;
        // pAmount must be a parsable number string, because Float.valueOf throws on null or on
        // other text.
        orderId = getIntent().getStringExtra("orderId");
        money = getIntent().getStringExtra("money");
        orderno = getIntent().getStringExtra("orderno");
        pAmount=Float.valueOf(getIntent().getStringExtra("pAmount"));
        from=getIntent().getStringExtra("from");
        // 获得控件
        rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title_second = (TextView) findViewById(R.id.tv_title_second);
        rl_title_fanhui.setOnClickListener(this);
        tv_title_second.setVisibility(View.GONE);
        ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
        tvpaymoney = (TextView) findViewById(R.id.tv_pay_money);
        tvpaymoney.setText(money);
        tvpayyue = (TextView) findViewById(R.id.tv_pay_yue);
        tvpayrealpaymoney = (TextView) findViewById(R.id.tv_pay_real_paymoney);
        ivweixin = (ImageView) findViewById(R.id.iv_weixin);
        ivyinlian = (ImageView) findViewById(R.id.iv_yinlian);
        ivzhifubao = (ImageView) findViewById(R.id.iv_zhifubao);
        btn_pay_zhifu = (Button) findViewById(R.id.btn_pay_zhifu);
        btn_pay_zhifu.setOnClickListener(this);

        // 注册监听器
        ivweixin.setOnClickListener(this);
        ivyinlian.setOnClickListener(this);
        ivzhifubao.setOnClickListener(this);

        tb_pay_selector = (ToggleButton) findViewById(R.id.tb_pay_selector);

        // Recomputes the split whenever the toggle changes. Checked repeats the reply-3 arithmetic
        // and, when money is still owed, selects the zhifubao icon. Unchecked shows a balance of 0
        // and the full money as payable, and reselects zhifubao.
        tb_pay_selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    isUseYue = true;
                    Float payMoney = Float.valueOf(money) - yue;
                    if (payMoney > 0) {
                        tvpayyue.setText("" + amount);
                        tvpayrealpaymoney.setText("" + payMoney);
                        ll_pay.setVisibility(View.VISIBLE);
                        zhifuType = "zhifubao";
                        ivweixin.setImageResource(R.mipmap.fuwu_no_select);
                        ivzhifubao.setImageResource(R.mipmap.fuwu_select);
                        ivyinlian.setImageResource(R.mipmap.fuwu_no_select);
                        String resTypeName = getResources().getResourceTypeName(R.id.iv_zhifubao);
                        String resEntryName = getResources().getResourceEntryName(R.id.iv_zhifubao);
                        Context apk = null;
                        try {
                            apk = createPackageContext(getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        apk.getResources().getIdentifier(resEntryName, resTypeName, apk.getPackageName());

                    } else {
                        tvpayyue.setText(money);
                        zhifuType = "all";
                        tvpayrealpaymoney.setText("" + 0);
                        ll_pay.setVisibility(View.GONE);
                    }
                } else {
                    isUseYue = false;
                    tvpayyue.setText("0");
                    tvpayrealpaymoney.setText("" + money);
                    ll_pay.setVisibility(View.VISIBLE);
                    zhifuType = "zhifubao";
                    ivweixin.setImageResource(R.mipmap.fuwu_no_select);
                    ivzhifubao.setImageResource(R.mipmap.fuwu_select);
                    ivyinlian.setImageResource(R.mipmap.fuwu_no_select);
                    String resTypeName = getResources().getResourceTypeName(R.id.iv_zhifubao);
                    String resEntryName = getResources().getResourceEntryName(R.id.iv_zhifubao);
                    Context apk = null;
                    try {
                        apk = createPackageContext(getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    apk.getResources().getIdentifier(resEntryName, resTypeName, apk.getPackageName());
                }
            }
        });
        // 已带入余额时不可切换余额支付
        if (pAmount.floatValue() != 0) {
            tb_pay_selector.setEnabled(false);
        } else {
            tb_pay_selector.setEnabled(true);
        }
    }

    // 加载账户余额并计算实付金额
    @Override
    public void initDate() {
        // Example: money "50" and pAmount 20 show 20 from the balance and 30 to pay by zhifubao;
        // pAmount 60 gives payMoney -10, so zhifuType becomes "all" and the pay panel is hidden.
        if (pAmount.floatValue() != 0) {
            yue = pAmount;
            Float payMoney = Float.valueOf(money) - yue;
            amount=0;
            if (payMoney > 0) {
                tvpayyue.setText("" + pAmount);
                tvpayrealpaymoney.setText("" + payMoney);
                ll_pay.setVisibility(View.VISIBLE);
                zhifuType = "zhifubao";
            } else {
                tvpayyue.setText(money);
                zhifuType = "all";
                tvpayrealpaymoney.setText("" + 0);
                ll_pay.setVisibility(View.GONE);
            }
        } else {
            // Without a preset balance it is fetched from the server; the reply is handled by
            // handler case 3, which sets yue and the displayed amounts.
            map = new HashMap<String, String>();

            map.put("channel", "ac");
            map.put("username", SharedPreferencesUtils.getString(context, "username", ""));
            map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
            connectNet(3, handler, Globle.baseUrl + "user/getAmount.shtml", map);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Icon taps only record zhifuType and swap the selection images; nothing is sent until
            // the pay button is pressed.
            case R.id.iv_weixin:// 微信
                zhifuType = "weixin";
                ivweixin.setImageResource(R.mipmap.fuwu_select);
                ivzhifubao.setImageResource(R.mipmap.fuwu_no_select);
                ivyinlian.setImageResource(R.mipmap.fuwu_no_select);
                break;
            case R.id.iv_yinlian:// 银联
                zhifuType = "yinlian";
                ivweixin.setImageResource(R.mipmap.fuwu_no_select);
                ivzhifubao.setImageResource(R.mipmap.fuwu_no_select);
                ivyinlian.setImageResource(R.mipmap.fuwu_select);

                break;
            case R.id.iv_zhifubao:// 支付宝
                zhifuType = "zhifubao";
                ivweixin.setImageResource(R.mipmap.fuwu_no_select);
                ivzhifubao.setImageResource(R.mipmap.fuwu_select);
                ivyinlian.setImageResource(R.mipmap.fuwu_no_select);

                break;

            // With isUseYue, the weixin and zhifubao branches both first send request 5 with
            // balanceFlag "y"; handler case 5 then picks the external step from zhifuType. Without
            // the balance, weixin goes straight to request 1 and zhifubao starts the SDK.
            case R.id.btn_pay_zhifu:
                // 微信支付方式
                if ("weixin".equals(zhifuType)) {
                    if (isUseYue) {// 账户余额和微信支付
                        map = new HashMap<String, String>();
                        map.put("channel", "ac");
                        map.put("payType", "alipay");// 支付方式
                        map.put("balanceFlag", "y");// 余额使用状态
                        map.put("id", orderId);
                        map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
                        connectNet(5, handler, Globle.baseUrl + "order/carowner/orderPayForApp.shtml",
                                map);
                    } else {
                        // 调取微信接口
                        getWeixinInfo();
                    }
                } else if ("zhifubao".equals(zhifuType)) {
                    if (isUseYue) {// 账户余额和支付宝支付
                        map = new HashMap<String, String>();
                        map.put("channel", "ac");
                        map.put("payType", "alipay");// 支付方式
                        map.put("balanceFlag", "y");// 余额使用状态
                        map.put("id", orderId);
                        map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
                        connectNet(5, handler, Globle.baseUrl + "order/carowner/orderPayForApp.shtml",
                                map);
                    } else {
                        // 支付宝支付
                        tb_pay_selector.setEnabled(false);
                        // The toggle is locked once an external payment starts, as it also is in
                        // case 5 and sendPayReq, so the balance choice cannot change mid-payment.
                        ZhiFuBaoZhifu.pay(context, handler, orderno, money);
                    }
                } else if ("all".equals(zhifuType)) {// 使用余额支付的状态
                    // The whole total is covered by the balance: request 6 carries "all" in both
                    // payType and balanceFlag, and handler case 6 finishes the screen.
                    map = new HashMap<String, String>();
                    map.put("channel", "ac");
                    map.put("payType", "all");// 支付方式
                    map.put("balanceFlag", "all");// 余额使用状态
                    map.put("id", orderId);
                    map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
                    connectNet(6, handler, Globle.baseUrl + "order/carowner/orderPayForApp.shtml", map);
                }
                break;
            case R.id.rl_title_fanhui:
                // When the payment screen was opened from SubmitOrderActivity, the order list
                // (DingDan) is opened before closing.
                if ("SubmitOrderActivity".equals(from)) {
                    startActivity(new Intent(context,DingDan.class));
                }
                finish();
                break;
            default:
                break;
        }
    }

    /** 微信支付 **/
    /**
     * 获得微信access_token、appId、nonceStr、包名、时间戳、signType(默认为MD5),paySign （给微信的签名），
     * partnerid (商户号)、prepay_id、
     **/
    public void getWeixinInfo() {
        // Request 1 asks the server for WeChat prepay data. balanceFlag mirrors isUseYue, so a
        // call coming from case 5 always sends "y", and handler case 1 passes the reply to
        // sendPayReq.
        map = new HashMap<String, String>();
        map.put("channel", "ac");
        map.put("payType", "wechatpay");// 支付方式
        map.put("id", orderId);
        if (isUseYue) {
            map.put("balanceFlag", "y");// 余额使用状态
        } else {
            map.put("balanceFlag", "n");// 余额使用状态
        }

        map.put("token", SharedPreferencesUtils.getString(context, "token", ""));
        connectNet(1, handler, Globle.baseUrl + "order/carowner/orderPayForApp.shtml", map);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is global and is not cleared here, so any later resume while it is still true
        // goes straight to the success screen; this is how a WeChat payment finished outside this
        // activity is picked up.
        if (Globle.paySucess) {
            startActivity(new Intent(this, PaySucessActivity.class));
            finish();
        }
    }

    /**
     * 调起微信支付的方法
     **/
    private void sendPayReq() {
        // The app is registered with the appId from the latest reply before each request.
        // packageValue is fixed to "Sign=WXPay" rather than the server's package field, and sign
        // is the server-computed paySign.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.partnerId = partnerId;
        req.appId = appId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = "Sign=WXPay";
        req.sign = paySign;
        tb_pay_selector.setEnabled(false);
        api.sendReq(req);
    }

    /**
     * 生成签名
     **/
    private String genSign(List<NameValuePair> params) {
        // Joins the pairs as name=value with '&' between them and no trailing '&'; for example
        // [a=1, b=2] gives "a=1&b=2", which is then SHA-1 hashed. params must be non-empty,
        // because the last pair is read after the loop.
        int i = 0;
        for (; i < params.size() - 1; i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append(params.get(i).getName());
        sb.append('=');
        sb.append(params.get(i).getValue());

        String sha1 = Util.sha1(sb.toString());
        return sha1;
    }

    /**
     * 生成时间戳（秒）
     **/
    private long genTimeStamp() {
        // Converts milliseconds to whole seconds by integer division; 1234567 ms becomes 1234.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 生成随机订单号
     **/
    private String genOutTradNo() {
        // The digest input is a random integer from 0 to 9999 as decimal text, so there are at
        // most 10000 distinct results.
        return MD5.getMessageDigest(String.valueOf(new Random().nextInt(10000)).getBytes());
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity, and DingDan is opened afterwards only
        // when the screen came from SubmitOrderActivity.
        super.onBackPressed();
        if ("SubmitOrderActivity".equals(from)) {
            startActivity(new Intent(context,DingDan.class));
        }
        finish();
    }

}
