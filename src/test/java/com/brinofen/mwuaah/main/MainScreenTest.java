/*
 * Exercises the main screen's tabs, help, exit and logout paths for a signed-in user. tab clicks a
 * tab button and returns the activity the ActivityGroup then hosts. readHelp clicks through the
 * help pages and returns whatever screen follows. back sends a full key press and idles the
 * looper, so the exit question is showing before the test looks for it. Exit is always cancelled,
 * and the cache clearing its OK would run is called directly.
 */
package com.brinofen.mwuaah.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.mwuaah.AppTest;
import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.more.MoreActivity;
import com.brinofen.mwuaah.more.SetActivity;
import com.brinofen.mwuaah.util.ConfigHelper;

import stubs.Phone;

public class MainScreenTest extends AppTest {
	private static Activity tab(Activity main, int button) {
		main.findViewById(button).performClick();
		return ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
	}

	/** Taps through the help pages, as the start does, until they close; the screen that follows, or null. */
	private static Activity readHelp() throws Exception {
		Activity help = Phone.next(30000);
		assertEquals(HelpActivity.class, help.getClass());
		ViewGroup controls = (ViewGroup) help.findViewById(R.id.AbsoluteLayout_pic);
		// Each round clicks the last visible control of the picture layout, searching from the
		// end; up to ten rounds are allowed before the help must have finished.
		for (int i = 0; i < 10 && !help.isFinishing(); i++)
			for (int c = controls.getChildCount() - 1; c >= 0; c--)
				if (controls.getChildAt(c).getVisibility() == View.VISIBLE) {
					controls.getChildAt(c).performClick();
					break;
				}
		assertTrue(help.isFinishing());
		// nextOrNull waits up to a second, so null means the help closed without starting another
		// screen.
		return Phone.nextOrNull(1000);
	}

	private static void back(Activity a) {
		// A down and an up event make one complete press.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Phone.idle();
	}

	@Test
	public void helpInformationAndExitFromTheMainScreen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity main = signIn("xiaoming", "xm123456");
		// Back on a tab asks before leaving (the tab hands it to MainActivity), and cancel keeps both
		Activity home = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		back(home);
		// Cancel is the negative button; neither the host nor the tab may finish.
		alert("确定要退出吗？").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(main.isFinishing() || home.isFinishing());
		Activity info = tab(main, R.id.rb_information);
		assertEquals("信息", ((TextView) info.findViewById(R.id.title_information).findViewById(R.id.text_title))
				.getText().toString());

		// help from the menu and from the More tab closes at its end
		shadowOf(main).clickMenuItem(1004);
		assertNull(readHelp());
		Activity more = tab(main, R.id.rb_more);
		assertEquals(MoreActivity.class, more.getClass());
		more.findViewById(R.id.btn_help).performClick();
		assertNull(readHelp());

		back(more);
		alert("确定要退出吗？").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(main.isFinishing() || more.isFinishing());

		// More's exit, with the cache kept and, set in the settings, with it cleared
		File image = new File(ConfigHelper.IMAGE_PATH, "a.jpg"), record = new File(ConfigHelper.RECORD_PATH, "a.wav"),
				photo = new File(ConfigHelper.PHOTO_PATH, "a.jpg");
		// One byte in each of the image, record and photo folders gives the clearing something to
		// delete or keep.
		for (File f : new File[] { image, record, photo })
			Files.write(f.toPath(), new byte[] { 1 });
		more.findViewById(R.id.btn_exit).performClick();
		alert("确定要退出吗？").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		more.findViewById(R.id.btn_set).performClick();
		Activity set = Phone.next(30000);
		assertEquals(SetActivity.class, set.getClass());
		ListView clean = (ListView) set.findViewById(R.id.setListView2);
		// The first row of the second settings list turns on clearing at exit; the flag is read
		// back directly.
		clean.getChildAt(0).findViewById(R.id.setCheckBox).performClick();
		assertTrue(ConfigHelper.bExitClearMemory);
		Phone.close();
		more.findViewById(R.id.btn_exit).performClick();
		alert("确定要退出吗？").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Cancelling exit, even with clearing set, must leave the files in place.
		assertTrue(image.exists() && record.exists());
		// what its OK runs before System.exit (not called here: it would end the test JVM)
		SetActivity.OnClearMemory();
		// The clearing removes the image and record caches but keeps the photo folder.
		assertFalse(image.exists() || record.exists());
		assertTrue(photo.exists());

		// More's logout asks, then the login screen comes and the tab closes (with its host, on a phone)
		more.findViewById(R.id.btn_logout).performClick();
		alert("确定要注销吗？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class, Phone.next(30000).getClass());
		assertTrue(more.isFinishing());
		assertNull(ConfigHelper.LoginUserID);
	}

	@Test
	public void logoutGoesToTheLoginAndTheNextStartAsksForIt() throws Exception {
		Activity main = signIn("xiaoming", "xm123456");
		// Waiting for the media registration first makes sure logout clears a flag that is already
		// set, not one a late registration could set afterwards.
		assertTrue(Phone.waitFor(30000, ConfigHelper::getIsLocalRegiter));
		shadowOf(main).clickMenuItem(1005);
		alert("确定要注销吗？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity login = Phone.next(30000);
		assertEquals(LoginActivity.class, login.getClass());
		assertTrue(main.isFinishing());
		assertNull(ConfigHelper.LoginUserID);
		assertFalse(ConfigHelper.getIsLocalRegiter());
		// Logout also removes USERID from the MoWaUser preferences.
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("MoWaUser", 0).getString("USERID", null));

		// Back on the login screen asks before leaving
		back(login);
		alert("确定要退出吗？").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(login.isFinishing());

		// After closing, a fresh start past the help pages must land on the login screen, since no
		// user is kept.
		Phone.close();
		startAfterHelp();
		assertEquals(LoginActivity.class, Phone.shown.get().getClass());
	}
}
