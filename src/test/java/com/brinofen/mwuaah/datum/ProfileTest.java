/*
 * Profile tests against a server that seed fills: one account posts twice, the signed-in user
 * follows it, and a named fan plus a given number of numbered fans follow the signed-in user. The
 * helpers switch tabs, find the first shown ListView by walking the view tree, pull the home list
 * so it loads, tap rows, and wait for a result toast. The tests cover follow buttons on another
 * user's profile and on a status detail, a followers list for a user who is not stored yet, the
 * own profile's counts, description edits and paged lists, and the About screen's follow.
 */
package com.brinofen.mwuaah.datum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.brinofen.mwuaah.AppTest;
import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.homepage.SearchAtCircleActivity;

import stubs.AppStart;
import stubs.Phone;
import zendetec.Weibo;

/** Profiles, follow and unfollow, the own profile and its description, followers and friends lists, about. */
public class ProfileTest extends AppTest {
	/**
	 * The clients are kept as fields, so tests can check the server's state, such as
	 * existsFriendship, beside what the screens show.
	 */
	Weibo laowang = new Weibo(), xiaoming = new Weibo();
	String lw, xm;

	/** laowang posts twice; xiaoming follows laowang; zhangsan and the given number of fans follow xiaoming. */
	void seed(int fans) throws Exception {
		lw = "" + AppStart.signIn(laowang, "laowang", "lw123456");
		laowang.updateStatus("今天天气不错");
		laowang.updateStatus("晚上一起吃饭吗？");
		xm = "" + AppStart.signIn(xiaoming, "xiaoming", "xm123456");
		xiaoming.createFriendshipByUserid(lw);
		// The loop runs fans + 1 times: pass 0 signs in the named fan, who also follows the first
		// account and posts once, and passes 1 to fans sign in fan1, fan2 and so on; seed(23)
		// therefore gives 24 followers.
		for (int i = 0; i <= fans; i++) {
			Weibo fan = new Weibo();
			AppStart.signIn(fan, i == 0 ? "zhangsan" : "fan" + i, "pw123456");
			fan.createFriendshipByUserid(xm);
			if (i == 0) {
				fan.createFriendshipByUserid(lw);
				fan.updateStatus("周末去爬山");
			}
		}
	}

	static Activity tab(Activity main, int radio) throws Exception {
		main.findViewById(radio).performClick();
		Phone.idle();
		// The idle lets the tab switch run before the ActivityGroup's current child is read.
		return ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
	}

	static ListView list(View v) {
		// A depth-first search that returns the first ListView that is shown; a list that is not
		// shown is passed over, though the search still walks into its children, and null means
		// that none was found.
		if (v instanceof ListView && v.isShown()) {
			return (ListView) v;
		}
		// The loop's condition tests instanceof before it casts, so a leaf view ends the loop at
		// once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = list(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	static ListView list(Activity a) {
		return list(a.getWindow().getDecorView());
	}

	/** A person pulls the empty home list down, and the friends timeline loads. */
	static ListView homeList(Activity main) throws Exception {
		Activity home = tab(main, R.id.rb_homepage);
		AppStart.pull(home.findViewById(R.id.update_date_inner));
		// The list may only exist after the pull's load, so this waits until a shown ListView can
		// be found.
		assertTrue(Phone.waitFor(30000, () -> list(home) != null));
		return list(home);
	}

	static void tapRow(ListView l, int i) {
		// The row's view and item id come from the adapter, so the list's click listener gets
		// position i with a real row view.
		l.performItemClick(l.getAdapter().getView(i, null, l), i, l.getAdapter().getItemId(i));
	}

