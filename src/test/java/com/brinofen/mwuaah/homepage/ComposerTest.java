/*
 * Drives the composer, its pictures, topics, mentions, faces, the draft box and the feedback
 * screen through the app's own screens after a first-start sign-in. It then checks what the server
 * kept by reading the user's timeline through a separate Weibo client. Each test opens a composer
 * with compose, fills it with type, pick, at or face, and sends it with send. The static helpers
 * find buttons, list rows and text by what they show rather than by id. tap and draft act on
 * ShadowDialog's latest dialog, so each must come right after the click that opened that dialog.
 */
package com.brinofen.mwuaah.homepage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.mwuaah.AppTest;
import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.DraftBlog;
import com.brinofen.mwuaah.util.ConfigHelper;

import stubs.AppStart;
import stubs.Gallery;
import stubs.Phone;
import zendetec.Paging;
import zendetec.Status;
import zendetec.Weibo;

/** Writing from the app's own screens against stubs/: the composer, its pictures, @ users, drafts, feedback. */
public class ComposerTest extends AppTest {
	/**
	 * Set by homeTab. The tests cast it to ActivityGroup to reach whichever tab is current and to
	 * click the tab buttons, so homeTab must run before any step that uses it.
	 */
	Activity main;

	/** Signs in through the app's own screens (first start); returns the home tab. */
	Activity homeTab() throws Exception {
		main = AppStart.firstStart("xiaoming", "xm123456");
		Activity home = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		return home;
	}

	/**
	 * Signs in again with a fresh client, apart from the app's own session, and reads the first
	 * page of the user's timeline. The assertions read it newest first, so index 0 is the last
	 * status that was sent.
	 */
	List<Status> posted() throws Exception {
		Weibo other = new Weibo();
		long id = AppStart.signIn(other, "xiaoming", "xm123456");
		return other.getUserTimeline("" + id, new Paging(1));
	}

