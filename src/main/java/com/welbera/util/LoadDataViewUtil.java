/*
 * Builds and drives a loading-state view from loaddatapross_layout: the constructor inflates it at
 * once and caches the progress image, error image, message text and retry button. Callers attach
 * defaultlayout to their own views, then switch between setLoadData and setLoadDataError, which
 * only toggle visibility and text on those cached views.
 */
package com.welbera.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbera.ui.R;

public class LoadDataViewUtil {

	private Context context;
	private TextView textview;
	private Button button;

	private ImageView progressImage;
	private ImageView img_error;
	public View defaultlayout;

	public LoadDataViewUtil(Context context) {
		this.context = context;
		loadDataPross();
	}

	/**
	 * Calling this again inflates a new layout and repoints every field at it, so a copy already
	 * attached elsewhere stops being updated.
	 */
	public View loadDataPross() {

		defaultlayout = LayoutInflater.from(context).inflate(
				R.layout.loaddatapross_layout, null);

		progressImage = (ImageView) defaultlayout.findViewById(R.id.progressBar1);

		// Casts the background, so the progress image must carry an AnimationDrawable; it is set
		// to loop but is stopped here, not started.
		AnimationDrawable animation = (AnimationDrawable) progressImage
				.getBackground();
		animation.setOneShot(false);
		if (animation.isRunning()) {
			animation.stop();
		}
		img_error = (ImageView) defaultlayout.findViewById(R.id.img_error);
		textview = (TextView) defaultlayout.findViewById(R.id.message);
		button = (Button) defaultlayout.findViewById(R.id.referdata);

		return defaultlayout;

	}

	public void setLoadData() {
		progressImage.setVisibility(View.VISIBLE);
		img_error.setVisibility(View.GONE);
		textview.setText(context.getResources().getString(R.string.load_data));
		button.setVisibility(View.GONE);
	}

	public void setLoadDataError(View.OnClickListener listener) {
		progressImage.setVisibility(View.GONE);
		img_error.setVisibility(View.VISIBLE);
		textview.setText(context.getResources().getString(
				R.string.load_data_error));
		// A null listener hides the retry button, leaving only the error image and message.
		if (listener != null) {
			button.setOnClickListener(listener);
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.GONE);
		}
	}

}
