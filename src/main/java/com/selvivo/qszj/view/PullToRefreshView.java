package com.selvivo.qszj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvivo.qszj.R;

/**
 * 包住一个列表的竖直布局：列表在顶端时下拉、在底端时上拉，拉过头部(尾部)的高度再松手就进入刷新状态
 * 并回调监听；刷新完由调用方调用 onHeaderRefreshComplete()/onFooterRefreshComplete() 收回。
 * 头部和尾部在代码里建，各占 0 高度(负边距)，靠 scrollTo 露出来。
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2;
	private final int barHeight;
	private final int touchSlop;
	private LinearLayout header, footer;
	private TextView headerText, footerText;
	private ProgressBar headerProgress, footerProgress;
	private View content;
	/** 正在拉的方向 */
	private int pullState = IDLE;
	private boolean headerRefreshing, footerRefreshing;
	private float downY, lastY;
	/** 拉出的距离，下拉为正，上拉为负 */
	private float pull;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		content = getChildAt(0);
		header = newBar();
		headerText = (TextView) header.getChildAt(1);
		headerProgress = (ProgressBar) header.getChildAt(0);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
		lp.topMargin = -barHeight;
		addView(header, 0, lp);
		footer = newBar();
		footerText = (TextView) footer.getChildAt(1);
		footerProgress = (ProgressBar) footer.getChildAt(0);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
		lp.bottomMargin = -barHeight;
		addView(footer, lp);
		resetText();
	}

	private LinearLayout newBar() {
		LinearLayout bar = new LinearLayout(getContext());
		bar.setGravity(Gravity.CENTER);
		ProgressBar progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		bar.addView(progress);
		TextView text = new TextView(getContext());
		text.setTextColor(getResources().getColor(R.color.textdoublecolor));
		text.setPadding(barHeight / 6, 0, 0, 0);
		bar.addView(text);
		return bar;
	}

	private void resetText() {
		headerText.setText("下拉刷新");
		footerText.setText("上拉加载更多");
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 头部贴在上边之外，尾部贴在下边之外，不管列表多高
		header.layout(0, -barHeight, r - l, 0);
		footer.layout(0, b - t, r - l, b - t + barHeight);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			pullState = IDLE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (headerRefreshing || footerRefreshing || Math.abs(dy) < touchSlop) {
				return false;
			}
			if (dy > 0 && headerListener != null && !content.canScrollVertically(-1)) {
				pullState = PULL_DOWN;
			} else if (dy < 0 && footerListener != null && !content.canScrollVertically(1)) {
				pullState = PULL_UP;
			}
			lastY = ev.getY();
			return pullState != IDLE;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pullState == IDLE) {
				return onInterceptTouchEvent(ev);
			}
			// 拉动有阻力：手指移动一半的距离
			pull += (ev.getY() - lastY) / 2;
			lastY = ev.getY();
			pull = pullState == PULL_DOWN ? Math.max(0, pull) : Math.min(0, pull);
			scrollTo(0, (int) -pull);
			if (pullState == PULL_DOWN) {
				headerText.setText(pull >= barHeight ? "松开后刷新" : "下拉刷新");
			} else {
				footerText.setText(-pull >= barHeight ? "松开后加载" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int state = pullState;
			float distance = Math.abs(pull);
			pullState = IDLE;
			pull = 0;
			if (state == PULL_DOWN && distance >= barHeight) {
				headerRefreshing = true;
				scrollTo(0, -barHeight);
				headerText.setText("正在刷新…");
				headerProgress.setVisibility(View.VISIBLE);
				headerListener.onHeaderRefresh(this);
			} else if (state == PULL_UP && distance >= barHeight) {
				footerRefreshing = true;
				scrollTo(0, barHeight);
				footerText.setText("正在加载…");
				footerProgress.setVisibility(View.VISIBLE);
				footerListener.onFooterRefresh(this);
			} else {
				scrollTo(0, 0);
				resetText();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** 收回头部；没在刷新时什么也不做 */
	public void onHeaderRefreshComplete() {
		if (headerRefreshing) {
			headerRefreshing = false;
			headerProgress.setVisibility(View.GONE);
			resetText();
			scrollTo(0, 0);
		}
	}

	/** 请求失败时收回头部和尾部；返回尾部是否在加载，是则调用方退回加一的页码 */
	public boolean onRefreshFailed() {
		boolean footer = footerRefreshing;
		onHeaderRefreshComplete();
		onFooterRefreshComplete();
		return footer;
	}

	/** 收回尾部；没在加载时什么也不做 */
	public void onFooterRefreshComplete() {
		if (footerRefreshing) {
			footerRefreshing = false;
			footerProgress.setVisibility(View.GONE);
			resetText();
			scrollTo(0, 0);
		}
	}
}
