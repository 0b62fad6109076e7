/*
 * Checks that LocationMgr reports through its handler with the two message codes it was given: 3
 * when a fix arrives, and 4 when no fix comes or GPS is off. The handler runs on the main looper
 * and records each message's what in msgs, so each step idles the looper before comparing. After a
 * fix, getLocation returns it. A second request with no fix still ends with 4 once the clock has
 * moved on. A manager created while GPS is disabled sends 4 and holds no location.
 */
package com.brinofen.mwuaah.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationMgrTest {
	/**
	 * Records the codes in arrival order. It is shared across the steps, so each assertion lists
	 * every code so far.
	 */
	private final List<Integer> msgs = new ArrayList<Integer>();
	private final Handler h = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message m) {
			msgs.add(m.what);
		}
	};

	@Test
	public void aFixSendsOkAndNoGpsOrNoFixSendsFail() {
		Context ctx = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		LocationMgr mgr = new LocationMgr(ctx, h, 3, 4);
		mgr.setCriteriaGps();
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(39.9);
		loc.setLongitude(116.4);
		shadowOf(lm).simulateLocation(loc);
		// Idling delivers the message that the fix posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(3), msgs);
		assertEquals(116.4, mgr.getLocation().getLongitude(), 0);

		// a second tap with no fix arriving: the spinner still gets its answer
		mgr.setCriteriaGps();
		// Moves the looper clock 31 s forward, so the failure message that is due without a fix is
		// delivered.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
		assertEquals(Arrays.asList(3, 4), msgs);

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		LocationMgr off = new LocationMgr(ctx, h, 3, 4);
		off.setCriteriaGps();
		shadowOf(Looper.getMainLooper()).idle();
		// The third message, 4, comes from the manager created while GPS was disabled.
		assertEquals(Arrays.asList(3, 4, 4), msgs);
		assertNull(off.getLocation());
	}
}
