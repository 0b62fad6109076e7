/*
 * Builds a repost of a status that has a picture, a mention and a topic, adds 23 comments to the
 * repost, then opens it from xiaoming's home list. The detail list is checked for the status row's
 * counts and texts, the first comment page, the next page brought by scrolling, the full-size
 * picture dialog, and the links in the original's text. image() and fullSize() search a dialog's
 * view tree for the first ImageView to read the width of what it shows.
 */
package com.brinofen.mwuaah.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.mwuaah.AppTest;
import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.datum.DatumActivity;

import stubs.AppStart;
import stubs.Phone;
import zendetec.Status;
import zendetec.Weibo;

/** A status opened from the home list: its counts and comments, its picture, its @user and #topic#. */
public class StatusDetailTest extends AppTest {
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first; the first ImageView found wins, including the view itself.
	 */
	private static ImageView image(View v) {
		if (v instanceof ImageView)
			return (ImageView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ImageView found = image(((ViewGroup) v).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	/** The width of the picture that the dialog shows; -1 while it shows none. */
	private static int fullSize(Dialog d) {
		ImageView v = d == null || !d.isShowing() ? null : image(d.getWindow().getDecorView());
		// The drawable's intrinsic width; the 40 px wide test picture gives 40 once the full image
		// is in.
		return v == null || v.getDrawable() == null ? -1 : v.getDrawable().getIntrinsicWidth();
	}

	@Test
	public void repostWithCountsOriginalCommentPagesPictureUserAndTopic() throws Exception {
		Weibo laowang = new Weibo();
		long lw = AppStart.signIn(laowang, "laowang", "lw123456");
		File png = File.createTempFile("pic", ".png");
		try (FileOutputStream o = new FileOutputStream(png)) {
			// A 40 x 30 bitmap saved as PNG gives the original a picture whose full-size width can
			// be checked later.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		Status orig = laowang.uploadStatus("#春天# 来了 @xiaoming 看花", png);
		laowang.updateStatus("去公园看 #春天# 的花");
		laowang.updateStatus("别的事");
		Weibo zhangsan = new Weibo();
		long zs = AppStart.signIn(zhangsan, "zhangsan", "zs123456");
		Status repost = zhangsan.repost("" + orig.getId(), "转发一下 @laowang");
		for (int i = 1; i <= 23; i++)
			laowang.updateComment("评论" + i, "" + repost.getId(), null);
		Calendar oct5 = Calendar.getInstance(); // the last comment was made on 5 October
		oct5.set(2025, Calendar.OCTOBER, 5, 9, 30);
		// The server keeps comments in its replies TreeMap; the last entry is the newest comment,
		// and its createdAt is set to a fixed time so the row's time text is predictable.
		ReflectionHelpers.setField(((TreeMap<?, ?>) ReflectionHelpers.getField(server, "replies")).lastEntry().getValue(),
				"createdAt", oct5.getTime());
		Weibo xiaoming = new Weibo();
		AppStart.signIn(xiaoming, "xiaoming", "xm123456");
		xiaoming.createFriendshipByUserid("" + zs);
		Activity main = AppStart.firstStart("xiaoming", "xm123456");
		BaseHomePageActivity home = (BaseHomePageActivity) ((ActivityGroup) main).getLocalActivityManager()
				.getCurrentActivity();
		AppStart.pull(home.findViewById(R.id.update_date_inner));
		assertTrue(Phone.waitFor(30000, () -> home.getAdapter() != null));

		// a tap on the repost; the network is slow, so the screen shows before the comments come
		shadowOf(home.weibo_ListView).performItemClick(1);
		Activity detail;
		synchronized (server) {
			detail = Phone.next(30000);
			ViewGroup shown = detail.findViewById(R.id.container);
			// The status row may show before the comments arrive; the container's first child
			// becoming the ListView is all that is checked here.
			assertTrue(Phone.waitFor(30000, () -> shown.getChildAt(0) instanceof ListView));
		}
		ViewGroup container = detail.findViewById(R.id.container);
		// 22 rows are the status row, the 20 comments of the first page and the footer.
		assertTrue(Phone.waitFor(30000, () -> ((ListView) container.getChildAt(0)).getAdapter().getCount() == 22
				&& ((ListView) container.getChildAt(0)).getChildCount() > 1));
		ListView list = (ListView) container.getChildAt(0); // the status, 20 comments, the footer
		View row = list.getChildAt(0);
		assertEquals("转发一下 @laowang", text(row, R.id.tv_detail_content));
		assertEquals("@laowang：#春天# 来了 @xiaoming 看花", text(row, R.id.tv_detail_origin_text));
		// The repost has no reposts and 23 comments; the original has one repost, this one, and no
		// comments of its own.
		assertEquals("0", text(row, R.id.tv_detail_cur_forward_count));
		assertEquals("23", text(row, R.id.tv_detail_cur_comment_num));
		assertEquals("1", text(row, R.id.tv_detail_origin_forward_num));
		assertEquals("0", text(row, R.id.tv_detail_origin_comment_num));
		// Newest first: row 1 is the 23rd comment, the one given the fixed time.
		assertEquals("23楼", text(list.getChildAt(1), R.id.tv_list_item_count));
		assertEquals("10-05  09:30", text(list.getChildAt(1), R.id.tv_list_item_time));

		// the end of the list brings the next comment page
		HomeTimelineTest.scrollToEnd(list, () -> list.getAdapter().getCount() == 25);
		assertEquals(25, list.getAdapter().getCount());
		assertEquals("@laowang : 评论1", text(list.getAdapter().getView(23, null, list), R.id.tv_list_item_content));

		// the original's picture opens full size
		list.setSelection(0);
		assertTrue(Phone.waitFor(30000, () -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0));
		row = list.getChildAt(0);
		row.findViewById(R.id.iv_detail_origin_image).performClick();
		// the full-size picture is downloaded in the background into the shown dialog
		assertTrue(Phone.waitFor(30000, () -> fullSize(ShadowDialog.getLatestDialog()) == 40));
		Dialog photo = ShadowDialog.getLatestDialog();
		assertTrue(photo.isShowing());
		photo.dismiss();

		// @laowang opens his profile, #春天# the topic's statuses
		TextView original = row.findViewById(R.id.tv_detail_origin_text);
		Spanned spans = (Spanned) original.getText();
		ClickableSpan[] links = spans.getSpans(0, spans.length(), ClickableSpan.class);
		// links[2] is the topic while links[0] is @laowang, so the mentions come before the topic
		// in the span array.
		assertEquals("@laowang", spans.subSequence(spans.getSpanStart(links[0]), spans.getSpanEnd(links[0])).toString());
		links[0].onClick(original);
		Activity profile = Phone.next(30000);
		assertEquals(DatumActivity.class, profile.getClass());
		// The profile screen gets the author's user id as a string extra under the key_userid
		// resource key.
		assertEquals("" + lw, profile.getIntent().getStringExtra(detail.getString(R.string.key_userid)));
		Phone.close();
		assertEquals("#春天#", spans.subSequence(spans.getSpanStart(links[2]), spans.getSpanEnd(links[2])).toString());
		links[2].onClick(original);
		Activity topic = Phone.next(30000);
		BaseHomePageActivity topicList = (BaseHomePageActivity) topic;
		assertTrue(Phone.waitFor(30000, () -> topicList.getAdapter() != null && Phone.describe(topic).contains("去公园看 #春天# 的花")));
		String shown = Phone.describe(topic);
		// The topic list holds both statuses containing the topic and not laowang's status without
		// it.
		assertTrue(shown, shown.contains("#春天#") && shown.contains("去公园看 #春天# 的花")
				&& shown.contains("#春天# 来了") && !shown.contains("别的事"));
	}
}
