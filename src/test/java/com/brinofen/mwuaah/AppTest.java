/*
 * Base for Robolectric tests that each run the app as a new process would. Before each test it
 * clears the app's static singletons and login flags, resets Phone, and starts a server through
 * StubServer.start. After each test it ends the process and then stops that server. Subclasses
 * reach the main screen through startAfterHelp and signIn, and wait for dialogs with alert.
 */
package com.brinofen.mwuaah;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.brinofen.mwuaah.main.SplashActivity;

import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.DataHelper;
import com.brinofen.mwuaah.util.OAuthConstant;

import stubs.AppStart;
import stubs.Phone;
import stubs.StubServer;

/** A fresh app (as a new process would have it) on a fresh phone, against a fresh stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer server;

	@Before
	public void freshApp() throws Exception {
		// The singletons are cleared by reflection, so nothing built during an earlier test
		// carries into this one; renaming either field breaks this step.
		ReflectionHelpers.setStaticField(DataHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(OAuthConstant.class, "instance", null);
		ConfigHelper.LoginUserID = null;
		ConfigHelper.bShowAny = false;
		ConfigHelper.IsLocalRegSuc = false;
		ConfigHelper.bExitClearMemory = false;
		Phone.reset();
		server = StubServer.start();
	}

	/** The app's start once its help was seen: the splash, then the screen it opens (LoginActivity). */
	protected Activity startAfterHelp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// commit writes the flag synchronously, before the launch, so the splash reads the help as
		// already seen.
		app.getSharedPreferences("MoWaUser", Context.MODE_PRIVATE).edit()
				.putBoolean(app.getString(R.string.is_show_help), false).commit();
		Phone.launch(SplashActivity.class);
		return Phone.next(30000);
	}

	/** Signs in from the app's start through LoginActivity; returns the screen it opens (MainActivity). */
	protected Activity signIn(String account, String password) throws Exception {
		// Each step waits up to 30 seconds for the next activity: first the login screen, then the
		// screen that the login opens.
		AppStart.typeAndLogin(startAfterHelp(), account, password);
		return Phone.next(30000);
	}

	/** Waits for the app to show an alert whose title or message is the text, and returns it. */
	protected static AlertDialog alert(String text) throws Exception {
		// Polls for up to 30 seconds; on a timeout, the failure message names the text that never
		// showed.
		assertTrue("no alert " + text, Phone.waitFor(30000, () -> shows(text)));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static boolean shows(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Only a dialog that is still showing counts; String.valueOf turns a missing title or
		// message into "null", so the equals calls never throw.
		return d != null && d.isShowing() && (text.equals(String.valueOf(shadowOf(d).getTitle()))
				|| text.equals(String.valueOf(shadowOf(d).getMessage())));
	}

	@After
	public void stopServer() {
		Phone.endProcess();
		server.stop();
	}
}
