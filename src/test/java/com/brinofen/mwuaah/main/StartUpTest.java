/*
 * Checks what the splash does with the media server's launch answer: it reports the device, takes
 * the SMS numbers, and may offer a new version whose OK opens the download address in a browser.
 * offer restarts the app and waits for a new update dialog. The first test walks through OK,
 * cancel, an empty address and no network. The second covers a reply that comes after the splash
 * has moved on, and a phone whose browser is not the stock one. The server fields set at the start
 * of each test shape every later answer.
 */
package com.brinofen.mwuaah.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.brinofen.mwuaah.AppTest;
import com.brinofen.mwuaah.util.ConfigHelper;

import stubs.Phone;

public class StartUpTest extends AppTest {
	/**
	 * The shadow application records started intents, and getNextStartedActivity hands them out
	 * one per call, then null once none are left.
	 */
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	/** Starts the app anew and waits for its update offer. */
	private AlertDialog offer() throws Exception {
		Phone.close();
		// The previous alert is kept by identity, so the wait ends only on a dialog opened by this
		// start.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		((SplashActivity) Phone.launch(SplashActivity.class)).task.cancel(); // it answers within the splash's 3 s
		assertTrue(Phone.waitFor(30000, () -> ShadowAlertDialog.getLatestAlertDialog() != before));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void theSplashReportsTakesTheSmsNumbersAndOffersTheNewVersion() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860012345678901");
		server.media().registerNumber = "10690001";
		server.media().resetPasswordNumber = "10690002";
		server.media().newVersion = "2.0";
		server.media().updateDesc = "语音更清楚";
		server.media().updateUrl = "http://127.0.0.1/mwuaah-2.0.apk";

		// first start: the offer's OK opens its address, then the help pages come
		AlertDialog offer = offer();
		assertEquals("发现新版本2.0，是否更新？", shadowOf(offer).getTitle().toString());
		assertEquals("版本描述：语音更清楚", shadowOf(offer).getMessage().toString());
		// The first report is the word launcher followed by a JSON body holding the OS, the app
		// version and the device id set above.
		JSONObject launcher = new JSONObject(server.media().reports.get(0).substring("launcher ".length()));
		assertEquals("android", launcher.getString("os"));
		assertEquals("1.0", launcher.getString("ver"));
		assertEquals("860012345678901", launcher.getString("devid"));
		assertEquals("10690001", ConfigHelper.SMS_REGISTER_NUMBER);
		assertEquals("10690002", ConfigHelper.SMS_RESET_PASSWORD_NUMBER);
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		// OK leads to both the browser and the help screen, in an order set by timing; the help
		// intent carries no action, so the one that has an action is the browser.
		Intent help = app.getNextStartedActivity(), browser = app.getNextStartedActivity();
		if (help.getAction() != null) { // the splash's 3 s timer went on before the offer came
			Intent t = help;
			help = browser;
			browser = t;
		}
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/mwuaah-2.0.apk", browser.getDataString());
		assertEquals("com.android.browser", browser.getComponent().getPackageName());
		// The help intent is launched by hand, because the shadow only records it.
		assertEquals(HelpActivity.class, Phone.launch(help).getClass());

		// next start: cancel goes on to the login, no browser
		offer().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(LoginActivity.class, Phone.next(30000).getClass());
		// Null means no intent is left over, so no browser was opened.
		assertNull(app.getNextStartedActivity());

		// an empty address: OK goes on as cancel does
		server.media().updateUrl = "";
		offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class, Phone.next(30000).getClass());
		assertNull(app.getNextStartedActivity());

		// no network: no offer, straight on
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Phone.close();
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		Phone.launch(SplashActivity.class);
		assertEquals(LoginActivity.class, Phone.next(30000).getClass());
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anOfferAfterTheSplashLeftIsNotShownOnItAndOkFindsABrowserOtherThanTheStockOne() throws Exception {
		server.media().newVersion = "2.0";
		server.media().updateUrl = "http://127.0.0.1/mwuaah-2.0.apk";
		// the server answers after the splash's 3 s are up (it is held meanwhile): the help pages come, no offer
		final SplashActivity splash;
		// The splash's timer task runs inside the block while the server's monitor is held, so the
		// 3 s end comes before any answer.
		synchronized (server) {
			splash = (SplashActivity) Phone.launch(SplashActivity.class);
			splash.task.run();
			Phone.idle();
		}
		// Once the init thread has ended and the looper is idle, the late answer has been handled,
		// and no alert may exist.
		assertTrue(Phone.waitFor(30000, () -> !splash.initThread.isAlive()));
		Phone.idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(HelpActivity.class, Phone.next(30000).getClass());

		// a phone whose browser is not the stock one: OK opens the address in it
		app.checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = browser.activityInfo.name = "org.example.browser";
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(server.media().updateUrl));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, browser);
		offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class, Phone.next(30000).getClass());
		// filterEquals also compares the component, so the started intent must be the plain view
		// of the address, without the stock browser's component.
		assertTrue(view.filterEquals(app.getNextStartedActivity()));
	}
}
