/*
 * Drives the app's status screens through simulated taps and checks the results against a second
 * client's view of the same server. Two accounts are signed in before each test, one following the
 * other, so the follower's home list has statuses to open. Each test signs the follower in through
 * the app with detail(), which also stores the main ActivityGroup in main; open() and tab() then
 * find screens through it. The helpers at the end locate lists, read the texts of views, send
 * screens and fake touches; the tests rely on them rather than on fixed view positions.
 */
package com.brinofen.mwuaah.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.brinofen.mwuaah.AppTest;
import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.util.ConfigHelper;

import stubs.AppStart;
import stubs.Phone;
import zendetec.Comment;
import zendetec.Paging;
import zendetec.Status;
import zendetec.Weibo;

/** Comment, reply, repost, favourite and delete from the detail screen (reached from the home timeline) and the own profile. */
public class StatusActionsTest extends AppTest {
	/**
	 * Clients that act on the server directly, outside the app: they create statuses and comments
	 * and read back what the app sent.
	 */
	Weibo laowang = new Weibo(), xiaoming = new Weibo();
	/**
	 * Set by detail(); open(), tab() and the radio-button steps need detail() to have run first.
	 */
	Activity main;

	/** Another phone: laowang, whom xiaoming follows. */
	@Before
	public void otherPhone() throws Exception {
		// The follow on the next lines makes laowang's statuses reach xiaoming's home list, which
		// every detail() call below depends on.
		long laowangId = AppStart.signIn(laowang, "laowang", "lw123456");
		AppStart.signIn(xiaoming, "xiaoming", "xm123456");
		xiaoming.createFriendshipByUserid("" + laowangId);
	}

	@Test
	public void commentAndReplyFromTheDetailScreenAndTheCommentBox() throws Exception {
		Status post = laowang.updateStatus("今天天气不错");
		Comment sofa = laowang.updateComment("沙发", "" + post.getId(), null);
		Status mine = xiaoming.updateStatus("我的第一条");
		Comment good = laowang.updateComment("写得好", "" + mine.getId(), null);
		Activity detail = detail(post);

		// The comment screen refuses two inputs before it sends: an empty text, then a text one
		// character over the limit.
		detail.findViewById(R.id.btn_comment).performClick();
		Activity comment = Phone.next(30000);
		EditText text = comment.findViewById(R.id.et_comment);
		comment.findViewById(R.id.btn_comment_reply).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// An array of 141 '\0' chars replaced char by char gives a 141-character string, one past
		// the 140 named in the toast.
		text.setText(new String(new char[141]).replace('\0', '好'));
		comment.findViewById(R.id.btn_comment_reply).performClick();
		assertEquals("超过140字限制", ShadowToast.getTextOfLatestToast());
		text.setText("好天气");
		send(comment, R.id.btn_comment_reply);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

		// a comment row of the detail screen: a reply to that comment
		AdapterView<?> rows = list(detail);
		// Position 0 of the detail list is the status itself, so position 1 is the first comment
		// row; the replyTo assertion shows that row is the sofa comment.
		rows.performItemClick(null, 1, rows.getItemIdAtPosition(1));
		comment = Phone.next(30000);
		((EditText) comment.findViewById(R.id.et_comment)).setText("回复沙发");
		send(comment, R.id.btn_comment_reply);
		assertEquals(sofa.getId(), replyTo(post, "回复沙发"));
		// -1 means the comment carries no reply_comment object, so the first comment sent above
		// was a plain comment on the status.
		assertEquals(-1, replyTo(post, "好天气"));

		// the comments-to-me box of the own profile: reply to laowang's comment
		((RadioButton) main.findViewById(R.id.rb_datum)).setChecked(true);
		Phone.idle();
		Activity datum = tab();
		// The box button is driven by raw touch events rather than performClick.
		touch(datum.findViewById(R.id.btn_comment));
		Activity box = Phone.next(30000);
		// More than one row: the list has more than just the row at position 0, so the row clicked
		// next exists.
		assertTrue(Phone.waitFor(30000, () -> count(box) > 1));
		rows = list(box);
		rows.performItemClick(null, 1, rows.getItemIdAtPosition(1));
		// A tap on a box row opens a choice dialog instead of the comment screen; item 0 leads to
		// the comment screen.
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choice).clickOnItem(0);
		comment = Phone.next(30000);
		((EditText) comment.findViewById(R.id.et_comment)).setText("谢谢");
		send(comment, R.id.btn_comment_reply);
		assertEquals(good.getId(), replyTo(mine, "谢谢"));

