/*
 * Plays the fade-in on the splash image, then waits exactly that long before choosing the next
 * screen from a stored flag and closing itself.
 */
package com.welbera.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 启动页: fades in, then opens the guide on the first run and the main tabs afterwards.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.welcome_alpha);
		findViewById(R.id.splash_image).startAnimation(animation);
		// The delay is the animation's own duration, so the switch happens as the fade ends.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The flag defaults to true when first_pref has never stored it, so a fresh
				// install goes to the guide.
				boolean isFirstIn = getSharedPreferences("first_pref", MODE_PRIVATE).getBoolean("isFirstIn", true);
				startActivity(new Intent(SplashActivity.this, isFirstIn ? GuideActivity.class : MainActivity.class));
				// Finishing removes the splash from the back stack, so Back from the next screen
				// does not return here.
				finish();
			}
		}, animation.getDuration());
	}
}
