/*
 * Drives the app through its login and main screens and checks the usage records that reach the
 * stub media server's report list. Each of the login screen's two buttons sends a "dolauncher"
 * report of its own. Behaviour records instead collect in the local database and go out together
 * as one "behav" report when the main screen's timer task runs, which the test calls directly
 * rather than waiting on the timer. Records stay in the database when the server refuses a stale
 * session, and closing the main screen both stores its own record and cancels its timer.
 */
package com.brinofen.mwuaah.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;

import com.brinofen.mwuaah.AppTest;
import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.TAuthInfo;
import com.brinofen.mwuaah.homepage.VoiceRecordActivity;
import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.DataHelper;

import stubs.AppStart;
import stubs.Phone;

public class UsageReportTest extends AppTest {

	@Test
	public void loginButtonsReportLaunchesAndTheTimerSendsTheRecordsUntilTheServerRefuses() throws Exception {
		Activity login = AppStart.toLogin();
		login.findViewById(R.id.regImageButton).performClick();
		// The report may arrive after the click returns, so the test polls for up to 30 seconds
		// instead of checking once.
		assertTrue(Phone.waitFor(30000, () -> reports("dolauncher").size() == 1));
		// The dialog the register button opened is cancelled so the next button on the login
		// screen can be clicked.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		login.findViewById(R.id.anyhowImageView).performClick();
		assertTrue(Phone.next(30000) instanceof VoiceRecordActivity);
		assertTrue(Phone.waitFor(30000, () -> reports("dolauncher").size() == 2));
		// Reports keep their arrival order, so the first carries the register button's code and
		// the second the other button's.
		assertTrue(reports("dolauncher").get(0).contains("\"evt\":\"1\""));
		assertTrue(reports("dolauncher").get(1).contains("\"evt\":\"2\""));
		assertEquals(login, Phone.back());

		final MainActivity main = (MainActivity) AppStart.login(login, "xiaoming", "xm123456");
		// The upload is only checked once both the registration flag and the media-server id are
		// in place.
		assertTrue(Phone.waitFor(30000, () -> ConfigHelper.getIsLocalRegiter()
				&& ConfigHelper.getAuthInfo(main).getHdid() != null));
		// the home page's dwell is recorded when another tab covers it
		main.findViewById(R.id.rb_datum).performClick();
		Phone.idle();
		// Running the task by hand sends everything stored so far; a null from rows() afterwards
		// means the stored records were removed.
		main.timerTask.run();
		assertNull(rows(main));
		List<String> sent = reports("behav");
		assertEquals(1, sent.size());
		// Both codes sit in one report, so the pending records went out together; the message
		// argument prints the whole report if the check fails.
		assertTrue(sent.get(0), sent.get(0).contains("\"evt\":\"1001\"") && sent.get(0).contains("\"evt\":\"1211\""));

		// a session the media server no longer knows: it refuses, and the records stay for the next run
		main.findViewById(R.id.rb_homepage).performClick();
		Phone.idle();
		main.findViewById(R.id.rb_datum).performClick();
		Phone.idle();
		TAuthInfo auth = ConfigHelper.getAuthInfo(main);
		auth.setStrBrinofenSessionId("expired");
		ConfigHelper.getDataHelper(main).UpdateAuthInfo(auth);
		main.timerTask.run();
		// Still one "behav" report, so the refused upload added nothing to the server's list.
		assertEquals(1, reports("behav").size());
		assertNotNull(rows(main));

		// the main screen's own dwell is recorded when it closes (a logout); a second login screen is no first login
		shadowOf(main).clickMenuItem(1005);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Phone.next(30000) instanceof LoginActivity);
		// The record left by closing carries the main screen's code and none of the first-login
		// code.
		assertTrue(rows(main).toString().contains("\"evt\":\"1004\"") && !rows(main).toString().contains("\"evt\":\"1001\""));
		// and its report timer ends with it
		Timer timer = ReflectionHelpers.getField(main, "timer");
		// A cancelled java.util.Timer throws IllegalStateException on schedule, which proves the
		// screen cancelled its timer when it closed.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {}
		}, 0));
	}

	private List<String> reports(String kind) {
		List<String> out = new ArrayList<String>();
		// Iterates a copy of the server's list so entries added meanwhile don't disturb the loop;
		// each entry starts with its kind and a space.
		for (String r : new ArrayList<String>(server.media().reports)) {
			if (r.startsWith(kind + " ")) {
				out.add(r);
			}
		}
		return out;
	}

	private static Object rows(Activity a) {
		DataHelper db = ConfigHelper.getDataHelper(a);
		return db.getTUserBeHave(null, "");
	}
}
