/*
 * Checks StatusListView's pull-to-refresh and end-of-list callbacks by feeding real touch gestures
 * to a list with a header, a footer and an adapter of plain rows. The bounce listener and a
 * caller's scroll listener count their calls in calls, which each test asserts after every
 * gesture. rows() sets the adapter and drag() sends down, moves and up 200 ms apart, each then
 * running the main looper so posted work finishes before the asserts.
 */
package com.brinofen.mwuaah.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusListViewTest {
	private StatusListView list;
	/**
	 * Indexed as the bounce listener's callbacks in declaration order, then the caller's onScroll.
	 */
	private final int[] calls = new int[5]; // more, less, end of bounce, end of list, caller's onScroll

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new StatusListView(activity);
		list.addHeaderView(new LinearLayout(activity), null, false);
		list.addFooterView(new LinearLayout(activity), null, false);
		list.setOnListBounceListener(new StatusListView.OnListHeaderListener() {
			public void onBounceMoreThanThreshold() { calls[0]++; }
			public void onBounceLessThanThreshold() { calls[1]++; }
			public void onBounceEnd() { calls[2]++; }
			public void onListViewEnd() { calls[3]++; }
		});
		// A caller replacing the scroll listener (DetailBlogActivity, DatumActivity)
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int state) {}
			public void onScroll(AbsListView v, int f, int vis, int total) { calls[4]++; }
		});
		activity.setContentView(list);
	}

	private void rows(int n) {
		String[] items = new String[n];
		for (int i = 0; i < n; i++) items[i] = "row " + i;
		list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, items));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void drag(float from, float... to) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		float y = from;
		for (float next : to) {
			y = next;
			t += 200;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		t += 200;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullPastThresholdRefreshesOnReleaseOnly() {
		rows(30);
		drag(20, 60, 100);               // short pull: no refresh
		assertEquals(0, calls[2]);
		// Crossing the threshold and coming back under it before release fires more once and less
		// once and no refresh.
		drag(20, 60, 400, 100);          // crosses the threshold and back under it
		assertEquals(1, calls[0]);
		assertEquals(1, calls[1]);
		assertEquals(0, calls[2]);
		// Only a release while past the threshold ends the bounce, and the list is left at its
		// first row.
		drag(20, 60, 400);               // released past the threshold
		assertEquals(1, calls[2]);
		assertEquals(0, list.getFirstVisiblePosition());
	}

	@Test
	public void endOfListReportedOncePerArrivalOnUserScroll() {
		// Three rows fit on the screen, so no end of list is reported on layout alone.
		rows(3);                          // a short list's first layout is no scroll
		assertEquals(0, calls[3]);
		rows(60);
		float[] up = new float[40];
		// Forty moves from 390 to 0 in 10 px steps: each drag is an upward swipe of 400 px.
		for (int i = 0; i < up.length; i++) up[i] = 400 - (i + 1) * 10;
		for (int i = 0; i < 30 && calls[3] == 0; i++) drag(400, up);
		assertEquals(1, calls[3]);
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		// A second arrival needs the list to leave the end first; another swipe while already
		// there reports nothing.
		drag(400, up);                   // still at the end: not again
		assertEquals(1, calls[3]);
		assertTrue(calls[4] > 0);        // the caller's scroll listener still hears every scroll
	}
}
