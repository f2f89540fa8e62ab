package com.welbera.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件: the adapter's item views in a column, the current item in the middle. Dragging up or
 * down by one row turns the wheel by one item; tapping a row makes it current.
 */
public class WheelView extends LinearLayout {
	private int visibleItems = 5;
	private int currentItem;
	private WheelViewAdapter viewAdapter;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private float lastY;
	private boolean dragged;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		adapter.registerDataSetObserver(dataObserver);
		rebuild();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to index, kept within the adapter's items, and tells the changing listeners. */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		rebuild();
	}

	private void rebuild() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		for (int i = currentItem - visibleItems / 2; i <= currentItem + visibleItems / 2; i++) {
			View item = i >= 0 && i < viewAdapter.getItemsCount() ? viewAdapter.getItem(i, null, this)
					: viewAdapter.getEmptyItem(null, this);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float rowHeight = Math.max(1, getHeight() / (float) visibleItems);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int steps = (int) ((lastY - event.getY()) / rowHeight);
			if (steps != 0) {
				dragged = true;
				lastY -= steps * rowHeight;
				setCurrentItem(currentItem + steps);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				setCurrentItem(currentItem + (int) (event.getY() / rowHeight) - visibleItems / 2);
			}
			break;
		}
		return true;
	}
}
