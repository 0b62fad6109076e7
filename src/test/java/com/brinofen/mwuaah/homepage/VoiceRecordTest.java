/*
 * Drives the voice recorder screen end to end: it opens the recorder from the home tab and checks
 * the refusals (no clip, no SD card, a microphone that returns an error). It then records takes
 * through the shadowed AudioRecord, plays and resets them, sends one, and follows the sent status
 * into the home list and a detail screen, where the clip must play again. The static record helper
 * is the shared path for every take. It clicks the record CheckBox twice and waits on the
 * compression progress dialog, so callers always get a take whose WAV and WB files are already on
 * disk. Every step waits through Phone.waitFor, because recording, compression and network replies
 * finish off the main looper.
 */
package com.brinofen.mwuaah.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.AudioRecord;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.mwuaah.AppTest;
import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.ui.MediaSeekBar;
import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.RecordManager;

import stubs.AppStart;
import stubs.Phone;
import zendetec.Paging;
import zendetec.Status;
import zendetec.Weibo;

public class VoiceRecordTest extends AppTest {
	/**
	 * The seek bar hands out the same RecordManager that the screen's buttons drive, so state
	 * checks made through it see what the clicks did.
	 */
	public static RecordManager manager(Activity rec) {
		return ((MediaSeekBar) rec.findViewById(R.id.seekbar)).getRecordManager();
	}

	/** Records a take of at least ms milliseconds on the recorder screen and waits till its files are written. */
	public static void record(Activity rec, long ms) throws Exception {
		CheckBox record = (CheckBox) rec.findViewById(R.id.btn_record_record);
		record.performClick();
		// The first click must switch the manager to recording at once; the wait after it needs 32
		// × ms bytes, so a 1500 ms take waits for 48000 bytes.
		assertEquals(RecordManager.RECORDING_STATE, manager(rec).state());
		// the microphone gives 16 kHz 16-bit mono: 32 bytes a millisecond
		assertTrue(Phone.waitFor(30000, () -> manager(rec).getfileLength() >= 32 * ms));
		// Dialogs shown before the stop click are skipped, so a progress dialog left from an
		// earlier take cannot end the wait; only one opened by this stop and then dismissed
		// counts.
		int before = ShadowDialog.getShownDialogs().size();
		record.performClick();
		// the "compressing" progress shows until the clip's files are written
		boolean written = Phone.waitFor(30000, () -> ShadowDialog.getShownDialogs().stream().skip(before)
				.anyMatch(d -> d instanceof ProgressDialog && !d.isShowing()));
		// On timeout the message carries the manager state, both file lengths and the dialog list,
		// which tells a take that never stopped from one whose compression never ended.
		assertTrue(manager(rec).state() + " " + new File(manager(rec).getWavFilePath()).length() + " "
				+ new File(manager(rec).getWbFilePath()).length() + " " + ShadowDialog.getShownDialogs(), written);
	}

