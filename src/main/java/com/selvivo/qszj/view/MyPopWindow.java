package com.selvivo.qszj.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvivo.qszj.R;

/**
 * 带标题、提示语和“取消”“确定”两个按钮的确认弹框，按钮只回调 Listener，关不关由调用方决定。
 */
public class MyPopWindow extends PopupWindow {

	public interface Listener {
		void canle();

		void confirm();
	}

	public MyPopWindow(String title, String content, Context context, final Listener listener, int width) {
		super(context);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad / 2);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(pad / 2);
		root.setBackground(bg);

		TextView tvTitle = new TextView(context);
		tvTitle.setText(title);
		tvTitle.setTextSize(18);
		tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
		tvTitle.setTextColor(context.getResources().getColor(R.color.textcolor));
		tvTitle.setGravity(Gravity.CENTER);
		root.addView(tvTitle);

		TextView tvContent = new TextView(context);
		tvContent.setText(content);
		tvContent.setTextSize(16);
		tvContent.setTextColor(context.getResources().getColor(R.color.textdoublecolor));
		tvContent.setGravity(Gravity.CENTER);
		tvContent.setPadding(0, pad, 0, pad);
		root.addView(tvContent);

		LinearLayout buttons = new LinearLayout(context);
		Button canle = new Button(context);
		canle.setText("取消");
		canle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.canle();
			}
		});
		buttons.addView(canle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button confirm = new Button(context);
		confirm.setText("确定");
		confirm.setTextColor(context.getResources().getColor(R.color.orange));
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.confirm();
			}
		});
		buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);

		setContentView(root);
		setWidth(width);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// 透明背景让点弹框外面也能关掉它
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void show(View parent, int gravity) {
		showAtLocation(parent, gravity, 0, 0);
	}
}
