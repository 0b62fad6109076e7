/*
 * Runs one scenario against the own profile. Four accounts seed statuses, a repost, comments and
 * follows through the server, and then the test signs in as the mentioned user. It opens the @me
 * list, then the comment box, then each of the three choices in one comment's dialog, and checks
 * the extras and content of every screen it opens. Finally it removes the commenter from local
 * storage and checks that the dialog still opens his profile.
 */
package com.brinofen.mwuaah.datum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.mwuaah.AppTest;
import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.homepage.CommentActivity;
import com.brinofen.mwuaah.homepage.DetailBlogActivity;
import com.brinofen.mwuaah.homepage.VisualAngleHomepageActivity;
import com.brinofen.mwuaah.util.ConfigHelper;

import stubs.AppStart;
import stubs.Phone;
import zendetec.Comment;
import zendetec.Status;
import zendetec.Weibo;

/** From the own profile: @me, the comments-to-me box with its dialog, and a user's perspective. */
public class ProfileListsTest extends AppTest {
	/** The profile's buttons act on a finger lifted, not on a click. */
	private static Activity press(View button, String... texts) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Both events share one down time; the up event comes 50 ms later at the same point inside
		// the button, so the button sees a finger lifted on it.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		return shows(Phone.next(30000), texts);
	}

	/** Waits until the screen shows each of the texts that its load brings. */
	private static Activity shows(Activity a, String... texts) throws InterruptedException {
		// Passes once every given text appears in the screen's description; with no texts it
		// passes at once.
		assertTrue(Phone.waitFor(30000, () -> java.util.Arrays.stream(texts).allMatch(Phone.describe(a)::contains)));
		return a;
	}

	@Test
	public void mentionsCommentBoxWithItsDialogAndPerspective() throws Exception {
		Weibo laowang = new Weibo();
		long lw = AppStart.signIn(laowang, "laowang", "lw123456");
		Status original = laowang.updateStatus("原文");
		Weibo xiaoming = new Weibo();
		AppStart.signIn(xiaoming, "xiaoming", "xm123456");
		// a repost, older than the profile's first page, so only the comment box fetches it
		Status first = xiaoming.repost("" + original.getId(), "我的第一条");
		Status second = xiaoming.updateStatus("我的第二条");
		for (int i = 1; i <= 5; i++)
			xiaoming.updateStatus("后来的第" + i + "条");
		// Only the two posts that mention the signed-in user may reach the @me list; the post
		// between them is asserted absent.
		laowang.updateStatus("@xiaoming 你好");
		laowang.updateStatus("今天不提人");
		laowang.updateStatus("@xiaoming 明天见");
		Weibo zhangsan = new Weibo();
		long zs = AppStart.signIn(zhangsan, "zhangsan", "zs123456");
		zhangsan.updateStatus("张三的新鲜事");
		Comment good = zhangsan.updateComment("说得好", "" + first.getId(), null);
		zhangsan.updateComment("同意", "" + second.getId(), null);
		Weibo wangwu = new Weibo();
		long ww = AppStart.signIn(wangwu, "wangwu", "ww123456");
		wangwu.updateStatus("王五的近况");
		wangwu.updateStatus("王五的最新");
		// The commenter follows two accounts, one of which posted twice, so his perspective later
		// has to show only each account's newest status.
		zhangsan.createFriendshipByUserid("" + lw);
		zhangsan.createFriendshipByUserid("" + ww);
		Activity main = AppStart.firstStart("xiaoming", "xm123456");
		main.findViewById(R.id.rb_datum).performClick();
		Phone.idle();
		// Once the datum tab's click has run, the main screen, as an ActivityGroup, hosts the own
		// profile as its current local activity.
		Activity me = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();

		assertEquals("@我", ((TextView) me.findViewById(R.id.btn_submit)).getText().toString());
		String atMe = Phone.describe(press(me.findViewById(R.id.btn_submit), "@xiaoming 你好", "@xiaoming 明天见"));
		assertTrue(atMe, atMe.contains("@我 的微博") && atMe.contains("@xiaoming 你好")
				&& atMe.contains("@xiaoming 明天见") && !atMe.contains("今天不提人"));
		Phone.close();

		Activity box = press(me.findViewById(R.id.btn_comment), "评论我的微博：我的第一条", "评论我的微博：我的第二条");
		String comments = Phone.describe(box);
		assertTrue(comments, comments.contains("说得好") && comments.contains("评论我的微博：我的第一条")
				&& comments.contains("同意") && comments.contains("评论我的微博：我的第二条"));
		// The list is read from the private field weibo_ListView, so renaming that field breaks
		// the test.
		ListView list = ReflectionHelpers.getField(box, "weibo_ListView");
		Class<?>[] next = { CommentActivity.class, DatumActivity.class, DetailBlogActivity.class };
		for (int which = 0; which < 3; which++) {
			// Every pass clicks the same row again, because the screen opened by the previous
			// choice is closed at the end of the loop.
			shadowOf(list).performItemClick(2); // 说得好, on the first status
			Phone.idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog must offer exactly three items, in the order of next: the comment screen,
			// the commenter's profile, and the status detail.
			assertEquals(3, shadowOf(dialog).getItems().length);
			shadowOf(dialog).clickOnItem(which);
			// The text to wait for depends on the choice: none for the comment screen, the
			// perspective label for the profile, and the quoted comment for the detail.
			Activity a = shows(Phone.next(30000), new String[][] { {}, { "他的视角" }, { "@zhangsan : 说得好" } }[which]);
			assertEquals(next[which], a.getClass());
			Bundle extras = a.getIntent().getExtras();
			if (which == 0) {
				// The comment screen must get kind 1 together with the comment's id and the
				// repost's id.
				assertEquals(1, extras.getInt("kind"));
				assertEquals(good.getId(), extras.getLong("comment_id"));
				assertEquals(first.getId(), extras.getLong("status_id"));
			} else if (which == 1) {
				// The profile gets the commenter's numeric id as a string, under a key taken from
				// resources.
				assertEquals("" + zs, extras.getString(a.getString(R.string.key_userid)));
				// the commenter's perspective: the latest status of each one he follows
				a.findViewById(R.id.othersLookLinearLayout).performClick();
				Activity look = shows(Phone.next(30000), "王五的最新", "@xiaoming 明天见");
				assertEquals(VisualAngleHomepageActivity.class, look.getClass());
				String seen = Phone.describe(look);
				assertTrue(seen, seen.contains("zhang...的视角") && seen.contains("王五的最新")
						&& seen.contains("@xiaoming 明天见") && !seen.contains("王五的近况")
						&& !seen.contains("张三的新鲜事"));
				Phone.close();
			} else {
				String status = Phone.describe(a);
				assertTrue(status, status.contains("我的第一条") && status.contains("@laowang：原文")
						&& status.contains("@zhangsan : 说得好"));
			}
			Phone.close();
		}
		// a commenter that is not stored (its fetch failed while the box saved): the dialog still opens his profile
		ConfigHelper.getDataHelper(box).DelUser("" + zs);
		shadowOf(list).performItemClick(2);
		Phone.idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(DatumActivity.class, shows(Phone.next(30000), "zhangsan", "他的视角").getClass());
	}
}