	@Test
	public void textStatusWithAndWithoutLocationAndItsChecks() throws Exception {
		Activity home = homeTab();
		Activity blog = compose(home);
		send(blog);
		// An empty box is refused with a toast. The final count of three statuses confirms that
		// neither this refusal nor the one for the overlong text reached the server.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// new String(new char[141]) holds 141 NUL characters, and replace turns each into one
		// visible character. The counter then shows 140 − 141 = −1.
		type(blog, new String(new char[141]).replace('\0', '字'));
		assertEquals("-1", text(blog, R.id.showWordDateTextView));
		send(blog);
		assertEquals("超过140字限制", ShadowToast.getTextOfLatestToast());

		// no network: the failure dialog offers a retry, which sends once the network is back
		type(blog, "今天第一条");
		// The current network info is kept so that it can be restored before the retry.
		ConnectivityManager cm = (ConnectivityManager) blog.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		send(blog);
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络连接失败，请检查网络", shadowOf(offline).getMessage().toString());
		// The network is put back before the dialog's positive button is pressed, so the retry
		// sends the same text and succeeds.
		shadowOf(cm).setActiveNetworkInfo(net);
		offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Phone.waitFor(30000, blog::isFinishing));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		// with the location the phone finds
		blog = compose(home);
		type(blog, "我在这里");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		LocationManager lm = (LocationManager) blog.getSystemService(Context.LOCATION_SERVICE);
		// GPS is disabled first, so the locate button fails and its spinner is hidden. Only then
		// is GPS enabled, and the fix is simulated after the second click.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		blog.findViewById(R.id.imageView6).performClick();
		Phone.idle();
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, blog.findViewById(R.id.progressBar1).getVisibility());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		blog.findViewById(R.id.imageView6).performClick();
		shadowOf(lm).simulateLocation(fix);
		Phone.idle();
		assertEquals("定位成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, blog.findViewById(R.id.locationImageView).getVisibility());
		send(blog);
		assertTrue(Phone.waitFor(30000, blog::isFinishing));

		// the same text again: the server refuses it and the dialog says why
		blog = compose(home);
		type(blog, "我在这里");
		send(blog);
		// Waits for an alert that is neither the earlier offline dialog nor the progress dialog
		// shown while sending, that is, the server's answer.
		assertTrue(Phone.waitFor(30000, () -> ShadowAlertDialog.getLatestAlertDialog() != offline
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		assertEquals("不能重复发布相同内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// On a refusal the composer stays open with its text.
		assertTrue(!blog.isFinishing());

		// feedback from the More tab: the composer opens addressed to the makers, with the version
		Phone.close();
		main.findViewById(R.id.rb_more).performClick();
		Activity more = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		more.findViewById(R.id.btn_suggestion).performClick();
		blog = Phone.next(30000);
		// The expected prefix uses Build.VERSION.RELEASE of the SDK the test runs on, so it
		// changes with the configured SDK.
		String to = "@么哇(1.0,android" + Build.VERSION.RELEASE + ",gprs,cmwap):";
		assertEquals(to, text(blog, R.id.blogEditText));
		((EditText) blog.findViewById(R.id.blogEditText)).append("声音太小");
		send(blog);
		assertTrue(Phone.waitFor(30000, blog::isFinishing));

		List<Status> posted = posted();
		// Three statuses: the retried first one, the located one and the feedback. The duplicate
		// was refused and the two checks sent nothing.
		assertEquals(3, posted.size());
		// remove(0) drops the newest status, the feedback, so get(0) and get(1) are the located
		// status and the first one, in that order.
		assertEquals(to + "声音太小", posted.remove(0).getText());
		assertEquals("我在这里", posted.get(0).getText());
		assertEquals(31.23, posted.get(0).getLatitude(), 1e-6);
		assertEquals(121.47, posted.get(0).getLongitude(), 1e-6);
		assertEquals("今天第一条", posted.get(1).getText());
		// The first status was sent without a location, so its latitude reads 0.
		assertEquals(0, posted.get(1).getLatitude(), 0);
	}

	@Test
	public void pictureFromTheCameraAndTheGalleryReplacedOrDropped() throws Exception {
		Activity home = homeTab();

		// camera, then replaced by the gallery's picture
		Activity blog = compose(home);
		type(blog, "窗外");
		// pick taps the picture view, which opens the source dialog, and then taps the camera
		// entry.
		pick(blog, "拍照");
		// The preview holds a scaled bitmap 80 pixels wide, not the full picture.
		assertEquals(80, ((BitmapDrawable) ((ImageView) blog.findViewById(R.id.cameraImageView)).getDrawable())
				.getBitmap().getWidth());
		blog.findViewById(R.id.cameraImageView).performClick();
		// Tapping the preview again opens its dialog. Choosing again replaces the camera picture
		// with the gallery's, so the first status is sent with the gallery picture only.
		tap("重新选择");
		pick(blog, "从相册选择");
		send(blog);
		assertTrue(Phone.waitFor(30000, blog::isFinishing));

		// camera alone
		blog = compose(home);
		type(blog, "刚拍的");
		pick(blog, "拍照");
		send(blog);
		assertTrue(Phone.waitFor(30000, blog::isFinishing));

		// gallery, then dropped: the text goes alone
		blog = compose(home);
		type(blog, "不要图了");
		pick(blog, "从相册选择");
		blog.findViewById(R.id.cameraImageView).performClick();
		tap("删除图片");
		// Confirms the deletion in the alert that the delete entry opens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the dialog's button answers through the main looper, as a person's next tap comes after it
		Phone.idle();
		send(blog);
		assertTrue(Phone.waitFor(30000, blog::isFinishing));

		// Newest first: the text-only status, then the camera-only one, then the replaced one.
		List<Status> posted = posted();
		assertEquals(3, posted.size());
		assertEquals(null, posted.get(0).getOriginal_pic());
		assertEquals("刚拍的", posted.get(1).getText());
		// fetch downloads the stored original picture from its URL so that it can be compared byte
		// for byte with what the phone supplied.
		assertArrayEquals(Gallery.SHOT, fetch(posted.get(1).getOriginal_pic()));
		assertEquals("窗外", posted.get(2).getText());
		// The first status carries the gallery file's bytes, which shows that the earlier camera
		// picture was dropped, not added.
		assertArrayEquals(Files.readAllBytes(Gallery.picture.toPath()), fetch(posted.get(2).getOriginal_pic()));
	}

	@Test
	public void atUsersTopicsAndFacesFromTheComposerTheCommentAndTheRepostScreens() throws Exception {
		// Two friends, each with one status, so the mention list shows both names and the timeline
		// has a row to open.
		Weibo me = new Weibo();
		AppStart.signIn(me, "xiaoming", "xm123456");
		for (String name : new String[] { "laowang", "xiaohong" }) {
			Weibo friend = new Weibo();
			me.createFriendshipByUserid("" + AppStart.signIn(friend, name, name + "123"));
			friend.updateStatus(name + "的第一条");
		}
		Activity home = homeTab();
		AppStart.pull(home.findViewById(R.id.update_date_inner));
		// The pull refreshes the home list. Waiting for xiaohong's status ensures the rows exist
		// before they are tapped later.
		assertTrue(Phone.waitFor(30000, () -> Phone.describe(home).contains("xiaohong的第一条")));

		Activity blog = compose(home);
		EditText edit = (EditText) blog.findViewById(R.id.blogEditText);
		type(blog, "去");
		// The caret sits after the first character. The assertion below shows that the topic
		// button inserts a pair of # with the caret between them, so the word inserted at the
		// caret lands inside the pair.
		edit.setSelection(1);
		blog.findViewById(R.id.wellImageView).performClick();
		edit.getText().insert(edit.getSelectionStart(), "爬山");
		// Moves the caret to the end so that the mention and the face are appended after the
		// closing #.
		edit.setSelection(edit.length());
		at(blog.findViewById(R.id.atImageView), "xiaohong");
		blog.findViewById(R.id.phizImageView).performClick();
		face((AdapterView<?>) blog.findViewById(R.id.image_test), 0);
		assertEquals("去#爬山#@xiaohong [微笑]", edit.getText().toString());
		send(blog);
		assertTrue(Phone.waitFor(30000, blog::isFinishing));
		assertEquals("去#爬山#@xiaohong [微笑]", posted().get(0).getText());

		// the comment screen, from a status of the timeline
		tapRow(list(home), "laowang的第一条");
		Activity detail = Phone.next(30000);
		detail.findViewById(R.id.btn_comment).performClick();
		Activity comment = Phone.next(30000);
		edit = (EditText) comment.findViewById(R.id.et_comment);
		comment.findViewById(R.id.btn_comment_pound).performClick();
		edit.getText().insert(edit.getSelectionStart(), "天气");
		edit.setSelection(edit.length());
		at(comment.findViewById(R.id.btn_comment_flag_post), "xiaohong");
		comment.findViewById(R.id.btn_comment_face).performClick();
		face((AdapterView<?>) comment.findViewById(R.id.face_comment_board), 2);
		assertEquals("#天气#@xiaohong [哈哈]", edit.getText().toString());
		// Leaves the comment screen without sending, back to the detail screen whose repost button
		// is used next.
		Phone.back();

		// the repost screen
		detail.findViewById(R.id.btn_forward).performClick();
		Activity forward = Phone.next(30000);
		edit = (EditText) forward.findViewById(R.id.et_forward);
		edit.setSelection(edit.length());
		at(forward.findViewById(R.id.btn_forward_flag_post), "laowang");
		forward.findViewById(R.id.btn_forward_face).performClick();
		face((AdapterView<?>) forward.findViewById(R.id.face_board), 1);
		// The repost box started empty, so only the mention and the face are in it.
		assertEquals("@laowang [嘻嘻]", edit.getText().toString());
	}

	@Test
	public void draftsSavedOnLeavingListedByDayEditedSentAndDeleted() throws Exception {
		Activity home = homeTab();
		// one left from last month (the phone's clock is not turned back)
		DraftBlog old = new DraftBlog();
		old.setContent("上个月的草稿");
		old.setDate("202611151030");
		ConfigHelper.getDataHelper(home).saveDraft(old);
		// and one the recorder kept: a clip without text
		DraftBlog voice = new DraftBlog();
		voice.setDate("202611201200");
		voice.setRecord_path_wav(ConfigHelper.RECORD_PATH + "a.wav");
		voice.setRecord_path_wb(ConfigHelper.RECORD_PATH + "a.wb+");
		voice.setRecord_duration("5000");
		ConfigHelper.getDataHelper(home).saveDraft(voice);

		Activity blog = compose(home);
		type(blog, "带位置的草稿");
		// A fix arrives while the composer is open, so the saved draft keeps its coordinates.
		// Sending it later checks them.
		blog.findViewById(R.id.imageView6).performClick();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		shadowOf((LocationManager) blog.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Phone.idle();
		// Leaving a changed composer by the title's left button asks whether to save. The hardware
		// back key below takes the same path.
		blog.findViewById(R.id.btn_title_left).performClick();
		tap("保存草稿");
		assertTrue(blog.isFinishing());
		blog = compose(home);
		type(blog, "带图的草稿");
		pick(blog, "从相册选择");
		blog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tap("保存草稿");
		assertTrue(blog.isFinishing());
		blog = compose(home);
		type(blog, "不要的");
		blog.findViewById(R.id.btn_title_left).performClick();
		// Discarding closes the composer without saving, so this text never appears in the box.
		tap("不保存");
		assertTrue(blog.isFinishing());

		// the box, from the own profile tab: newest first, each day's date over its first draft
		main.findViewById(R.id.rb_datum).performClick();
		View draught = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity()
				.findViewById(R.id.btn_draught);
		// The draft button is driven with a raw down and up pair at the same time base, not with
		// performClick.
		long t = SystemClock.uptimeMillis();
		draught.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		draught.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		Activity box = Phone.next(30000);
		// Today's day in the same format that the rows show, taken from the test machine's clock.
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		// today's two are dated to the minute, so they come in either order
		String shown = rows(box), older = "2026/11/20 |2026/11/15 上个月的草稿|";
		assertTrue(shown, shown.equals(today + " 带位置的草稿|带图的草稿|" + older)
				|| shown.equals(today + " 带图的草稿|带位置的草稿|" + older));
		// The picture draft is at index 0 or 1, depending on which of today's two rows came first.
		// Its row shows the thumbnail view.
		assertEquals(View.VISIBLE, row(box, shown.indexOf("带图") < shown.indexOf("带位置") ? 0 : 1)
				.findViewById(R.id.blog_img).getVisibility());

		// edit the picture one and keep it; edit the located one and send it
		draft(box, "带图的草稿", R.id.menu_draft_01);
		blog = Phone.next(30000);
		assertEquals("带图的草稿", text(blog, R.id.blogEditText));
		assertTrue(((ImageView) blog.findViewById(R.id.cameraImageView)).getDrawable() instanceof BitmapDrawable);
		((EditText) blog.findViewById(R.id.blogEditText)).append("，改过");
		blog.findViewById(R.id.btn_title_left).performClick();
		tap("保存草稿");
		Phone.back();
		draft(box, "带位置的草稿", R.id.menu_draft_01);
		blog = Phone.next(30000);
		assertEquals(View.VISIBLE, blog.findViewById(R.id.locationImageView).getVisibility());
		send(blog);
		assertTrue(Phone.waitFor(30000, blog::isFinishing));
		Phone.back();
		// The sent located draft is gone, and the edited picture draft is listed once, with its
		// new text.
		assertEquals(today + " 带图的草稿，改过|2026/11/20 |2026/11/15 上个月的草稿|", rows(box));
		Status sent = posted().get(0);
		assertEquals("带位置的草稿", sent.getText());
		assertEquals(39.9, sent.getLatitude(), 1e-6);

		// the clip's draft opens with its clip and, unchanged, closes without asking
		draft(box, "2026/11/20", R.id.menu_draft_01);
		blog = Phone.next(30000);
		// The clip draft is left unchanged, so the left button finishes the composer at once with
		// no save dialog.
		blog.findViewById(R.id.btn_title_left).performClick();
		assertTrue(blog.isFinishing());
		Phone.back();

		// delete one, then all
		draft(box, "上个月的草稿", R.id.menu_draft_02);
		assertEquals(today + " 带图的草稿，改过|2026/11/20 |", rows(box));
		draft(box, "带图的草稿", R.id.menu_draft_03);
		assertEquals(0, list(box).getCount());

		// two of one day: when the first, which carries the date, is deleted, the other carries it
		for (String when : new String[] { "202611201200", "202611200900" }) {
			DraftBlog d = new DraftBlog();
			d.setContent("草稿" + when);
			d.setDate(when);
			ConfigHelper.getDataHelper(home).saveDraft(d);
		}
		// The box is closed and reopened so that its list is built again and includes the two
		// drafts just saved.
		Phone.back();
		StatusActionsTest.touch(draught);
		box = Phone.next(30000);
		draft(box, "草稿202611201200", R.id.menu_draft_02);
		assertEquals("2026/11/20 草稿202611200900|", rows(box));
	}

	static void draft(Activity box, String text, int item) {
		// Taps the row, then clicks the item in the menu dialog that the tap opened. Idling lets
		// the box redraw before the caller checks it.
		tapRow(list(box), text);
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
		Phone.idle();
	}

	static View row(Activity box, int i) {
		AdapterView<?> list = list(box);
		// A null convertView makes the adapter build a fresh row, so rows that are not on screen
		// can also be read.
		return list.getAdapter().getView(i, null, list);
	}

	/** Each draft row: the day when it heads its day, and the text */
	static String rows(Activity box) {
		String s = "";
		for (int i = 0; i < list(box).getCount(); i++) {
			View row = row(box, i);
			TextView day = (TextView) row.findViewById(R.id.draft_blog_date);
			s += (day.getVisibility() == View.VISIBLE ? day.getText() + " " : "") + text(row, R.id.blog_text) + "|";
		}
		return s;
	}

	/** Opens the @ list from that button, taps the user, and comes back to the screen. */
	static void at(View button, String user) throws Exception {
		button.performClick();
		Activity search = Phone.next(30000);
		// Waits until the search screen has loaded both friends, so the row being tapped exists.
		// The tap must finish that screen and insert the name.
		assertTrue(Phone.waitFor(30000, () -> Phone.describe(search).contains("laowang")
				&& Phone.describe(search).contains("xiaohong")));
		tapRow(list(search), user);
		assertTrue(search.isFinishing());
		Phone.back();
	}

	static void face(AdapterView<?> board, int i) {
		// The board must already be showing, opened by the screen's face button. The click passes
		// i as both the position and the id.
		assertEquals(View.VISIBLE, board.getVisibility());
		board.performItemClick(board.getAdapter().getView(i, null, board), i, i);
	}

	static AdapterView<?> list(Activity a) {
		// The first visible AdapterView found depth first in the window, so a screen with several
		// lists yields the first one.
		return first(a.getWindow().getDecorView(), AdapterView.class);
	}

	static String texts(View v) {
		// Buttons are TextViews, so their labels are included too. Visibility is not checked, so
		// hidden text counts.
		String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	static <T> T first(View v, Class<T> type) {
		// Walks depth first, parent before children. A hidden match is skipped, but its children
		// are still searched if it is a ViewGroup.
		if (type.isInstance(v) && v.getVisibility() == View.VISIBLE)
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = first(((ViewGroup) v).getChildAt(i), type);
			if (t != null)
				return t;
		}
		return null;
	}

	/** Taps the first row of the list that shows the word. */
	static void tapRow(AdapterView<?> list, String word) {
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			View row = list.getAdapter().getView(p, null, list);
			if (texts(row).contains(word)) {
				list.performItemClick(row, p, list.getAdapter().getItemId(p));
				Phone.idle();
				return;
			}
		}
		throw new AssertionError("no row shows " + word);
	}

	/** Asks the composer for a picture from the camera or the gallery, which the phone answers. */
	static void pick(Activity blog, String word) {
		blog.findViewById(R.id.cameraImageView).performClick();
		tap(word);
	}

	/** Taps the button with that word on the dialog in front. */
	static void tap(String word) {
		Dialog d = ShadowDialog.getLatestDialog();
		Button b = find(d.getWindow().getDecorView(), word);
		// Checks that the dialog is still showing, so a button on a dialog that is already closed
		// fails the test instead of being clicked.
		assertTrue(word, b != null && d.isShowing());
		b.performClick();
		Phone.idle();
	}

	static Button find(View v, String word) {
		// The label must match exactly. The search stops at the first match, depth first.
		if (v instanceof Button && word.equals(((Button) v).getText().toString()))
			return (Button) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = find(((ViewGroup) v).getChildAt(i), word);
			if (b != null)
				return b;
		}
		return null;
	}

	static byte[] fetch(String url) throws Exception {
		// try-with-resources closes the stream even when reading fails.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	Activity compose(Activity home) throws Exception {
		// The home tab's left title button opens the composer. The caller gets the composer from
		// Phone.next.
		home.findViewById(R.id.btn_title_left).performClick();
		return Phone.next(30000);
	}

	static void send(Activity blog) {
		// The right title button sends. Idling runs the posted work, so any toast or dialog that
		// depends only on the main looper is ready when this returns.
		blog.findViewById(R.id.btn_title_right).performClick();
		Phone.idle();
	}

	static void type(Activity a, String s) {
		((EditText) a.findViewById(R.id.blogEditText)).setText(s);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
