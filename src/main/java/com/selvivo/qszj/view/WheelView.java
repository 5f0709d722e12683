package com.selvivo.qszj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.selvivo.qszj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：选中行居中，上下各显示 offset 行。拖动或甩动后停在最近的一行，并回调
 * OnWheelViewListener；setSeletion 只跳到该行，不回调，所以在回调里调用它不会循环。
 */
public class WheelView extends View {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private List<String> items = new ArrayList<>();
	private int offset = 1;
	private int selectedIndex;
	/** 内容滚动位置，停下时等于 selectedIndex * itemHeight */
	private float scrollPos;
	private final int itemHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	private VelocityTracker tracker;
	private float lastY;
	private boolean moved;
	private OnWheelViewListener listener;

	private final Runnable settle = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollPos = scroller.getCurrY();
				invalidate();
				if (!scroller.isFinished()) {
					postDelayed(this, 16);
					return;
				}
			}
			// 停在最近的一行后才回调
			selectedIndex = nearest();
			scrollPos = selectedIndex * itemHeight;
			invalidate();
			if (listener != null && !items.isEmpty()) {
				listener.onSelected(selectedIndex, items.get(selectedIndex));
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStrokeWidth(2);
		scroller = new Scroller(context);
	}

	public void setOffset(int offset) {
		this.offset = offset;
		requestLayout();
	}

	/** 换一组内容，原选中行超出新内容时停在最后一行 */
	public void setItems(List<String> list) {
		items = new ArrayList<>(list);
		setSeletion(selectedIndex);
	}

	/** 选中第 index 项（不含 offset 的空行），越界时取最近的一端 */
	public void setSeletion(int index) {
		removeCallbacks(settle);
		scroller.forceFinished(true);
		selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
		scrollPos = selectedIndex * itemHeight;
		invalidate();
	}

	public String getSeletedItem() {
		return items.isEmpty() ? null : items.get(selectedIndex);
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.listener = listener;
	}

	private int nearest() {
		return nearest(scrollPos);
	}

	/** 离滚动位置 pos 最近的一行 */
	private int nearest(float pos) {
		return Math.max(0, Math.min(Math.round(pos / itemHeight), items.size() - 1));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) paint.measureText("0000") + itemHeight;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), itemHeight * (offset * 2 + 1));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getHeight() / 2f;
		int near = nearest();
		int first = Math.max(0, near - offset - 1), last = Math.min(items.size() - 1, near + offset + 1);
		for (int i = first; i <= last; i++) {
			float y = center + i * itemHeight - scrollPos;
			paint.setColor(getResources().getColor(i == near ? R.color.textcolor : R.color.textthreecolor));
			canvas.drawText(items.get(i), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
		paint.setColor(getResources().getColor(R.color.yellow));
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, paint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (items.isEmpty()) {
			return false;
		}
		if (tracker == null) {
			tracker = VelocityTracker.obtain();
		}
		tracker.addMovement(event);
		int max = (items.size() - 1) * itemHeight;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(settle);
			scroller.forceFinished(true);
			lastY = event.getY();
			moved = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollPos = Math.max(0, Math.min(max, scrollPos + lastY - event.getY()));
			lastY = event.getY();
			moved = true;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracker.computeCurrentVelocity(1000);
			int velocity = (int) tracker.getYVelocity();
			tracker.recycle();
			tracker = null;
			if (!moved) {
				break;
			}
			// 甩动的终点取整到最近的一行，再滑过去
			scroller.fling(0, (int) scrollPos, 0, -velocity, 0, 0, 0, max);
			int target = nearest(scroller.getFinalY()) * itemHeight;
			scroller.forceFinished(true);
			scroller.startScroll(0, (int) scrollPos, 0, target - (int) scrollPos, 300);
			post(settle);
			break;
		}
		return true;
	}
}