	static String tapAndToast(View v) throws Exception {
		// Earlier toasts are cleared, so the count below includes only toasts caused by this
		// click.
		ShadowToast.reset();
		v.performClick();
		// the first toast says it is under way; the second, the result
		assertTrue(Phone.waitFor(30000, () -> ShadowToast.shownToastCount() > 1));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void anotherUsersProfileAndDetailFollowAndUnfollowAndListThatUsersFollowers() throws Exception {
		seed(0);
		Activity main = signIn("xiaoming", "xm123456");
		ListView home = homeList(main);
		// The author area of row 1 is clicked, and the screen it opens must be the first account's
		// profile with both of its posts.
		home.getAdapter().getView(1, null, home).findViewById(R.id.wb_user).performClick();
		Activity profile = Phone.next(30000);
		assertTrue(Phone.waitFor(30000, () -> Phone.describe(profile).contains("今天天气不错")));
		String shown = Phone.describe(profile);
		assertTrue(shown, shown.contains("laowang") && shown.contains("晚上一起吃饭吗？") && shown.contains("他的视角"));
		View follow = profile.findViewById(R.id.otherFriendCheckBox);
		// the profile asks the server whether laowang is followed; the button shows the answer
		assertTrue(Phone.waitFor(30000, () -> shadowOf(follow.getBackground()).getCreatedFromResId() == R.drawable.btn_datum_notfriend));
		assertEquals("已取消关注laowang的关注", tapAndToast(follow));
		// Every tap toggles the friendship, and the server's state is checked after each one.
		assertFalse(xiaoming.existsFriendship(xm, lw));
		assertEquals("已关注laowang了!", tapAndToast(follow));
		assertTrue(xiaoming.existsFriendship(xm, lw));
		// another phone of xiaoming's unfollows meanwhile: the screen's unfollow is refused and says so
		xiaoming.destroyFriendshipByUserid(lw);
		// The screen still holds the old state, so it tries to unfollow; the server refuses, the
		// failure toast shows, and the button stays clickable.
		assertEquals("取消对laowang的关注失败", tapAndToast(follow));
		assertTrue(follow.isClickable());

		profile.findViewById(R.id.othersFollowersLinearLayout).performClick();
		Activity followers = Phone.next(30000);
		assertTrue(Phone.waitFor(30000, () -> list(followers) != null && Phone.describe(followers).contains("zhangsan")));
		shown = Phone.describe(followers);
		// By now the signed-in user no longer follows the first account, because the unfollow from
		// the other phone stood, so the list holds the named fan but not him.
		assertTrue(shown, shown.contains("laowang的粉丝") && shown.contains("zhangsan") && !shown.contains("xiaoming"));
		// a profile whose statuses are not stored yet fetches them
		tapRow(list(followers), 1);
		Activity zhangsan = Phone.next(30000);
		assertTrue(Phone.waitFor(30000, () -> Phone.describe(zhangsan).contains("周末去爬山")));

		// the detail screen asks whether the author is followed, so its button follows, then unfollows
		tapRow(home, 2);
		Activity detail = Phone.next(30000);
		// the detail asks whether the author is followed before it shows its comments' "more" footer
		assertTrue(Phone.waitFor(30000, () -> ((View) ReflectionHelpers.getField(detail, "to_loading_foot")).getParent() != null));
		View attention = detail.findViewById(R.id.btn_attention);
		// No friendship exists at this point, so the first tap follows and the second one
		// unfollows.
		assertEquals("已关注laowang了!", tapAndToast(attention));
		assertTrue(xiaoming.existsFriendship(xm, lw));
		assertEquals("已取消关注laowang了!", tapAndToast(attention));
		assertFalse(xiaoming.existsFriendship(xm, lw));
		// a refused follow leaves the button usable
		xiaoming.createFriendshipByUserid(lw);
		attention.performClick();
		assertTrue(Phone.waitFor(30000, attention::isClickable));
		// A tap on the author's name opens that author's profile.
		detail.findViewById(R.id.tv_detail_name_value).performClick();
		assertTrue(Phone.describe(Phone.next(30000)).contains("laowang"));
	}

	@Test
	public void followersOfAUserThePhoneHasNotStored() throws Exception {
		seed(0);
		Activity main = signIn("xiaoming", "xm123456");
		// what a profile's followers button sends (DatumActivity.onOthersFollower), for laowang, not stored yet
		Activity followers = Phone.launch(new Intent(main, SearchAtCircleActivity.class).putExtra("type", 1).putExtra("userID", lw));
		assertTrue(Phone.waitFor(30000, () -> list(followers) != null && Phone.describe(followers).contains("zhangsan")));
	}

	@Test
	public void ownProfileCountsDescriptionRefreshAndBothPagesOfFollowersAndFriends() throws Exception {
		seed(23);
		Activity main = signIn("xiaoming", "xm123456");
		Activity me = tab(main, R.id.rb_datum);
		// the first load finds no statuses of his (after it, the title's refresh loads the profile again)
		assertTrue(Phone.waitFor(30000, () -> ReflectionHelpers.getField(me, "isNoDateTwo")));
		String shown = Phone.describe(me);
		// "24\n" is the follower count that seed(23) produces; the last text is the one shown for
		// an empty description.
		assertTrue(shown, shown.contains("关于我") && shown.contains("昵称：xiaoming") && shown.contains("24\n")
				&& shown.contains("这家伙很懒，什么也没留下"));
		TextView description = (TextView) me.findViewById(R.id.synopsisTextView);
		description.performClick();
		// Tapping the description swaps it for an input area; saving must close the input, show
		// the new text, and store it on the server.
		assertTrue(me.findViewById(R.id.datumInputLinearLayout).isShown());
		((EditText) me.findViewById(R.id.synopsisEditText)).setText("爱吃饺子");
		me.findViewById(R.id.saveSynopsisButton).performClick();
		assertTrue(Phone.waitFor(30000, () -> description.isShown() && description.getText().toString().equals("爱吃饺子")));
		assertEquals("爱吃饺子", xiaoming.showUser(xm).getDescription());

		xiaoming.updateStatus("我的第一条");
		// The title's right button reloads the profile so the new post shows; the statuses count
		// read through the tab afterwards must be 1.
		me.findViewById(R.id.btn_title_right).performClick();
		assertTrue(Phone.waitFor(30000, () -> Phone.describe(me).contains("我的第一条")));
		TextView statuses = (TextView) tab(main, R.id.rb_datum).findViewById(R.id.statuses_count_tv);
		assertEquals("1", statuses.getText().toString());

		tab(main, R.id.rb_datum).findViewById(R.id.followersLinearLayout).performClick();
		Activity followers = Phone.next(30000);
		// the first page of 20, then the next page at once
		assertTrue(Phone.waitFor(30000, () -> list(followers) != null && list(followers).getAdapter().getCount() == 26));
		shown = Phone.describe(followers);
		assertTrue(shown, shown.contains("我的粉丝") && shown.contains("zhangsan") && shown.contains("fan5"));
		// Row 3 is expected to open fan2's profile, so this relies on the order in which the list
		// shows the followers.
		tapRow(list(followers), 3);
		Activity fan = Phone.next(30000);
		assertTrue(Phone.describe(fan).contains("fan2"));

		tab(main, R.id.rb_datum).findViewById(R.id.friendLinearLayout).performClick();
		Activity friends = Phone.next(30000);
		assertTrue(Phone.waitFor(30000, () -> list(friends) != null && Phone.describe(friends).contains("laowang")));
		shown = Phone.describe(friends);
		// The friends list holds only those the signed-in user follows: the first account, and not
		// the fan who follows him.
		assertTrue(shown, shown.contains("我的关注") && shown.contains("laowang") && !shown.contains("zhangsan"));

		// a save that fails leaves the text as it was
		server.stop();
		Activity again = tab(main, R.id.rb_datum);
		TextView text = (TextView) again.findViewById(R.id.synopsisTextView);
		text.performClick();
		((EditText) again.findViewById(R.id.synopsisEditText)).setText("不会保存");
		again.findViewById(R.id.saveSynopsisButton).performClick();
		assertTrue(Phone.waitFor(30000, text::isShown));
		assertEquals("爱吃饺子", text.getText().toString());
		// No toast reset was done, so the latest toast has to be the one from the failed save.
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutFollowsTheOfficialAccountOnceAndTheMenuOpensItsProfile() throws Exception {
		seed(0);
		Activity main = signIn("xiaoming", "xm123456");
		// Menu item 1002 opens the About screen; 1003, used below, opens the official account's
		// profile.
		shadowOf(main).clickMenuItem(1002);
		Activity about = Phone.next(30000);
		View button = about.findViewById(R.id.aboutFriendShipImageView);
		// The first tap follows the official account; the second finds the follow already in
		// place, says so, and leaves the button clickable.
		assertEquals("关注成功", tapAndToast(button));
		assertTrue(xiaoming.existsFriendship(xm, Weibo.MwvaahID));
		assertEquals("您已经关注过了", tapAndToast(button));
		assertTrue(button.isClickable());
		shadowOf(main).clickMenuItem(1003);
		Activity official = Phone.next(30000);
		assertTrue(Phone.waitFor(30000, () -> Phone.describe(official).contains("他的视角")));
		String shown = Phone.describe(official);
		// The official account's profile is shown as another user's: it has the perspective label
		// but not the own profile's section.
		assertTrue(shown, shown.contains("mwuaah") && !shown.contains("关于我"));
		// it has posted nothing; its follow button still shows the follow About made, and unfollows
		View follow = official.findViewById(R.id.otherFriendCheckBox);
		// The follow made through About shows on the button: its background is the one whose tap
		// unfollows, which the toast and server check below confirm.
		assertTrue(Phone.waitFor(30000, () -> shadowOf(follow.getBackground()).getCreatedFromResId() == R.drawable.btn_datum_notfriend));
		follow.performClick();
		assertTrue(Phone.waitFor(30000, () -> "已取消关注mwuaah的关注".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(xiaoming.existsFriendship(xm, Weibo.MwvaahID));
	}
}
