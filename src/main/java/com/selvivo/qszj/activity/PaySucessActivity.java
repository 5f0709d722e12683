/*
 * Shows the payment-success screen, with no data loaded in initDate; both the back area and the
 * view-orders button close it, and the button also makes sure Globle.isExistDingDanActivity is
 * true.
 */
package com.selvivo.qszj.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvivo.qszj.R;
import com.selvivo.qszj.base.BaseActivity;
import com.selvivo.qszj.utils.Globle;

/**
 * 支付成功界面
 */
public class PaySucessActivity extends BaseActivity {
    private RelativeLayout rl_title_fanhui;
    private TextView tv_title, tv_title_second;
    private Button btn_pay_success_chankandingdan;

    @Override
    public void initView() {
        setContentView(R.layout.activity_pay_success);
        rl_title_fanhui = (RelativeLayout) findViewById(R.id.rl_title_fanhui);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title_second = (TextView) findViewById(R.id.tv_title_second);
        tv_title_second.setVisibility(View.GONE);
        rl_title_fanhui.setOnClickListener(this);
        btn_pay_success_chankandingdan = (Button) findViewById(R.id.btn_pay_success_chankandingdan);
        btn_pay_success_chankandingdan.setOnClickListener(this);
    }

    @Override
    public void setTitle() {
        tv_title.setText("结算");

    }

    @Override
    public void initDate() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_fanhui:
                finish();
                break;
            case R.id.btn_pay_success_chankandingdan:
                // Both branches finish the screen, so the only effect of the check is that the
                // global flag always ends up true after this button is pressed.
                if (Globle.isExistDingDanActivity) {
                    finish();
                } else {
                    Globle.isExistDingDanActivity = true;
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