		// laowang is followed already: the detail's button unfollows him
		detail.findViewById(R.id.btn_attention).performClick();
		// The same button unfollows because otherPhone() made xiaoming follow laowang.
		assertTrue(Phone.waitFor(30000, () -> "已取消关注laowang了!".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void repostWithCommentsQuickRepostAndTheOriginalGone() throws Exception {
		Status first = laowang.updateStatus("原创一条");
		Weibo xiaohong = new Weibo();
		long xiaohongId = AppStart.signIn(xiaohong, "xiaohong", "xh123456");
		// A repost by a third account whom xiaoming follows gives a chain of two: xiaohong's
		// repost of laowang's original.
		Status shared = xiaohong.repost("" + first.getId(), "转给大家");
		xiaoming.createFriendshipByUserid("" + xiaohongId);
		Status quick = laowang.updateStatus("再来一条");
		Status gone = laowang.updateStatus("马上删除");
		Activity detail = detail(shared);

		detail.findViewById(R.id.btn_forward).performClick();
		Activity forward = Phone.next(30000);
		EditText text = forward.findViewById(R.id.et_forward);
		// The repost box starts with two spaces and then the chain of the opened repost, its
		// author and text.
		assertEquals("  //@xiaohong:转给大家", text.getText().toString());
		((android.widget.CheckBox) forward.findViewById(R.id.rb_and_forward_comment_cur)).setChecked(true);
		android.widget.CheckBox origin = forward.findViewById(R.id.rb_and_forward_comment_origin);
		// The second checkbox names the original's author, not the author of the opened repost.
		assertEquals("同时评论给laowang", origin.getText().toString());
		origin.setChecked(true);
		text.setText(new String(new char[141]).replace('\0', '转'));
		forward.findViewById(R.id.btn_title_right).performClick();
		assertEquals("超过140字限制", ShadowToast.getTextOfLatestToast());
		text.setText("说得对");
		send(forward, R.id.btn_title_right);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		Status mine = xiaoming.getUserTimeline(null, new Paging(1)).get(0);
		assertEquals("说得对", mine.getText());
		// The new repost points at the original, not at the repost it was made from.
		assertEquals(first.getId(), mine.getRetweeted_status().getId());
		assertEquals("说得对", laowang.getComments("" + shared.getId(), new Paging(1)).get(0).getText());
		// Both checkboxes were ticked, so the same text appears as the newest comment on the
		// repost and on the original.
		assertEquals("说得对", laowang.getComments("" + first.getId(), new Paging(1)).get(0).getText());

		detail = open(quick);
		detail.findViewById(R.id.btn_quick_forward).performClick();
		assertTrue(Phone.waitFor(30000, () -> "转发成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(quick.getId(), xiaoming.getUserTimeline(null, new Paging(1)).get(0).getRetweeted_status().getId());

		detail = open(gone);
		// Deleted on the server after the detail screen opened, so the screen still offers the
		// repost and the failure comes back from the send.
		laowang.destroyStatus(gone.getId());
		detail.findViewById(R.id.btn_forward).performClick();
		forward = Phone.next(30000);
		((EditText) forward.findViewById(R.id.et_forward)).setText("还在吗");
		forward.findViewById(R.id.btn_title_right).performClick();
		assertTrue(Phone.waitFor(30000, () -> "发送失败,原微博不存在...".equals(ShadowToast.getTextOfLatestToast())));

		// the original's author not kept on the phone: the repost screen asks the server for the name
		detail = open(shared);
		// Drops the original's author from the phone's user store; the label must still read
		// laowang, now from the server.
		ConfigHelper.getDataHelper(detail).DelUser("" + first.getUser().getId());
		detail.findViewById(R.id.btn_forward).performClick();
		forward = Phone.next(30000);
		origin = forward.findViewById(R.id.rb_and_forward_comment_origin);
		assertEquals("同时评论给laowang", origin.getText().toString());
	}

	@Test
	public void favouriteUnfavouriteTheFavouritesPagesAndDeleteOwnStatus() throws Exception {
		// Twenty favourites before the test's own: with the one added below, the total of 21 needs
		// a second page in the favourites list.
		for (int i = 1; i <= 20; i++)
			xiaoming.createFavorite(laowang.updateStatus("第" + i + "条").getId());
		Status mine = xiaoming.updateStatus("写错了要删掉");
		Status star = laowang.updateStatus("值得收藏");
		Status shared = laowang.repost("" + mine.getId(), "转给大家看");
		Activity detail = detail(star);
		View starred = detail.findViewById(R.id.isCollection);

		// isCollection is the favourite marker; it follows each toggle of btn_collection, and the
		// server's favourites follow too.
		assertEquals(View.GONE, starred.getVisibility());
		detail.findViewById(R.id.btn_collection).performClick();
		assertTrue(Phone.waitFor(30000, () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.VISIBLE, starred.getVisibility());
		assertEquals(star.getId(), xiaoming.getFavorites(1).get(0).getId());
		detail.findViewById(R.id.btn_collection).performClick();
		assertTrue(Phone.waitFor(30000, () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, starred.getVisibility());
		// After the unfavourite only the 20 earlier favourites remain on the first page; the third
		// tap brings the total back to 21.
		assertEquals(20, xiaoming.getFavorites(1).size());
		detail.findViewById(R.id.btn_collection).performClick();
		assertTrue(Phone.waitFor(30000, () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));

		// the own profile's favourites: 21, the newest first, the last one on the second page
		((RadioButton) main.findViewById(R.id.rb_datum)).setChecked(true);
		Phone.idle();
		tab().findViewById(R.id.collectLinearLayout).performClick();
		Activity favourites;
		// The first screen and its text are checked while this thread holds server's monitor; the
		// block ends before the pull, so that fetch and the paging below are not held by it.
		synchronized (server) { // the server is slow: the list opens with the favourite the phone keeps
			favourites = Phone.next(30000);
			assertTrue(Phone.waitFor(30000, () -> texts(favourites.getWindow().getDecorView()).contains("值得收藏")));
		}
		HomeTimelineTest.drag(list(favourites), 20, 60, 200, 400, 500); // a pull fetches the others
		assertTrue(Phone.waitFor(30000, () -> count(favourites) > 20));
		AdapterView<?> rows = list(favourites);
		String shown = Phone.describe(favourites);
		assertTrue(shown, shown.contains("值得收藏") && shown.contains("第20条"));
		int before = rows.getCount();
		// Up to 30 flicks, stopping once the row count changes; the next assertion requires
		// exactly one more row.
		for (int i = 0; i < 30 && rows.getCount() == before; i++)
			flick(rows);
		assertTrue(Phone.waitFor(30000, () -> rows.getCount() == before + 1));
		// Newest first, so the oldest favourite is the one that ends up on the second page.
		assertTrue(texts(rows.getAdapter().getView(before - 1, null, rows)).contains("第1条"));

		// delete the own status, after the confirmation
		Phone.close();
		detail = open(mine);
		// The status is xiaoming's own, so the quick repost button is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_quick_forward).getVisibility());
		detail.findViewById(R.id.btn_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button cancels: the status is still xiaoming's newest afterwards.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Phone.idle();
		assertEquals(mine.getId(), xiaoming.getUserTimeline(null, new Paging(1)).get(0).getId());
		detail.findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
		assertTrue(xiaoming.getUserTimeline(null, new Paging(1)).isEmpty());
		// laowang's repost of it opens without the original
		shown = Phone.describe(open(shared));
		// The repost's own text shows while the deleted original's text does not.
		assertTrue(shown, shown.contains("转给大家看") && !shown.contains("写错了要删掉"));
	}

	/** The id of the comment that the comment with this text answers (-1: a plain comment). */
	long replyTo(Status on, String text) throws Exception {
		// Reads only the first page of comments, so the text looked for must be among the newest;
		// the raw JSON is read because the reply target is taken from its reply_comment object.
		for (Comment c : laowang.getComments("" + on.getId(), new Paging(1)))
			if (c.getText().equals(text))
				return new org.json.JSONObject(c.json).has("reply_comment")
						? new org.json.JSONObject(c.json).getJSONObject("reply_comment").getLong("id") : -1;
		// No match on that page fails the test rather than returning a value.
		throw new AssertionError("no comment " + text);
	}

	/** Signs xiaoming in through the app, pulls the home list and taps the row of the status. */
	Activity detail(Status status) throws Exception {
		// Sets main, which open() and tab() use; each call starts the app again for xiaoming.
		main = AppStart.firstStart("xiaoming", "xm123456");
		Activity home = tab();
		AppStart.pull(home.findViewById(R.id.update_date_inner));
		// More than two rows means the pull brought statuses, not just fixed rows.
		assertTrue(Phone.waitFor(30000, () -> count(home) > 2));
		return open(status);
	}

	/** Taps the row of the status in the home list. */
	Activity open(Status status) throws Exception {
		((RadioButton) main.findViewById(R.id.rb_homepage)).setChecked(true);
		// Every row whose id equals the status id is clicked; with no match nothing is clicked and
		// Phone.next waits out its 30 seconds.
		AdapterView<?> rows = list(tab());
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItemIdAtPosition(i) == status.getId())
				rows.performItemClick(null, i, status.getId());
		Activity detail = Phone.next(30000);
		// the comments are in once the list's footer offers "more"
		assertTrue(Phone.waitFor(30000, () -> ((View) ReflectionHelpers.getField(detail, "to_loading_foot")).getParent() != null));
		return detail;
	}

	Activity tab() {
		// The tab content shown inside the main ActivityGroup, which changes with the checked
		// radio button.
		return ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * A screen finishes after a successful send, so waiting for isFinishing waits for the server's
	 * answer.
	 */
	static void send(Activity screen, int button) throws Exception {
		screen.findViewById(button).performClick();
		assertTrue(Phone.waitFor(30000, screen::isFinishing));
	}

	/**
	 * A down at (1, 1) and an up 50 ms later, the shortest touch that reaches the view's touch
	 * handling.
	 */
	static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** A finger flicks the list up, as to reach its end. */
	static void flick(View list) throws Exception {
		// Down at y 400, then 39 moves from 390 to 10 in 10 px steps 20 ms apart, and up at y 0: a
		// fast upward swipe of the whole height.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int y = 390; y > 0; y -= 10)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 0, 0));
		Phone.idle();
	}

	/**
	 * Depth-first text of a view tree: every TextView, EditText and Button included, contributes
	 * its text followed by one space; other leaves give an empty string.
	 */
	static String texts(View v) {
		if (v instanceof android.widget.TextView)
			return ((android.widget.TextView) v).getText() + " ";
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	static int count(Activity a) {
		// 0 while the screen has no list with an adapter yet, so waitFor conditions can poll it
		// before the list is built.
		return list(a) == null ? 0 : list(a).getCount();
	}

	static AdapterView<?> list(Activity a) {
		return find(a.getWindow().getDecorView());
	}

	/**
	 * Depth-first, returns the first AdapterView that has an adapter; one without an adapter is
	 * searched into rather than returned.
	 */
	static AdapterView<?> find(View v) {
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null)
			return (AdapterView<?>) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdapterView<?> found = find(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
