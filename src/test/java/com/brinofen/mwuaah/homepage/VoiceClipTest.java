/*
 * Covers voice clips end to end: recording from the composer, deleting a clip, sending one with
 * typed text, keeping one as a draft and playing it from the drafts list. The second test sets the
 * voice quality in settings and checks that WriteFile.LELVE and the stored choice agree, also
 * after a fresh start. Recording goes through VoiceRecordTest.record and screens are followed with
 * Phone.next and Phone.back, so each step depends on the screen stack the step before left.
 */
package com.brinofen.mwuaah.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brinofen.mwuaah.AppTest;
import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.main.SplashActivity;
import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.RecordManager;
import com.brinofen.mwuaah.util.WriteFile;

import stubs.AppStart;
import stubs.Phone;
import zendetec.Paging;
import zendetec.Weibo;

public class VoiceClipTest extends AppTest {
	@Test
	public void aClipRecordedFromTheComposerGoesOutWithTheTypedText() throws Exception {
		Activity main = AppStart.firstStart("xiaoming", "xm123456");
		Activity home = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		home.findViewById(R.id.btn_title_left).performClick();
		Activity compose = Phone.next(30000);
		// a clip recorded and then deleted, with nothing typed: there is nothing to send
		compose.findViewById(R.id.voiceImageView).performClick();
		VoiceRecordTest.record(Phone.next(30000), 1000);
		// Phone.shown is the recorder screen opened above; its right title button hands the clip
		// back.
		Phone.shown.get().findViewById(R.id.btn_title_right).performClick();
		Phone.back();
		compose.findViewById(R.id.voiceImageView).performClick();
		// With a clip attached, the voice button offers a choice that includes deleting it; after
		// the delete nothing is typed, so the composer has nothing to send.
		ComposerTest.tap("删除录音");
		compose.findViewById(R.id.btn_title_right).performClick();
		assertTrue(Phone.waitFor(30000, () -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast())));
		compose.findViewById(R.id.voiceImageView).performClick();
		Activity rec = Phone.next(30000);
		VoiceRecordTest.record(rec, 1000);
		rec.findViewById(R.id.btn_title_right).performClick();
		// the recorder hands its clip back to the composer
		assertTrue(rec.isFinishing());
		// Finishing the recorder returns to the same composer instance, which now holds the clip.
		assertEquals(compose, Phone.back());
		((EditText) compose.findViewById(R.id.blogEditText)).setText("听听这个");
		compose.findViewById(R.id.btn_title_right).performClick();
		assertTrue(Phone.waitFor(30000, () -> compose.isFinishing()));
		Phone.back();

		Weibo other = new Weibo();
		AppStart.signIn(other, "xiaoming", "xm123456");
		String text = other.getUserTimeline(ConfigHelper.LoginUserID, new Paging(1)).get(0).getText();
		// The posted text is the typed text, then the record mark, then a link to the uploaded
		// clip on the local test server.
		assertTrue(text, text.startsWith("听听这个" + ConfigHelper.RECORD_MARK_START_ONE + "http://127.0.0.1:"));

		// a clip kept as a draft plays from the drafts list
		home.findViewById(R.id.btn_title_right).performClick();
		Activity rec2 = Phone.next(30000);
		VoiceRecordTest.record(rec2, 1000);
		// Leaving the recorder by the left button asks whether to keep the clip; the dialog's
		// button1 keeps it as a draft.
		rec2.findViewById(R.id.btn_title_left).performClick();
		View save = ReflectionHelpers.getField(ShadowAlertDialog.getLatestDialog(), "button1");
		save.performClick();
		assertTrue(rec2.isFinishing());
		Phone.back();
		main.findViewById(R.id.rb_datum).performClick();
		Phone.idle();
		View draftButton = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity().findViewById(R.id.btn_draught);
		// The drafts button is driven by a down and an up 50 ms apart rather than performClick.
		long t = SystemClock.uptimeMillis();
		draftButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		draftButton.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		Activity drafts = Phone.next(30000);
		ListView list = (ListView) drafts.findViewById(R.id.draft_list);
		// Only the draft made here is in the list, so position 0 is that clip.
		assertEquals(1, list.getAdapter().getCount());
		RecordManager player = ReflectionHelpers.getField(drafts, "record");
		list.getAdapter().getView(0, null, list).findViewById(R.id.record_icon).performClick();
		// The drafts screen's own RecordManager plays the clip, so its state is what is polled.
		assertTrue(Phone.waitFor(30000, () -> player.state() == RecordManager.PLAYING_STATE));
	}

	@Test
	public void theChosenVoiceQualityIsKeptForTheRecordingsOfTheNextStart() throws Exception {
		Activity main = AppStart.firstStart("xiaoming", "xm123456");
		main.findViewById(R.id.rb_more).performClick();
		Phone.idle();
		((ActivityGroup) main).getLocalActivityManager().getCurrentActivity().findViewById(R.id.btn_set).performClick();
		Activity set = Phone.next(30000);
		ListView voice = (ListView) set.findViewById(R.id.setListView1);
		voice.performItemClick(voice.getChildAt(0), 0, 0);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 sets both WriteFile.LELVE to VOICELELVE[2] and the stored level to "2", as the
		// next two lines check.
		shadowOf(choose).clickOnItem(2);
		choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertEquals(WriteFile.VOICELELVE[2], WriteFile.LELVE);
		assertEquals("2", ConfigHelper.getAuthInfo(set).getVoiceLevel());

		// the next start, as a new process: the level the recorder uses comes from the stored choice
		Phone.close();
		// Resetting the static level stands for a new process; only the stored choice can bring it
		// back to VOICELELVE[2] on launch.
		WriteFile.LELVE = WriteFile.VOICELELVE[0];
		Phone.launch(SplashActivity.class);
		main = Phone.next(30000);
		assertEquals(WriteFile.VOICELELVE[2], WriteFile.LELVE);

		// OK with no item tapped keeps the stored level
		main.findViewById(R.id.rb_more).performClick();
		Phone.idle();
		((ActivityGroup) main).getLocalActivityManager().getCurrentActivity().findViewById(R.id.btn_set).performClick();
		set = Phone.next(30000);
		voice = (ListView) set.findViewById(R.id.setListView1);
		voice.performItemClick(voice.getChildAt(0), 0, 0);
		// OK with no item tapped leaves the stored "2" as it was.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertEquals("2", ConfigHelper.getAuthInfo(set).getVoiceLevel());
	}
}
