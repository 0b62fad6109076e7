/*
 * Drives the voice square end to end through the app and the stub servers. It covers posting
 * clips, loading and refreshing the list, playback, quick comments with their repost prompt, voice
 * comments, and deleted statuses. postClip records a clip from a screen's record button and sends
 * it, and row builds one list row through the adapter the way the list would. Results are checked
 * both in the UI and, through a second client signed in as the same user, on the server.
 */
package com.brinofen.mwuaah.voiceground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.mwuaah.AppTest;
import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.TVoiceStatus;
import com.brinofen.mwuaah.homepage.DetailBlogActivity;
import com.brinofen.mwuaah.homepage.VoiceRecordTest;
import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.RecordManager;

import stubs.AppStart;
import stubs.Phone;
import zendetec.Paging;
import zendetec.Weibo;

public class VoiceGroundTest extends AppTest {
	/** From the record button of the home tab (or of the given screen): records a take of ms milliseconds and sends it. */
	static void postClip(Activity screen, long ms) throws Exception {
		// On the main screen, which is an ActivityGroup, the home tab is the embedded activity
		// "HOME_PAGE"; any other screen is used as it is.
		Activity home = screen instanceof ActivityGroup
				? ((ActivityGroup) screen).getLocalActivityManager().getActivity("HOME_PAGE") : screen;
		home.findViewById(R.id.btn_title_right).performClick();
		Activity rec = Phone.next(30000);
		VoiceRecordTest.record(rec, ms);
		rec.findViewById(R.id.btn_title_right).performClick();
		// Sending counts as done either when the record screen finishes or when a dialog showing
		// "发送成功!" appears.
		assertTrue(Phone.waitFor(30000, () -> rec.isFinishing() || (ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "发送成功!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		// Going back returns to the screen the clip was posted from.
		Phone.back();
	}

	static View row(ListView list, int i, int id) {
		// A null convert view makes the adapter build a new row, so each call reflects the current
		// data.
		return list.getAdapter().getView(i, null, list).findViewById(id);
	}

	@Test
	public void listPlayQuickCommentAndRepostPrompt() throws Exception {
		Activity main = AppStart.firstStart("xiaoming", "xm123456");
		postClip(main, 1000);
		postClip(main, 1500);
		main.findViewById(R.id.rb_voiceGround).performClick();
		Phone.idle();
		Activity square = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		assertEquals("VoiceGroundActivity", square.getClass().getSimpleName());
		ListView list = ReflectionHelpers.getField(square, "weibo_ListView");
		// the square loads on its own: two rows between the list's header and its "more" footer
		assertTrue(Phone.waitFor(30000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 4));
		// a third clip from the square's own record button; the menu's refresh brings it in, and the list's
		// end asks for older ones (there are none)
		postClip(square, 1000);
		// Menu item 1000 refreshes the square, which brings the third clip in as a fifth item.
		shadowOf(main).clickMenuItem(1000);
		assertTrue(Phone.waitFor(30000, () -> list.getAdapter().getCount() == 5));
		((VoiceGroundActivity) square).onListViewEnd();
		// isUpdating_foot returns to false once the request for older clips ends; the count stays
		// at 5 because there are none.
		assertTrue(Phone.waitFor(30000, () -> !(Boolean) ReflectionHelpers.getField(square, "isUpdating_foot")));
		assertEquals(5, list.getAdapter().getCount());

		// play the newest clip; an incoming call stops it
		RecordManager player = ReflectionHelpers.getField(ReflectionHelpers.getField(square, "adapter"), "recordManager");
		row(list, 2, R.id.groundVoiceImage).performClick();
		// The player watched here is the adapter's RecordManager, the same one the row's tap
		// drives.
		assertTrue(Phone.waitFor(30000, () -> player.state() == RecordManager.PLAYING_STATE));
		TelephonyManager phone = (TelephonyManager) square.getSystemService(Context.TELEPHONY_SERVICE);
		// Setting a ringing call state on the telephony shadow is enough to bring playback back to
		// idle.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		Phone.idle();
		assertEquals(RecordManager.IDLE_STATE, player.state());

		// a quick comment, then the repost prompt: don't ask again, and repost
		row(list, 2, R.id.button1).performClick();
		// The first quick comment both succeeds and opens the repost prompt.
		assertTrue(Phone.waitFor(30000, () -> ShadowAlertDialog.getLatestDialog() instanceof VoiceTipDialog));
		assertEquals(square.getString(R.string.comment_suc), ShadowToast.getTextOfLatestToast());
		Dialog tip = ShadowAlertDialog.getLatestDialog();
		// Ticking the checkbox stops the prompt from showing again, and the transmit button then
		// reposts.
		tip.findViewById(R.id.voicegroundTipAgainCheckBox).performClick();
		tip.findViewById(R.id.voicegroundTransmitButton).performClick();
		assertTrue(Phone.waitFor(30000, () -> square.getString(R.string.voiceground_transmit_suc).equals(ShadowToast.getTextOfLatestToast())));
		// commenting twice
		row(list, 2, R.id.button2).performClick();
		// A second quick comment on the same row is refused with a notice.
		assertTrue(Phone.waitFor(30000, () -> square.getString(R.string.voiceground_alertDialog).equals(ShadowToast.getTextOfLatestToast())));
		// not asked again: the next quick comment goes out with a repost
		row(list, 3, R.id.button3).performClick();
		assertTrue(Phone.waitFor(30000, () -> ShadowToast.getTextOfLatestToast().endsWith(square.getString(R.string.succeed))));
		// The latest dialog is still the old prompt, so no new prompt was opened.
		assertEquals(tip, ShadowAlertDialog.getLatestDialog());

		Weibo other = new Weibo();
		AppStart.signIn(other, "xiaoming", "xm123456");
		// three clips, two reposted with their quick comments
		java.util.List<zendetec.Status> mine = other.getUserTimeline(ConfigHelper.LoginUserID, new Paging(1));
		// Five statuses: three clips and two reposts, newest first, with the newest starting with
		// the third quick comment's text.
		assertEquals(5, mine.size());
		assertTrue(mine.get(0).getText(), mine.get(0).getText().startsWith(square.getString(R.string.voiceground_comment3)));

		// the comment button opens the comment screen on that status
		View commentButton = row(list, 3, R.id.button4);
		// The comment button's tag holds the row's voice status, which supplies the status id.
		String sid = ((com.brinofen.mwuaah.beans.TVoiceStatus) commentButton.getTag()).getSid();
		commentButton.performClick();
		Activity comment = Phone.next(30000);
		assertEquals("CommentActivity", comment.getClass().getSimpleName());
		// a voice comment: hold the say button while speaking, then let go
		View say = comment.findViewById(R.id.iv_say);
		long t = SystemClock.uptimeMillis();
		say.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// held past the long press, it records: a second of sound (32 bytes a millisecond) is said
		assertTrue(Phone.waitFor(30000, () -> ReflectionHelpers.<RecordManager>getField(comment, "record").getfileLength() >= 32 * 1000));
		say.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(Phone.waitFor(30000, () -> comment.getString(R.string.comment_suc).equals(ShadowToast.getTextOfLatestToast())));
		String said = other.getComments(sid, new Paging(1)).get(0).getText();
		// The voice comment's text begins with the second voice mark, followed by the clip's local
		// address.
		assertTrue(said, said.startsWith(ConfigHelper.RECORD_MARK_START_TWO + "http://127.0.0.1:"));

		// the status deleted meanwhile: the next voice comment's clip goes up, the comment is refused, and it says so
		other.destroyStatus(Long.parseLong(sid));
		RecordManager mic = ReflectionHelpers.getField(comment, "record");
		t = SystemClock.uptimeMillis();
		say.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The recorder's state is checked as well, so the wait only ends while a take is running.
		assertTrue(Phone.waitFor(30000, () -> mic.state() == RecordManager.RECORDING_STATE && mic.getfileLength() >= 32 * 1000));
		say.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(Phone.waitFor(30000, () -> comment.getString(R.string.comment_fail).equals(ShadowToast.getTextOfLatestToast())));

		// a clip's status is deleted on its detail screen: its row, bound into another's, keeps its voice and buttons
		// and shows nothing of the other row
		String deleted = ((TVoiceStatus) row(list, 1, R.id.button1).getTag()).getSid();
		Activity detail = Phone.launch(new Intent(square, DetailBlogActivity.class)
				.putExtra(square.getString(R.string.key_userid), Long.parseLong(deleted)));
		detail.findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		// Row 1 is built by reusing row 3's view, the way the list recycles views.
		View gone = list.getAdapter().getView(1, list.getAdapter().getView(3, null, list), list);
		assertEquals(deleted, ((TVoiceStatus) gone.findViewById(R.id.button1).getTag()).getSid());
		// The name is cleared rather than keeping row 3's.
		assertEquals("", ((TextView) gone.findViewById(R.id.groundNameTextView)).getText().toString());

		// the quick comment quotes the clip's title, voice mark and all: the detail shows it before the mark
		Activity commented = Phone.launch(new Intent(square, DetailBlogActivity.class).putExtra(square.getString(R.string.key_userid),
				Long.parseLong(((TVoiceStatus) row(list, 2, R.id.button1).getTag()).getSid())));
		ListView comments = ReflectionHelpers.getField(commented, "lvComment");
		// The loading footer being attached marks that the comments have loaded.
		assertTrue(Phone.waitFor(30000, () -> ((View) ReflectionHelpers.getField(commented, "to_loading_foot")).getParent() != null));
		// The first comment sits one position past the list's headers.
		View first = comments.getAdapter().getView(comments.getHeaderViewsCount() + 1, null, comments);
		// Only the text before the voice mark is shown, after the commenter's name.
		assertEquals("@xiaoming : " + square.getString(R.string.voiceground_comment1),
				((TextView) first.findViewById(R.id.tv_list_item_content)).getText().toString());
	}
}
