/*
 * Checks the zendetec client against the stub server. It covers timelines and paging, reposts
 * cached in the local database, comments and counts, sign-in failures, and the media-server path
 * of a voice status. Each user signs in through signIn, which must fetch a request token before
 * the xAuth exchange and then sets the returned access token on the client. The DataHelper
 * singleton is cleared before each test so that cached rows come from that test alone.
 */
package zendetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.database.Cursor;

import com.brinofen.mwuaah.beans.TAuthInfo;
import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.DataHelper;

import stubs.StubServer;
import zendetec.http.AccessToken;

/** The client's rules, through the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class WeiboTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		ReflectionHelpers.setStaticField(DataHelper.class, "instance", null);
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		// LoginUserID is static and the voice test sets it, so it is cleared after every test.
		ConfigHelper.LoginUserID = null;
		server.stop();
	}

	private Weibo signIn(String name, String password) throws WeiboException {
		Weibo w = new Weibo();
		w.setOAuthConsumer(Weibo.CONSUMER_KEY, Weibo.CONSUMER_SECRET);
		assertNotNull(w.getOAuthRequestToken("Weibo://LoginActivity"));
		AccessToken t = w.getXAuthAccessToken(name, password, "client_auth");
		w.setOAuthAccessToken(t.getToken(), t.getTokenSecret());
		return w;
	}

	@Test
	public void postedStatusComesBackInFriendsTimelineAndPagesBySinceAndMaxId() throws Exception {
		Weibo ann = signIn("ann", "pw1");
		Weibo bob = signIn("bob", "pw2");
		Status first = ann.updateStatus("第一条");
		Status second = ann.updateStatus("第二条");
		assertNotNull(second.getJson());
		// A friends timeline holds only followed users' statuses, so it is empty until bob follows
		// ann.
		assertEquals(0, bob.getFriendsTimeline(new Paging()).size());
		bob.createFriendshipByUserid(String.valueOf(first.getUser().getId()));
		List<Status> all = bob.getFriendsTimeline(new Paging());
		assertEquals(2, all.size());
		assertEquals("第二条", all.get(0).getText());
		assertEquals("ann", all.get(0).getUser().getScreenName());
		// -1 marks a status that replies to nothing.
		assertEquals(-1, all.get(0).getInReplyToStatusId());
		Paging newer = new Paging();
		newer.setSinceId(first.getId());
		// since_id keeps only statuses newer than the given id, so just the second one is
		// returned.
		assertEquals(second.getId(), bob.getFriendsTimeline(newer).get(0).getId());
		assertEquals(1, bob.getFriendsTimeline(newer).size());
		Paging older = new Paging();
		older.setMaxId(first.getId());
		// max_id includes the given id itself, which comes first.
		assertEquals(first.getId(), bob.getFriendsTimeline(older).get(0).getId());
		Paging one = new Paging(2);
		one.setCount(1);
		// Page 2 with one status per page holds the second newest status, which is the first post.
		assertEquals(first.getId(), bob.getFriendsTimeline(one).get(0).getId());

		// a repost is cached with the original's id, and rebuilt from the cache's columns
		Status rt = bob.repost(String.valueOf(first.getId()), "转", 1);
		// The repost, its original and the original's user are all cached, so each can be rebuilt
		// from the stored columns.
		DataHelper dh = DataHelper.getInstance(RuntimeEnvironment.getApplication());
		dh.SaveStatus(rt);
		dh.SaveStatus(first);
		dh.SaveUser(first.getUser());
		// The rebuilt repost carries the original's id as its reply-to id, while the original
		// itself keeps -1.
		assertEquals(first.getId(), dh.getStatus(String.valueOf(rt.getId())).getInReplyToStatusId());
		assertEquals(-1, dh.getStatus(String.valueOf(first.getId())).getInReplyToStatusId());
		assertEquals("ann", dh.getUser(String.valueOf(first.getSuid())).getScreenName());
	}

	@Test
	public void commentShowsInTheStatusCommentsAndCounts() throws Exception {
		Weibo ann = signIn("ann", "pw1");
		Weibo bob = signIn("bob", "pw2");
		Status s = ann.updateStatus("看看 #春天#");
		Comment c = bob.updateComment("好", String.valueOf(s.getId()), null);
		assertNotNull(c.json);
		List<Comment> list = ann.getComments(String.valueOf(s.getId()), new Paging(1));
		assertEquals(1, list.size());
		assertEquals("bob", list.get(0).getUser().getScreenName());
		assertEquals(s.getId(), list.get(0).getStatusId());
		assertEquals(1, ann.getCommentsToMe(new Paging()).size());
		Count n = ann.getCounts(String.valueOf(s.getId())).get(0);
		assertEquals(1, n.getComments());
		assertEquals(0, n.getRt());
		assertEquals(1, bob.searchTopic("春天", new Paging()).size());
		try {
			bob.updateComment("好", String.valueOf(s.getId()), null);
			fail();
		} catch (WeiboException e) {
			// Posting the same comment twice on a status is refused with HTTP 400.
			assertEquals(400, e.getStatusCode());
		}
	}

	@Test
	public void wrongPasswordIsRefusedAndNoServerGivesMinusOne() throws Exception {
		signIn("ann", "pw1");
		Weibo w = new Weibo();
		w.setOAuthConsumer(Weibo.CONSUMER_KEY, Weibo.CONSUMER_SECRET);
		try {
			w.getXAuthAccessToken("ann", "wrong", "client_auth");
			fail();
		} catch (WeiboException e) {
			// A wrong password gets 403 from the server.
			assertEquals(403, e.getStatusCode());
		}
		server.stop();
		try {
			w.getXAuthAccessToken("ann", "pw1", "client_auth");
			fail();
		} catch (WeiboException e) {
			// With no server running there is no HTTP status, which is reported as -1.
			assertEquals(-1, e.getStatusCode());
		}
		// The server is restarted so tearDown has one to stop.
		server = StubServer.start();
	}

	@Test
	public void voiceStatusGoesThroughTheMediaServerIntoTheVoiceSquareCache() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Weibo w = signIn("ann", "pw1");
		BrinofenSMSUpdate numbers = w.brinofenSMSUpdate();
		// The client returns the register number the media stub was set up with.
		assertEquals(server.media().registerNumber, numbers.getRegisterNumber());

		// Set before registering so the registration and the saved auth row share user id 7.
		ConfigHelper.LoginUserID = "7";
		BrinofenUserInfo reg = w.brinofenRegisterMediaServer(ctx, "1.0");
		assertEquals("0", reg.Status);
		TAuthInfo auth = new TAuthInfo();
		auth.setUserId("7");
		auth.setStrBrinofenUserId(reg.strUserId);
		auth.setStrBrinofenSessionId(reg.strSeesionId);
		// User 7's auth row holds the media ids that registration returned, and it is saved before
		// any clip is published.
		ConfigHelper.getDataHelper(ctx).SaveAuthInfo(auth);

		File wb = File.createTempFile("voice", ".wb");
		FileOutputStream out = new FileOutputStream(wb);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		// The clip's length is passed as 5000 and comes back below as a timelen of "5".
		BrinofenMediaUrlInfo media = w.publishMediaOnBrinofenMediaServer(ctx, wb, 5000, "0");
		assertEquals("0", media.Status);
		assertTrue(media.LocationStr.startsWith("http://127.0.0.1:"));
		Status s = w.updateStatus("听听" + media.LocationStr);
		// Links the clip's address to the posted status by its id and JSON.
		assertEquals("0", w.joinMediaIdTOBrinofenMediaServer(ctx, null, media.LocationStr,
				String.valueOf(s.getId()), s.getJson().toString()).Status);

		// Fetching the square also stores the voice status, so the cursor below finds it for user
		// 7.
		assertEquals(1, w.brinofenGetVoiceStatus(ctx, "1", "0", "10").size());
		DataHelper dh = ConfigHelper.getDataHelper(ctx);
		Cursor c = dh.getMyVoiceStatusByCursor();
		assertEquals(1, c.getCount());
		assertEquals("5", c.getString(c.getColumnIndex("timelen")));
		c.close();
		// The stored status is a post, not a voice comment.
		assertFalse(dh.isCommentVoiceStatus(String.valueOf(s.getId())));
		// The voice status's user was cached along with it.
		assertNotNull(dh.getUser(dh.getVoiceUserId(String.valueOf(s.getId()))));
	}
}
