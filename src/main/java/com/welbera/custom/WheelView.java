/*
 * Draws five rows centred on the current index, with a framed middle row and the label beside it.
 * It sizes itself from the text size and the adapter's widest item. Vertical drags become
 * whole-item steps through setCurrentItem(), which clamps to the adapter and tells the changing
 * listeners. Scrolling listeners hear when a touch starts and when it ends.
 */
package com.welbera.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel: the items of its adapter in a column, the current one in the middle. Dragging up or
 * down by one row height turns it by one item.
 */
public class WheelView extends View {
	/** Rows shown: the current item and two on each side. */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private String label;
	private int textSize = 24;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	/**
	 * Holds the Y of the last touch event, so each move adds only its own distance.
	 */
	private float lastY;
	/** Drag distance not yet turned into whole items. */
	private float scrolled;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to index, kept within the adapter's items, and tells the changing listeners. */
	public void setCurrentItem(int index) {
		// With no adapter or no items the call is ignored and currentItem stays as it was.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		// Setting the same index again notifies no one and causes no redraw.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	/** Text drawn after the current item, e.g. "年". */
	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemHeight() {
		// Each row is twice the text size; measuring, drawing and drag steps all use this height.
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width in characters is the widest item plus the label plus two. The year wheel at
		// textSize 24 gives (4 + 1 + 2) × 24 = 168 px wide and 48 × 5 = 240 px high.
		int chars = (adapter == null ? 2 : adapter.getMaximumLength()) + (label == null ? 0 : label.length()) + 2;
		setMeasuredDimension(resolveSize(chars * textSize, widthMeasureSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		int centerY = getHeight() / 2;
		int x = getWidth() / 2;
		paint.setColor(Color.LTGRAY);
		// The two lines sit half a row above and below the centre, framing the current item.
		canvas.drawLine(0, centerY - itemHeight() / 2, getWidth(), centerY - itemHeight() / 2, paint);
		canvas.drawLine(0, centerY + itemHeight() / 2, getWidth(), centerY + itemHeight() / 2, paint);
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			// Rows before the first item or after the last come back null and stay blank.
			String item = adapter.getItem(currentItem + i);
			if (item != null) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(item, x, centerY + i * itemHeight() + textSize / 3, paint);
			}
		}
		if (label != null) {
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.LEFT);
			// The label starts past the widest item, counting half a text size per character from
			// the centre.
			canvas.drawText(label, x + adapter.getMaximumLength() * textSize / 2, centerY + textSize / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			scrolled = 0;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the drag away.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			// Returning true on down is what makes the view receive the moves that follow.
			return true;
		case MotionEvent.ACTION_MOVE:
			scrolled += lastY - event.getY();
			lastY = event.getY();
			// Truncates toward zero and keeps the rest. With rows of 48, scrolled 110 gives 2
			// steps with 14 left over, and -50 gives -1 step with -2 left.
			int steps = (int) (scrolled / itemHeight());
			if (steps != 0) {
				scrolled -= steps * itemHeight();
				// Steps past either end are clamped away and are not kept in scrolled.
				setCurrentItem(currentItem + steps);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
