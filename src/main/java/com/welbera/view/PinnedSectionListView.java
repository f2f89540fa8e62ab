package com.welbera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView whose section header rows (the view types the adapter calls pinned) stay drawn at the
 * top while their section scrolls under them. Listeners hear the adapter position of the top row
 * on every scroll.
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	public interface TopChangeListener {
		void statusEvent(int topIndex);
	}

	private final List<TopChangeListener> topChangeListeners = new ArrayList<TopChangeListener>();
	private View pinnedView;
	private int pinnedPosition = -1;

	public PinnedSectionListView(Context context) {
		super(context);
		init();
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount == 0) {
					return;
				}
				for (TopChangeListener listener : topChangeListeners) {
					listener.statusEvent(firstVisibleItem);
				}
			}
		});
	}

	public void addTopChangeListener(TopChangeListener listener) {
		topChangeListeners.add(listener);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		pinnedView = null;
		pinnedPosition = -1;
		super.setAdapter(adapter);
	}

	/** Draws the header of the top row's section over the top of the list. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ListAdapter adapter = getAdapter();
		if (!(adapter instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
			return;
		}
		PinnedSectionListAdapter pinned = (PinnedSectionListAdapter) adapter;
		int section = getFirstVisiblePosition();
		while (section >= 0 && !pinned.isItemViewTypePinned(pinned.getItemViewType(section))) {
			section--;
		}
		if (section < 0) {
			return;
		}
		if (section != pinnedPosition || pinnedView == null) {
			pinnedView = pinned.getView(section, null, this);
			pinnedView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			pinnedView.layout(0, 0, getWidth(), pinnedView.getMeasuredHeight());
			pinnedPosition = section;
		}
		// The next section's header pushes this one up as it reaches the top.
		int offset = 0;
		View second = getChildAt(1);
		int next = getFirstVisiblePosition() + 1;
		if (second != null && next < pinned.getCount() && pinned.isItemViewTypePinned(pinned.getItemViewType(next))) {
			offset = Math.min(0, second.getTop() - pinnedView.getHeight());
		}
		canvas.save();
		canvas.translate(0, offset);
		pinnedView.draw(canvas);
		canvas.restore();
	}
}
