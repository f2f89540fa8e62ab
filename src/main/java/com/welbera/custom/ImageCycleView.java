/*
 * Puts a ViewPager under a translucent caption strip along the bottom. setImageResources()
 * installs an adapter that makes one ImageView per url and leaves loading and clicks to the
 * listener. The caption follows the selected page through the names list. startImageCycle() and
 * stopImageCycle() control a runnable on the main looper that advances one page every CYCLE_DELAY
 * ms.
 */
package com.welbera.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Ad carousel: one page per image, its name below, turning every few seconds while cycling.
 */
public class ImageCycleView extends FrameLayout {

	public interface ImageCycleViewListener {
		void displayImage(String imageURL, ImageView imageView);

		void onImageClick(int position, View imageView);
	}

	private static final long CYCLE_DELAY = 3000;
	private final ViewPager pager;
	private final TextView nameView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * This list is replaced by a copy in setImageResources(). The caption at index i belongs to
	 * the page at index i.
	 */
	private ArrayList<String> names = new ArrayList<String>();
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			// With no adapter yet, or with one page, the pager is left alone, but the runnable
			// keeps scheduling itself until stopImageCycle().
			int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
			if (count > 1) {
				// Wraps from the last page to the first: with 3 pages, page 2 moves to (2 + 1) % 3
				// = 0.
				pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
			}
			handler.postDelayed(this, CYCLE_DELAY);
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		nameView = new TextView(context);
		nameView.setBackgroundColor(0x88000000);
		nameView.setTextColor(0xFFFFFFFF);
		nameView.setPadding(12, 4, 12, 4);
		addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				nameView.setText(names.get(position));
			}
		});
	}

	public void setImageResources(final ArrayList<String> urls, ArrayList<String> names,
			final ImageCycleViewListener listener) {
		// Copied so that later changes to the caller's list do not shift the captions.
		this.names = new ArrayList<String>(names);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onImageClick(position, v);
					}
				});
				listener.displayImage(urls.get(position), imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// onPageSelected does not fire for the initial page, so the first caption is set here.
		nameView.setText(this.names.isEmpty() ? "" : this.names.get(0));
	}

	public void startImageCycle() {
		// Clearing first keeps only one pending post, so repeated starts do not speed up the
		// cycle.
		stopImageCycle();
		handler.postDelayed(next, CYCLE_DELAY);
	}

	public void stopImageCycle() {
		handler.removeCallbacks(next);
	}
}
