/*
 * Checks guest mode, opened from the login screen's look-around button: the guest reaches the
 * voice recorder with recording enabled, but send opens a two-item sign-in prompt.
 * lookAroundAndSend runs once per branch, since each item closes the recorder. Item 0 returns to
 * the login screen beneath it; item 1 restarts LoginActivity with CLEAR_TOP and shows its SMS
 * registration offer. In neither branch does a user become signed in.
 */
package com.brinofen.mwuaah.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.brinofen.mwuaah.AppTest;
import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.homepage.VoiceRecordActivity;
import com.brinofen.mwuaah.util.ConfigHelper;

import stubs.Phone;

public class GuestTest extends AppTest {
	/** From the login screen, "look around": the voice recorder, whose send asks the guest to sign in. */
	private AlertDialog lookAroundAndSend(Activity login) throws Exception {
		login.findViewById(R.id.anyhowImageView).performClick();
		Activity record = Phone.next(30000);
		assertEquals(VoiceRecordActivity.class, record.getClass());
		assertTrue(ConfigHelper.bShowAny);
		assertTrue(record.findViewById(R.id.btn_record_record).isEnabled());
		record.findViewById(R.id.record_title).findViewById(R.id.btn_title_right).performClick();
		AlertDialog prompt = alert("登录后使用更多功能");
		assertArrayEquals(new CharSequence[] { "微博帐号登录", "快速注册" }, shadowOf(prompt).getItems());
		return prompt;
	}

	@Test
	public void aGuestRecordsButSendingAsksToSignInOrRegister() throws Exception {
		Activity login = startAfterHelp();
		// "sign in": the recorder closes onto the login screen below it
		AlertDialog prompt = lookAroundAndSend(login);
		// The recorder is taken before the item is clicked, because after the click the shown
		// activity is no longer the recorder.
		Activity record = Phone.shown.get();
		shadowOf(prompt).clickOnItem(0);
		Phone.idle();
		assertTrue(record.isFinishing());
		assertNull(ConfigHelper.LoginUserID);

		// "quick register": the login screen comes to the front with the SMS registration offer
		Phone.close();
		shadowOf(lookAroundAndSend(login)).clickOnItem(1);
		Activity again = Phone.next(30000);
		assertEquals(LoginActivity.class, again.getClass());
		assertTrue((again.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		AlertDialog offer = alert("手机注册");
		assertEquals("发送一条短信即可免费注册", shadowOf(offer).getMessage().toString());
		// The wait is on event 4 only; events 2 and 3 are checked once it has arrived, so the
		// order in which the media server receives them does not matter.
		assertTrue(Phone.waitFor(30000, () -> server.media().reports.toString().contains("\"evt\":\"4\"")));
		String reports = server.media().reports.toString();
		assertTrue(reports, reports.contains("\"evt\":\"2\"") && reports.contains("\"evt\":\"3\""));
		assertNull(ConfigHelper.LoginUserID);
	}
}