	@Test
	public void recordPlayResetAndSendAVoiceStatusFromTheHomeTab() throws Exception {
		// Signs in through a first start; the home screen is the activity the group currently
		// hosts, and its right title button opens the recorder.
		Activity main = AppStart.firstStart("xiaoming", "xm123456");
		Activity home = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		home.findViewById(R.id.btn_title_right).performClick();
		Activity rec = Phone.next(30000);
		assertEquals("VoiceRecordActivity", rec.getClass().getSimpleName());

		// sending with no clip
		rec.findViewById(R.id.btn_title_right).performClick();
		// With no take yet, send only toasts and the recorder stays open, which the later steps
		// rely on.
		assertEquals(rec.getString(R.string.record_no_record), ShadowToast.getTextOfLatestToast());
		// the face row's toggle opens the grid of all twenty faces
		View faces = rec.findViewById(R.id.face_voice_view);
		faces.findViewById(12).performClick();
		assertEquals(20, ((GridView) faces.findViewById(123)).getAdapter().getCount());
		// a time reads in minutes and seconds in a half-hour time zone too
		TimeZone zone = TimeZone.getDefault();
		// The default zone is put back before the assertion, so a failure cannot leave Kolkata set
		// for later tests; 65000 ms must read as 01:05 whatever the offset.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		String time = ((MediaSeekBar) rec.findViewById(R.id.seekbar)).formatTime(65000);
		TimeZone.setDefault(zone);
		assertEquals("01:05", time);
		// no SD card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		CheckBox record = (CheckBox) rec.findViewById(R.id.btn_record_record);
		record.performClick();
		assertEquals(rec.getString(R.string.sdcardnotexists), ShadowToast.getTextOfLatestToast());
		// The refused click must also leave the toggle unchecked, or the next click would act as a
		// stop; storage is mounted again before the microphone case.
		assertEquals(false, record.isChecked());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the microphone answers with an error code: the take ends at once and the screen hears of it
		RecordManager mic = manager(rec);
		int[] heard = { -1, -1 }; // the error; the state after a take is asked for while one is compressed
		// The listener stays on the manager for the rest of the test: each time a take enters
		// WORKING_STATE it calls startRecord and stores the state it then finds, which is checked
		// after the first good take.
		mic.setOnStateChangedListener(new RecordManager.OnStateChangedListener() {
			public void onStateChanged(int state) {
				if (state == RecordManager.WORKING_STATE) {
					mic.startRecord();
					heard[1] = mic.state();
				}
			}

			public void onError(int error) {
				heard[0] = error;
			}
		});
		// The static provider is read by reflection before setSource replaces it, so the normal
		// source can be put back afterwards; without that, every later take would read only the
		// error code.
		AtomicReference<ShadowAudioRecord.AudioRecordSourceProvider> source = ReflectionHelpers
				.getStaticField(ShadowAudioRecord.class, "audioRecordSourceProvider");
		ShadowAudioRecord.AudioRecordSourceProvider phoneMic = source.get();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
				return AudioRecord.ERROR_INVALID_OPERATION;
			}
		});
		record.performClick();
		// A negative read count must end the take with INTERNAL_ERROR reported to the listener and
		// the toggle unchecked, leaving the manager idle.
		assertTrue(Phone.waitFor(30000, () -> heard[0] == RecordManager.INTERNAL_ERROR && !record.isChecked()));
		assertEquals(RecordManager.IDLE_STATE, mic.state());
		ShadowAudioRecord.setSourceProvider(phoneMic);
		// The confirmed reset clears whatever the failed take left before the real recordings
		// begin.
		rec.findViewById(R.id.btn_record_reset).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();

		// heard[1] is written while this take is compressed; finding WORKING_STATE there means the
		// startRecord call made during compression was refused.
		record(rec, 1500);
		// no second take starts while the first is compressed
		assertEquals(RecordManager.WORKING_STATE, heard[1]);
		RecordManager m = manager(rec);
		File wav = new File(m.getWavFilePath());
		// The 1500 ms take gave at least 48000 bytes, so the WAV must pass 44 + 32 × 1000 = 32044
		// bytes; a shorter file fails here.
		assertTrue(wav.length() > 44 + 32 * 1000);
		// play back, then reset
		CheckBox play = (CheckBox) rec.findViewById(R.id.btn_record_play);
		play.performClick();
		assertEquals(RecordManager.PLAYING_STATE, m.state());
		// Back while it plays offers the draft box, as the screen was opened from the home tab
		rec.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The draft choice is searched for in the latest dialog's view tree; tapping 取消 there must
		// also stop playback, which the wait checks.
		assertTrue(ComposerTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存草稿") != null);
		ComposerTest.tap("取消");
		assertTrue(Phone.waitFor(30000, () -> m.state() == RecordManager.IDLE_STATE));
		// a file played from elsewhere is not the recorder's to delete
		File elsewhere = File.createTempFile("clip", ".wav");
		// Pointing playback at the temp file makes it the manager's current path; the reset must
		// still delete only the recorded WAV, keep the temp file and enable recording again.
		m.startPlayback(elsewhere.getPath());
		rec.findViewById(R.id.btn_record_reset).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertTrue(!wav.exists() && !m.haveRecordFile() && record.isEnabled());
		assertTrue(elsewhere.exists());

		// The 2000 ms take becomes the clip that is sent; its WB length is kept to compare with
		// what the server serves back.
		record(rec, 2000);
		long wbLength = new File(m.getWbFilePath()).length();
		rec.findViewById(R.id.btn_title_right).performClick();
		// Send ends in an alert whose message is the success text; its OK must finish the
		// recorder.
		assertTrue(Phone.waitFor(30000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "发送成功!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertTrue(rec.isFinishing());
		Phone.back();

		Weibo other = new Weibo();
		AppStart.signIn(other, "xiaoming", "xm123456");
		// A separate client signed in as the same user reads the newest status of the user
		// timeline, so the check goes through the server and not through the app's cache.
		Status posted = other.getUserTimeline(ConfigHelper.LoginUserID, new Paging(1)).get(0);
		String text = posted.getText();
		// The posted text is the first record mark followed by the clip's address; downloading
		// that address must return exactly as many bytes as the WB file had.
		assertTrue(text, text.startsWith(ConfigHelper.RECORD_MARK_START_ONE));
		try (InputStream in = new URL(text.substring(ConfigHelper.RECORD_MARK_START_ONE.length())).openStream()) {
			assertEquals(wbLength, in.readAllBytes().length);
		}
		// A second status joins its own text, the second mark and the same address, and the home
		// list must split that text at the mark.
		other.updateStatus("我把评论抄过来了" + ConfigHelper.RECORD_MARK_START_TWO + text.substring(ConfigHelper.RECORD_MARK_START_ONE.length()));

		// the clip plays from the home list, and from its status's detail screen
		AppStart.pull(home.findViewById(R.id.update_date_inner));
		// The list and the adapter's RecordManager are private fields read by reflection; four
		// rows are expected after the pull, with positions 2 and 1 taken as the voice status and
		// the copied one.
		ListView list = ReflectionHelpers.getField(home, "weibo_ListView");
		assertTrue(Phone.waitFor(30000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 4));
		RecordManager rowPlayer = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(home, "getAdapter"),
				"recordManager");
		View row = list.getAdapter().getView(2, null, list);
		row.findViewById(R.id.record_image).performClick();
		assertTrue(Phone.waitFor(30000, () -> rowPlayer.state() == RecordManager.PLAYING_STATE));
		// Opening the detail must stop the row's playback, so the row player is idle as soon as
		// the new screen is shown.
		list.performItemClick(row, 2, list.getAdapter().getItemId(2));
		Activity detail = Phone.next(30000);
		assertEquals(RecordManager.IDLE_STATE, rowPlayer.state());
		// the detail builds its list again once its comments are in, and then its footer offers "more"
		assertTrue(Phone.waitFor(30000, () -> ((View) ReflectionHelpers.getField(detail, "to_loading_foot")).getParent() != null));
		// Only once the footer is attached are the comment list and its adapter the rebuilt ones;
		// the first row after the headers holds the voice item whose button is clicked.
		ListView comments = ReflectionHelpers.getField(detail, "lvComment");
		RecordManager detailPlayer = ReflectionHelpers.getField(ReflectionHelpers.getField(detail, "comAdapt"), "recordManager");
		comments.getAdapter().getView(comments.getHeaderViewsCount(), null, comments).findViewById(R.id.iv_detail_record)
				.performClick();
		assertTrue(Phone.waitFor(30000, () -> detailPlayer.state() == RecordManager.PLAYING_STATE));

		// the same clip in a status with the voice-comment mark: its row shows the text before the mark, and plays
		Phone.back();
		View copied = list.getAdapter().getView(1, null, list);
		assertEquals("我把评论抄过来了", ((TextView) copied.findViewById(R.id.wb_text)).getText().toString());
		copied.findViewById(R.id.record_image).performClick();
		assertTrue(Phone.waitFor(30000, () -> rowPlayer.state() == RecordManager.PLAYING_STATE));
		// and so does its detail screen
		list.performItemClick(copied, 1, list.getAdapter().getItemId(1));
		ListView shown = ReflectionHelpers.getField(Phone.next(30000), "lvComment");
		// The detail's list fills asynchronously; its first row carries the status content, cut at
		// the mark as in the home row.
		assertTrue(Phone.waitFor(30000, () -> shown.getAdapter() != null && shown.getAdapter().getCount() > 0));
		assertEquals("我把评论抄过来了", ComposerTest.text(shown.getAdapter().getView(0, null, shown), R.id.tv_detail_content));
	}
}
