/*
 * Runs the helper methods of TestBrinofenInterface as the signed-in user against the stub weibo
 * and media servers, and checks what they log under their tag and what the servers receive. Setup
 * creates 51 followers, signs in through a first start and waits for the media registration,
 * because the helpers read the hardware id. ShadowLog is cleared before each group, so logs()
 * returns only that group's lines, in order.
 */
package com.brinofen.mwuaah.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;

import com.brinofen.mwuaah.AppTest;
import com.brinofen.mwuaah.util.ConfigHelper;

import stubs.AppStart;
import stubs.MediaServer;
import stubs.Phone;
import zendetec.BrinofenMediaUrlInfo;
import zendetec.Status;
import zendetec.Weibo;
import zendetec.WeiboException;

public class TestBrinofenInterfaceTest extends AppTest {

	@Test
	public void eachHelperCallsTheServersAsTheSignedInUser() throws Exception {
		// 51 followers, so the followers helper pages once past the first 50
		long myId = AppStart.signIn(new Weibo(), "xiaoming", "xm123456");
		for (int i = 0; i < 51; i++) {
			Weibo fan = new Weibo();
			AppStart.signIn(fan, "fan" + i, "pw" + i);
			fan.createFriendshipByUserid("" + myId);
		}
		Activity main = AppStart.firstStart("xiaoming", "xm123456");
		assertTrue(Phone.waitFor(30000, () -> ConfigHelper.getIsLocalRegiter()
				&& ConfigHelper.getAuthInfo(main).getHdid() != null));
		ShadowLog.clear();

		TestBrinofenInterface.testGetFollowers();
		// The helper pages by 50: a first page of 50 with next cursor 50, then a page of 1 with
		// next cursor 0.
		assertEquals("[listsize:50nextcursor:50pre-cursor0, listsize:1nextcursor:0pre-cursor0]", logs().toString());
		try {
			TestBrinofenInterface.testGetFollowersList();
			fail("1234567890 is no account here");
		} catch (WeiboException e) {
			// The server refuses the unknown account with status 400, which arrives as a
			// WeiboException.
			assertEquals(400, e.getStatusCode());
		}
		ShadowLog.clear();
		TestBrinofenInterface.testDB(main);
		TestBrinofenInterface.testModifyUserInfo();
		TestBrinofenInterface.testgetcomment();
		TestBrinofenInterface.testgetFriendsTimeLine();
		// The testdb line ends with the number of profile URLs in the local data helper, read the
		// same way here.
		assertEquals("[testdb" + ConfigHelper.getDataHelper(main).getDownProfileURLFromUser().size()
				+ ", Descritpion:1234个人介绍, onBtnSubmit(), status:size0]", logs().toString());
		assertEquals("testuser", ConfigHelper.getWeiBoInst().showUser("" + myId).getScreenName());

		JSONObject json = new JSONObject(TestBrinofenInterface.testJson(main));
		// The JSON built by testJson carries event 1001, the stored hardware id and the signed-in
		// weibo id.
		assertEquals("1001 " + ConfigHelper.getAuthInfo(main).getHdid() + " " + myId,
				json.get("evt") + " " + json.get("hd") + " " + json.get("wbid"));
		TestBrinofenInterface.testSendUserBehave(main);
		TestBrinofenInterface.testsenduserbehav(main);
		List<String> reports = server.media().reports;
		// The two helpers send the last two reports: the 1001 event first, then a behav line of u,
		// digits and a trailing space.
		assertTrue(reports.get(reports.size() - 2).contains("\"evt\":\"1001\""));
		assertTrue(reports.get(reports.size() - 1).matches("behav u[0-9]+ "));

		// a voice status of this user, which the voice-square helper brings into the cache
		Weibo weibo = ConfigHelper.getWeiBoInst();
		File clip = File.createTempFile("clip", ".amr");
		Files.write(clip.toPath(), new byte[] { 1, 2, 3 });
		// Upload then join attaches the clip to a new status, so it is a voice status on the
		// server by the time the helper fetches.
		BrinofenMediaUrlInfo up = weibo.publishMediaOnBrinofenMediaServer(main, clip, 3000, "0");
		Status voice = weibo.updateStatus("听听我的声音");
		weibo.joinMediaIdTOBrinofenMediaServer(main, up.MsgID, up.LocationStr, "" + voice.getId(),
				voice.getJson().toString());
		TestBrinofenInterface.testGetVoiceStatus(main);
		assertTrue(ConfigHelper.getDataHelper(main).haveVoiceStatus("" + voice.getId()));

		// the MMS helper sends the picture the device keeps at its fixed path
		File image = new File("/mnt/sdcard/image.png");
		// made records whether the folders were created here, so cleanup removes the parent only
		// in that case; the image itself is always deleted.
		boolean made = image.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "png", image);
		try {
			TestBrinofenInterface.testSendMMS(main);
		} finally {
			image.delete();
			if (made) {
				image.getParentFile().delete();
			}
		}
		// The first item the server received must be an MMS to 13900000000 with the test text and
		// a non-empty image.
		MediaServer.Sent mms = server.sent().get(0);
		assertEquals("mms 13900000000 this is test", mms.kind + " " + mms.to + " " + mms.text);
		assertTrue(mms.imageBytes > 0);
	}

	private static List<String> logs() {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TestBrinofenInterface")) {
			out.add(item.msg);
		}
		return out;
	}
}
