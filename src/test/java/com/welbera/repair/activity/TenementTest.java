/*
 * Checks that the tenement hub lists six rows with 维修服务 first, and that clicking each row in turn
 * starts the screen that row belongs to.
 */
package com.welbera.repair.activity;

import static com.welbera.TestSupport.*;
import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.TextView;

import com.welbera.ui.AncementActivity;
import com.welbera.ui.CommonNumberActivity;
import com.welbera.ui.FeedBackActivity;
import com.welbera.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TenementTest {

	@Test
	public void theHubsRowsOpenTheirScreens() {
		// Started first so the hub's menu request has something to answer.
		backend();
		TenementActivity hub = Robolectric.setupActivity(TenementActivity.class);
		ListView menu = (ListView) hub.findViewById(R.id.tenement_listview);
		// The menu adapter is set asynchronously, so the wait is for it to exist and to hold
		// exactly six rows.
		waitUntil(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 6);
		assertEquals("维修服务", ((TextView) menu.getAdapter().getView(0, null, menu)
				.findViewById(R.id.tenement_item_title)).getText().toString());
		Class<?>[] screens = { RepairServerActivity.class, FeedBackActivity.class, AncementActivity.class,
				CommonNumberActivity.class, LifePaymentActivity.class, MeasureActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// Position and id are both i and the view is null; each pass reads the newest started
			// intent, so the screens array must follow row order.
			menu.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), started(hub).getComponent().getClassName());
		}
	}
}
