/*
 * Exercises the home timeline from the app's start against the stub server. It covers the first
 * pull of five statuses, older ones loaded at the end of the list, refreshes by pulling, by the
 * menu and by a second tap on the tab, the timer's new-status notice, an offline refresh, and the
 * timer stopping when the app closes. home() looks up the current tab on every call, and rows()
 * returns −1 until an adapter exists, so refreshed can wait for an exact count. A separate test
 * pins PublicMethod.modifyData's "yesterday" label by moving the default time zone.
 */
package com.brinofen.mwuaah.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.Timer;
import java.util.TimeZone;
import java.util.TimerTask;

import com.brinofen.mwuaah.AppTest;
import com.brinofen.mwuaah.R;

import stubs.AppStart;
import stubs.Phone;
import zendetec.Weibo;

/** The home tab from the app's own start, against the stubs/ server. */
public class HomeTimelineTest extends AppTest {
	private Activity main;

	private HomePageActivity home() {
		return (HomePageActivity) ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * −1 stands for "no adapter yet", so a wait for a count cannot be satisfied early by an empty
	 * list.
	 */
	private int rows() {
		return home().getAdapter() == null ? -1 : home().getAdapter().getCount();
	}

	/** A finger drags from the first y through the others and lifts. */
	static void drag(View v, float... ys) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			t += 100;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		}
		t += 100;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
		Phone.idle();
	}

	/**
	 * Scrolls the list up until it has more rows than before: the end of the list loads older ones, and
	 * shows its "loading" footer until they are in.
	 */
	static void scrollToEnd(ListView list, java.util.function.BooleanSupplier done) throws InterruptedException {
		String loading = list.getContext().getString(R.string.loading);
		// At most ten drags. After each one the test waits until the loading footer is gone or the
		// goal is met, so no drag starts while a page is loading.
		for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
			drag(list, 300, 250, 200, 150, 100, 50, 10);
			assertTrue(Phone.waitFor(30000, () -> done.getAsBoolean() || !shows(list, loading)));
		}
	}

	/** Whether the view shows the text. */
	static boolean shows(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return false;
		// A TextView must show exactly this text. A hidden view hides its whole subtree.
		if (v instanceof TextView)
			return text.contentEquals(((TextView) v).getText());
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
			if (shows(((android.view.ViewGroup) v).getChildAt(i), text))
				return true;
		return false;
	}

	private void refreshed(int n) throws InterruptedException {
		assertTrue("rows " + rows() + ", expected " + n, Phone.waitFor(30000, () -> rows() == n));
	}

	@Test
	public void firstLoadOlderRefreshesAndTheNewNotice() throws Exception {
		Weibo laowang = new Weibo();
		long lw = AppStart.signIn(laowang, "laowang", "lw123456");
		for (int i = 1; i <= 30; i++)
			laowang.updateStatus("第" + i + "条");
		Weibo xiaoming = new Weibo();
		AppStart.signIn(xiaoming, "xiaoming", "xm123456");
		xiaoming.createFriendshipByUserid("" + lw);
		main = AppStart.firstStart("xiaoming", "xm123456");

		// first load: a pull on the empty panel fetches the newest five
		AppStart.pull(home().findViewById(R.id.update_date_inner));
		refreshed(5);
		String shown = Phone.describe(main);
		assertTrue(shown, shown.contains("第30条") && shown.contains("第26条") && !shown.contains("第25条"));

		// the end of the list brings the older ones, each once
		ListView list = home().weibo_ListView;
		// The goal is met as soon as there are more than five rows, so this loads one page of
		// older statuses.
		scrollToEnd(list, () -> rows() > 5);
		assertEquals(24, rows());

		// pulling the list down fetches what is new and says how many
		laowang.updateStatus("新的一条");
		laowang.updateStatus("又一条");
		list.setSelection(0);
		Phone.idle();
		// A drag downward from near the top of a list scrolled to position 0 is the pull that
		// refreshes. 24 + 2 new statuses = 26.
		drag(list, 20, 60, 200, 400, 500);
		refreshed(26);
		assertEquals("获取到2条新微博", ((TextView) home().findViewById(R.id.prompt_text)).getText().toString());

		// the menu's refresh, and a second tap on the home tab
		laowang.updateStatus("菜单刷新");
		// Menu item 1000 refreshes: 26 + 1 = 27.
		shadowOf(main).clickMenuItem(1000);
		refreshed(27);
		laowang.updateStatus("点首页");
		main.findViewById(R.id.rb_datum).performClick();
		Phone.idle();
		main.findViewById(R.id.rb_homepage).performClick(); // back to home: the first tap only shows it
		Phone.idle();
		// The first tap only switched back, so no refresh is running and the count stays at 27.
		// The second tap brings it to 28.
		assertFalse(home().isUpdating_top);
		assertEquals(27, rows());
		main.findViewById(R.id.rb_homepage).performClick();
		refreshed(28);

		// the timer finds a new status: the notice shows; tapping it loads it and the notice goes
		laowang.updateStatus("定时");
		// The timer's task is run directly instead of waiting for its period. It only raises the
		// notice, so the rows stay at 28 until the notice is tapped.
		home().timerTask.run();
		assertTrue(Phone.waitFor(30000, () -> ReflectionHelpers.<PopupWindow>getField(main, "new_PopupWindow") != null
				&& ReflectionHelpers.<PopupWindow>getField(main, "new_PopupWindow").isShowing()));
		PopupWindow notice = ReflectionHelpers.getField(main, "new_PopupWindow");
		assertEquals(28, rows());
		notice.getContentView().findViewById(R.id.new_ImageView).performClick();
		refreshed(29);
		assertFalse(notice.isShowing());

		// no network: a refresh says so and keeps the rows
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		laowang.updateStatus("断网");
		shadowOf(main).clickMenuItem(1000);
		assertTrue(Phone.waitFor(30000, () -> "网络错误".equals(ShadowToast.getTextOfLatestToast())));
		// The offline refresh shows its toast and leaves all 29 rows.
		assertEquals(29, rows());

		// leaving the app ends the timer's checks
		HomePageActivity left = home();
		Phone.close();
		// Timer.schedule throws IllegalStateException once the timer is cancelled, so this proves
		// that closing the app cancelled it.
		assertThrows(IllegalStateException.class, () -> ReflectionHelpers.<Timer>getField(left, "timer").schedule(new TimerTask() {
			public void run() {}
		}, 180000));
	}

	/** A status of late Saturday shows as yesterday's early on Sunday (a list's time, PublicMethod.modifyData). */
	@Test
	public void lateSaturdayIsYesterdayOnSunday() {
		long day = 24 * 3600000L, now = System.currentTimeMillis();
		// now / day counts whole UTC days since 1970. (10 − d % 7) % 7 steps to the next day that
		// is 3 mod 7. For example d % 7 = 5 gives +5, and d % 7 = 3 gives +0, so the result is
		// today or a later Sunday.
		long sunday = now / day + (10 - now / day % 7) % 7; // day 3 since 1970 was a Sunday
		// If that Sunday were the first day of its year, Saturday would fall in the year before.
		// The test then moves a week on.
		if (java.time.LocalDate.ofEpochDay(sunday).getDayOfYear() == 1)
			sunday += 7; // not 1 January, so Saturday is in the same year
		TimeZone zone = TimeZone.getDefault();
		// The offset makes local time now equal to that Sunday's midnight plus 30 minutes, so now
		// − 1 h is 23:30 on Saturday. The offset is under two weeks, about 1.2e9 ms, which fits in
		// an int.
		TimeZone.setDefault(new SimpleTimeZone((int) (sunday * day + 1800000 - now), "early Sunday")); // now is 00:30 there
		try {
			assertEquals("昨天  23:30", PublicMethod.modifyData(new Date(now - 3600000)));
		} finally {
			// Restores the default zone so that later tests see the machine's own.
			TimeZone.setDefault(zone);
		}
	}
}
