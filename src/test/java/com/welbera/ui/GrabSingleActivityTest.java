/*
 * Drives the grab screen as a logged-in courier with a fixed location. Tapping the third and
 * fourth tab icons moves the pager and its underline, and a left D-pad key steps back one page.
 * The back control then starts MainActivity on index 1 and finishes the screen.
 */
package com.welbera.ui;

import static com.welbera.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.location.BDLocation;
import com.welbera.entry.UserData;
import com.welbera.util.AppSharePreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The grab centre's four tabs; it opens MainActivity, so it runs with the Shell issue. */
@RunWith(RobolectricTestRunner.class)
public class GrabSingleActivityTest {

	@Test
	public void fourTabsThenBackToTheMainScreensSecondTab() {
		// Called for its effect alone, since the result is discarded; whatever it prepares is in
		// place before the activity is built.
		backend();
		UserData courier = new UserData();
		courier.setUid(2);
		courier.setUsername("13800000002");
		courier.setPassword("e14fcd72fc01736928c70c08a0328de5");
		courier.setKudiyuan(true);
		// Saved before setupActivity so the screen finds a logged-in user when it is created.
		AppSharePreferencesUtil.saveUserInfo(RuntimeEnvironment.getApplication(), courier);
		BDLocation location = new BDLocation();
		location.setLongitude(116.405);
		location.setLatitude(39.916);
		((SystemInfo) RuntimeEnvironment.getApplication()).location = location;

		GrabSingleActivity grab = Robolectric.setupActivity(GrabSingleActivity.class);
		ViewPager pager = (ViewPager) grab.findViewById(R.id.all_single_vPager);
		assertEquals(View.GONE, grab.findViewById(R.id.loaddata).getVisibility());
		// The icons map to zero-based pages, so the third icon gives page 2.
		click(grab, R.id.iv_single_iv3);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.VISIBLE, grab.findViewById(R.id.center_line2).getVisibility());
		assertEquals(View.INVISIBLE, grab.findViewById(R.id.left_line).getVisibility());
		click(grab, R.id.iv_single_iv4);
		assertEquals(3, pager.getCurrentItem());
		assertEquals(View.VISIBLE, grab.findViewById(R.id.right_line).getVisibility());
		// The pager needs focus for the D-pad key to reach it; from page 3 a left step lands on 2.
		pager.requestFocus();
		grab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		grab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(2, pager.getCurrentItem());

		click(grab, R.id.gouback);
		Intent main = started(grab);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The default of 0 means a missing extra fails here rather than passing by accident.
		assertEquals(1, main.getIntExtra("index", 0));
		assertTrue(grab.isFinishing());
	}
}
