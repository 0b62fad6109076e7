/*
 * Exercises the local database helper against the data the app's screens save into it. Each test
 * clears the DataHelper singleton and the static login state in ConfigHelper, so it starts from an
 * empty database with no logged-in user. Statuses and users come from the stub server through the
 * real client. They are saved into the status, user and per-owner tables and read back through the
 * views and cursors the screens use. Auth info, image rows, voice statuses and drafts are checked
 * the same way with hand-built beans.
 */
package com.brinofen.mwuaah.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;

import com.brinofen.mwuaah.beans.DraftBlog;
import com.brinofen.mwuaah.beans.TAuthInfo;
import com.brinofen.mwuaah.beans.TImageInfo;
import com.brinofen.mwuaah.beans.TMyStatus;
import com.brinofen.mwuaah.beans.TMyUsers;
import com.brinofen.mwuaah.beans.TMyVoiceStatus;
import com.brinofen.mwuaah.beans.TVoiceStatus;
import com.brinofen.mwuaah.main.LoginActivity;
import com.brinofen.mwuaah.more.MoreActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.AppStart;
import stubs.StubServer;
import zendetec.Paging;
import zendetec.Status;
import zendetec.User;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {
	private Context ctx;
	private StubServer server;

	@Before
	public void setUp() {
		ReflectionHelpers.setStaticField(DataHelper.class, "instance", null);
		// LoginUserID and IsLocalRegSuc are static, so a value left by another test would change
		// which rows the queries pick.
		ConfigHelper.LoginUserID = null;
		ConfigHelper.IsLocalRegSuc = false;
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Only the tests that start a stub server set this field.
		if (server != null)
			server.stop();
	}

	/** Signs in as LoginActivity does and returns the user id. */
	private String signIn(String account) throws Exception {
		// The empty-string prefix turns the returned id into a String.
		return "" + AppStart.signIn(OAuthConstant.getInstance().resetWeibo(), account, "pw");
	}

	@Test
	public void timelineReadsBackSavedStatusesWithTheirUsersInOrder() throws Exception {
		server = StubServer.start();
		// Bob signs in first so his status exists; the later sign-in makes alice the logged-in
		// user whose timeline is read.
		String bob = signIn("bob");
		ConfigHelper.getWeiBoInst().updateStatus("bob 的微博");
		ConfigHelper.LoginUserID = signIn("alice");
		ConfigHelper.getWeiBoInst().createFriendshipByUserid(bob);
		ConfigHelper.getWeiBoInst().updateStatus("第一条");
		ConfigHelper.getWeiBoInst().updateStatus("第二条");
		List<Status> list = ConfigHelper.getWeiBoInst().getFriendsTimeline(new Paging());
		// Three statuses, newest first: alice's two and then bob's one, so bob's status is at
		// index 2.
		assertEquals(3, list.size());

		// as SplashActivity and BaseHomePageActivity.SaveDBData save them
		DataHelper dh = ConfigHelper.getDataHelper(ctx);
		dh.SaveTestStatus();
		dh.SaveTestUser();
		for (Status s : list) {
			dh.SaveStatus(s);
			dh.SaveUser(s.getUser());
			TMyStatus my = new TMyStatus();
			my.setSid("" + s.getId());
			my.setUid(ConfigHelper.LoginUserID);
			my.setTltype(ConfigHelper.tltype_home);
			// SaveMyStatus returns -1 on failure; each status gets a home-timeline row owned by
			// alice.
			assertTrue(dh.SaveMyStatus(my) != -1);
		}

		// HomePageActivity's selection; StatusCursorAdapter reads status at 1, user at 24
		Cursor c = dh.getCursorFromVTimeLine("timeline  = \"" + ConfigHelper.tltype_home
				+ "\"  AND OWNER = \"" + ConfigHelper.LoginUserID + "\"");
		// The timeline view returns one row per saved home entry, in the same order as the
		// server's list.
		assertEquals(list.size(), c.getCount());
		for (Status expected : list) {
			assertTrue(c.moveToNext());
			Status s = new Status(c, 1);
			User u = new User(c, 24);
			assertEquals(expected.getId(), s.getId());
			assertEquals(expected.getText(), s.getText());
			assertEquals(expected.getUser().getId(), u.getId());
			assertEquals(expected.getUser().getScreenName(), u.getScreenName());
		}
		c.close();
		assertEquals(bob, "" + list.get(2).getUser().getId());
		// Only home rows were saved, so the mentions timeline is empty.
		assertEquals(0, dh.getCursorFromVTimeLine("timeline = " + ConfigHelper.tltype_atme).getCount());

		// the lists read with a condition, and alice's own list of users (as SaveDBData keeps it)
		assertEquals(bob, "" + dh.getUserList("uid = '" + bob + "'").get(0).getId());
		assertEquals(1, dh.getStatusList("suid = '" + bob + "'").size());
		TMyUsers mine = new TMyUsers();
		mine.setUid(ConfigHelper.LoginUserID);
		mine.setUuid(bob);
		mine.setPriority("");
		dh.SaveMyUsers(mine);
		// The user view joins alice's list of users with the saved users, which supplies bob's
		// screen name.
		List<User> users = dh.getUsersListFromVUser("OWNER = '" + ConfigHelper.LoginUserID + "'");
		assertEquals(1, users.size());
		assertEquals(bob, "" + users.get(0).getId());
		assertEquals(list.get(2).getUser().getScreenName(), users.get(0).getScreenName());
	}

	@Test
	public void anImageRowWithOnlyItsAddressIsReadAndUpdated() throws Exception {
		DataHelper dh = ConfigHelper.getDataHelper(ctx);
		// as BaseHomePageActivity.SaveImageInfo keeps an address before its picture is fetched
		TImageInfo info = new TImageInfo();
		info.setUrl("http://127.0.0.1/a.png");
		dh.SaveImage(info);
		// Only the address was saved, so the content column reads back null.
		assertNull(dh.getImage(info.getUrl()).getContent());
		info.setGetTime("201112010930");
		info.setFilePath("/sdcard/a.png");
		// UpdateImage returns the number of rows changed, which is one for this address.
		assertEquals(1, dh.UpdateImage(info));
		TImageInfo read = dh.getImage(info.getUrl());
		assertEquals("201112010930", read.getGetTime());
		assertEquals("/sdcard/a.png", read.getFilePath());
	}

	@Test
	public void theVoiceSquareListsTheLoggedInUsersVoicesOnly() {
		DataHelper dh = ConfigHelper.getDataHelper(ctx);
		// as brinofenGetVoiceStatus keeps them: two users on this phone, one voice each
		for (String owner : new String[] { "11", "22" }) {
			// Each owner id doubles as the voice id, and the sid is "5" followed by the owner.
			TVoiceStatus v = new TVoiceStatus();
			v.setVoiceId(owner);
			v.setSid("5" + owner);
			dh.saveVoiceStatus(v);
			TMyVoiceStatus my = new TMyVoiceStatus();
			my.setOwnerid(owner);
			my.setSid("5" + owner);
			dh.saveMyVoiceStatus(my);
		}
		ConfigHelper.LoginUserID = "22";
		// The cursor holds only rows owned by LoginUserID, so user 22's "522" is the single row.
		Cursor c = dh.getMyVoiceStatusByCursor();
		assertEquals(1, c.getCount());
		assertEquals("522", c.getString(c.getColumnIndex("sid")));
		c.close();
	}

	@Test
	public void authInfoIsSavedUpdatedAndReadForTheLoggedInUser() {
		DataHelper dh = ConfigHelper.getDataHelper(ctx);
		for (String id : new String[] { "11", "22" }) {
			TAuthInfo a = new TAuthInfo();
			a.setUserId(id);
			a.setToken("tok" + id);
			a.setTokenSecret("sec" + id);
			a.setUserAccount("acc" + id);
			dh.SaveAuthInfo(a);
		}
		// With no user logged in, getAuthInfo gives an object with no token rather than either
		// saved row.
		assertNull(ConfigHelper.getAuthInfo(ctx).getToken());
		ConfigHelper.LoginUserID = "22";
		TAuthInfo a = ConfigHelper.getAuthInfo(ctx);
		assertEquals("tok22", a.getToken());
		// A row saved without a voice level reads back as "0".
		assertEquals("0", a.getVoiceLevel());

		// as SetActivity.ModifyRecordLevel and the media-server registration update it
		a.setVoiceLevel("2");
		a.setStrBrinofenUserId("m22");
		// UpdateAuthInfo changes one row and leaves fields not set here, such as the account, as
		// they were saved.
		assertEquals(1, dh.UpdateAuthInfo(a));
		a = ConfigHelper.getAuthInfo(ctx);
		assertEquals("2", a.getVoiceLevel());
		assertEquals("m22", a.getStrBrinofenUserId());
		assertEquals("acc22", a.getUserAccount());
		ConfigHelper.LoginUserID = "11";
		// User 11's row keeps its level of "0", so the update touched only user 22.
		assertEquals("0", ConfigHelper.getAuthInfo(ctx).getVoiceLevel());
	}

	@Test
	public void logoutClearsTheRegistrationFlag() {
		ConfigHelper.LoginUserID = "11";
		ConfigHelper.setLocalRegisterRet(true);
		assertTrue(ConfigHelper.getIsLocalRegiter());
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// Logging out clears the user id and the registration flag, and opens LoginActivity.
		more.OnLogOut();
		assertNull(ConfigHelper.LoginUserID);
		assertFalse(ConfigHelper.getIsLocalRegiter());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void draftIsSavedListedAndDeleted() {
		DataHelper dh = ConfigHelper.getDataHelper(ctx);
		String[] dates = { "201112010930", "201112021015" };
		for (String date : dates) {
			DraftBlog d = new DraftBlog();
			d.setContent("草稿" + date);
			d.setDate(date);
			d.setLatitude("39.9");
			d.setLongitude("116.4");
			d.setRecord_path_wav("/r.wav");
			d.setRecord_duration("3000");
			// saveDraft returns a positive row id on success.
			assertTrue(dh.saveDraft(d) > 0);
		}
		// DraftActivity lists newest first and opens one by its _id
		Cursor c = dh.getCursorDraft();
		assertEquals(2, c.getCount());
		c.moveToFirst();
		String id = c.getString(c.getColumnIndex("_id"));
		// The newest date comes first, so the first row is the second draft saved.
		assertEquals(dates[1], c.getString(c.getColumnIndex("date")));
		c.close();
		DraftBlog d = dh.getPieceDraft(id);
		assertEquals("草稿" + dates[1], d.getContent());
		// Coordinates and duration are stored as strings and read back unchanged.
		assertEquals(116.4, Double.valueOf(d.getLongitude()), 0);
		assertEquals(3000L, (long) Long.valueOf(d.getRecord_duration()));

		dh.deleteDraft(Integer.valueOf(id));
		assertNull(dh.getPieceDraft(id));
		assertEquals(1, dh.getCursorDraft().getCount());
		// A null id removes every remaining draft.
		dh.deleteDraft(null);
		assertEquals(0, dh.getCursorDraft().getCount());
	}
}
