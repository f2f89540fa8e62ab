/*
 * Helpers that the Robolectric screen tests share: they start the backend, drive views, and run
 * the main looper until asynchronous replies arrive. They can also run steps with HTTP sent to a
 * closed port. Replies come back on worker threads and are posted to the main looper, so every
 * wait here alternates idling that looper with short sleeps. Tests call backend() before any
 * screen sends a request. offline() restores the proxy port from backend() when it ends.
 */
package com.welbera;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.backend.Backend;

import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Shared by the screen tests: the backend stand-in, waiting for replies, reading the screen. */
public final class TestSupport {

	private TestSupport() {
	}

	/** The backend stand-in, with http:// pointed at it. */
	public static Backend backend() {
		// Backend.start throws checked exceptions, so they are wrapped here and callers such as
		// @Before methods need no throws clause.
		try {
			return Backend.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Idle stops with the last row on screen (the list holds a header and a footer besides its rows). */
	public static void stopAtTheBottom(ListView list, int stops) {
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		for (int stop = 0; stop < stops; stop++) {
			// Reports every position from 0 on as visible, so first plus visible equals the total
			// and the listener sees the last item (the footer included) on screen.
			scroll.onScroll(list, 0, list.getCount(), list.getCount());
			// Each pass reports one idle state, so a listener that loads more on idle is triggered
			// once per stop.
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	/** Lets any request still on its way answer. */
	public static void idleAWhile() throws InterruptedException {
		// A fixed 50 rounds of idle plus a 20 ms sleep, about a second, used to show that nothing
		// more arrives rather than to wait for something.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the condition holds (replies arrive from worker threads). */
	public static void waitUntil(Callable<Boolean> condition) {
		// The ten-second deadline counts from the call, not from the last change on screen.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				// Idling first runs replies that are already posted before the condition is read.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				// The deadline is checked after the condition, so a condition that becomes true
				// just at the deadline still passes; fail throws an AssertionError, which the
				// Error branch rethrows unchanged.
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + condition);
				}
				Thread.sleep(20);
			}
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits for a toast with exactly this text. */
	public static void waitForToast(final String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		// Runs what the click posted to the main looper, so a toast or a started activity is
		// visible as soon as this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity that the given one started last, or null. */
	public static Intent started(Activity activity) {
		// Each call takes the next intent from the shadow's queue, so a second call does not
		// return the same one again.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Steps of a test that may throw. */
	public interface Steps {
		void run() throws Exception;
	}

	/**
	 * Runs the steps with the network down (http:// leads to a closed port) and waits until what they
	 * sent has failed: requests answer in the order sent, so once a last one has, all have.
	 */
	public static void offline(Steps steps) throws Exception {
		// The port is switched before the steps run, so every request they send goes to port 1.
		System.setProperty("http.proxyPort", "1");
		try {
			steps.run();
			// A one-element array lets the anonymous callback set a flag that the lambda below
			// reads.
			final boolean[] failed = { false };
			// This probe is sent after the steps; only its failure is recorded, and that failure
			// is the signal the wait relies on.
			new HttpUtils().send(HttpRequest.HttpMethod.GET, "http://www.community-shop.example/", new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> info) {
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					failed[0] = true;
				}
			});
			waitUntil(() -> failed[0]);
		} finally {
			// Restored in finally, so a failing step never leaves later tests offline; it is set
			// to the backend's port, not to the value it had before.
			System.setProperty("http.proxyPort", String.valueOf(backend().port()));
		}
	}
}
