/*
 * Covers the login screen against the stub servers: empty and wrong credentials, the
 * password-reset SMS for a phone-number account, and registration by SMS. phoneNumber gives the
 * shadowed telephony service a line number and a ready SIM before the screen starts. lastSms reads
 * the last text the shadowed SmsManager sent, and is null before any. Each SMS is answered by
 * Phone.smsSent with a result code, which chooses between the failure toast and the next dialog.
 * After a successful sign-in, the media server's background registration is checked through the
 * stored auth info.
 */
package com.brinofen.mwuaah.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.brinofen.mwuaah.AppTest;
import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.TAuthInfo;
import com.brinofen.mwuaah.util.ConfigHelper;

import stubs.AppStart;
import stubs.Phone;
import zendetec.Weibo;

public class LoginTest extends AppTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private void phoneNumber(String number) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setLine1Number(number);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
	}

	private ShadowSmsManager.TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void mistakesAreRefusedAPhoneAccountResetsItsPasswordBySmsThenTheMediaServerRegistersIt() throws Exception {
		// Two accounts exist on the server first; the second is named by the number the SIM
		// reports below.
		AppStart.signIn(new Weibo(), "xiaohong", "xh123456");
		AppStart.signIn(new Weibo(), "13900001111", "oldpass");
		phoneNumber("13900001111");
		Activity login = startAfterHelp();

		// Each wrong entry must only raise its alert, dismissed before the next try, and none of
		// them may send an SMS.
		AppStart.typeAndLogin(login, "", "xh123456");
		alert("请输入帐号").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.typeAndLogin(login, "xiaohong", "");
		alert("请输入密码").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.typeAndLogin(login, "xiaohong", "wrong1");
		alert("用户名或密码错误").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertNull(lastSms());

		// a phone-number account whose password is its last six digits: the reset SMS (failed once), then a retry
		AppStart.typeAndLogin(login, "13900001111", "001111");
		assertTrue(Phone.waitFor(30000, () -> lastSms() != null));
		// The progress dialog is held before the failure is reported, since the check is that this
		// same dialog closes.
		ProgressDialog loging = (ProgressDialog) ShadowDialog.getLatestDialog();
		Phone.smsSent(server, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertTrue(Phone.waitFor(30000, () -> "短信发送失败".equals(ShadowToast.getTextOfLatestToast()) && !loging.isShowing()));
		// The failed SMS is kept by reference, so the wait can tell when the retry sends a new
		// one.
		ShadowSmsManager.TextSmsParams failed = lastSms();
		login.findViewById(R.id.loginImageButton).performClick();
		assertTrue(Phone.waitFor(30000, () -> lastSms() != failed));
		// The retry goes to the reset number taken from the splash's settings and carries the
		// password that was typed, 001111.
		assertEquals(ConfigHelper.SMS_RESET_PASSWORD_NUMBER, lastSms().getDestinationAddress());
		assertEquals("001111", lastSms().getText());
		Phone.smsSent(server, Activity.RESULT_OK);
		// A successful send leads to an alert asking to sign in again; its OK brings up
		// MainActivity.
		AlertDialog again = alert("请重新登录");
		assertEquals("登陆超时", shadowOf(again).getTitle().toString());
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(MainActivity.class, Phone.next(30000).getClass());

		// in the background the media server registers the client and takes the hardware report
		assertTrue(Phone.waitFor(30000, () -> ConfigHelper.getAuthInfo(ctx).getHdid() != null));
		TAuthInfo auth = ConfigHelper.getAuthInfo(ctx);
		assertEquals("13900001111", auth.getUserAccount());
		assertNotNull(auth.getStrBrinofenUserId());
		assertNotNull(auth.getStrBrinofenSessionId());
		assertTrue(ConfigHelper.getIsLocalRegiter());
		assertTrue(server.media().reports.toString().contains("hardinfo {\"os\":\"android\""));
		// The user id must also be stored under USERID in the MoWaUser preferences.
		assertEquals(auth.getUserId(), ctx.getSharedPreferences("MoWaUser", 0).getString("USERID", null));
	}

	@Test
	public void anSmsRegistersThePhoneNumberAndSignsItIn() throws Exception {
		phoneNumber("10086"); // fewer than 11 digits: the SMS goes, as with no number known
		Activity login = startAfterHelp();

		// the SMS does not go out: the progress ends with a notice
		login.findViewById(R.id.regImageButton).performClick();
		alert("手机注册").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertEquals(ConfigHelper.SMS_REGISTER_NUMBER, lastSms().getDestinationAddress());
		assertEquals("注册", lastSms().getText());
		Phone.smsSent(server, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals("短信发送失败", ShadowToast.getTextOfLatestToast());
		// The latest dialog is the registering progress, and the failed send must have dismissed
		// it.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在注册…", shadowOf(progress).getMessage().toString());
		assertFalse(progress.isShowing());

		// With +8613812345678 the account shown is its last eleven digits, 13812345678, and the
		// password its last six, 345678.
		phoneNumber("+8613812345678");
		login.findViewById(R.id.regImageButton).performClick();
		alert("手机注册").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		Phone.smsSent(server, Activity.RESULT_OK);
		AlertDialog done = alert("注册成功！帐号：13812345678，密码：345678");
		assertEquals("自动登录", done.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The auto-login button signs in as the new account, and the media server must have logged
		// event 1.
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(MainActivity.class, Phone.next(30000).getClass());
		assertEquals("13812345678", ConfigHelper.getAuthInfo(ctx).getUserAccount());
		assertTrue(server.media().reports.toString().contains("\"evt\":\"1\""));
	}
}
