/*
 * Checks how the voice-post view recognises a post by the voice mark in its text, and what a tap
 * on it does. A local HTTP server on a free port serves a five-byte clip. Tapping the view hands
 * the clip to a RecordManager, which downloads it, stores its url and file path against the post
 * id in the database, and starts playing; a second tap stops it.
 */
package com.brinofen.mwuaah.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.DataHelper;
import com.brinofen.mwuaah.util.RecordManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecordImgTest {
	private static final byte[] CLIP = { 1, 2, 3, 4, 5 };
	private HttpServer server;
	private String url;

	@Before
	public void setUp() throws Exception {
		// Clears the DataHelper singleton so this test opens a database for its own application
		// instead of reusing one from an earlier test.
		ReflectionHelpers.setStaticField(DataHelper.class, "instance", null);
		// Port 0 lets the system choose a free port, and the url is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/voice/7.wb", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// Sends the exact content length so the client reads all five bytes and nothing
				// more.
				ex.sendResponseHeaders(200, CLIP.length);
				ex.getResponseBody().write(CLIP);
				ex.close();
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/voice/7.wb";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void voicePostIsToldByItsMarkAndItsClipIsFetchedAndPlayed() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		RecordImg img = new RecordImg(ctx, null);
		// Plain text with an ordinary address has no voice mark, so the view returns false and
		// hides itself.
		assertFalse(img.isRecordBlog("5", "没有语音的微博 http://127.0.0.1/x", null));
		assertEquals(View.GONE, img.getVisibility());
		// Either type flag passed to dealRecordUrl yields text the view accepts.
		assertTrue(img.isRecordBlog("6", "评论" + CommFunc.dealRecordUrl(url, "1"), null));

		String text = "你好" + CommFunc.dealRecordUrl(url, "0");
		assertTrue(img.isRecordBlog("7", text, null));
		assertEquals(View.VISIBLE, img.getVisibility());
		// The mark begins with RECORD_MARK_START_ONE, so everything before its last occurrence is
		// the post's own text.
		assertEquals("你好", text.substring(0, text.lastIndexOf(ConfigHelper.RECORD_MARK_START_ONE)));

		// A tap fetches the clip, records where it lies, and plays it
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// The provider set above gives every source a length of 3000 ms, so the shadow player can
		// prepare and play the downloaded file without real audio.
		RecordManager manager = new RecordManager(ctx);
		img.setRecordManager(manager);
		img.performClick();
		// Polls for at most 250 × 20 ms = 5 s, idling the main looper each time so the callbacks
		// posted by the download run.
		for (int i = 0; i < 250 && manager.state() != RecordManager.PLAYING_STATE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(RecordManager.PLAYING_STATE, manager.state());
		RecordImg.RecordInfo info = new RecordImg.RecordInfo();
		info.blogID = "7";
		// Looks the post up by its id alone; the stored url and file show that the download was
		// recorded.
		ConfigHelper.getDataHelper(ctx).fillRecordInfo(info);
		assertEquals(url, info.url);
		assertArrayEquals(CLIP, Files.readAllBytes(new File(info.path).toPath()));
		img.performClick();              // a tap while playing stops
		assertEquals(RecordManager.IDLE_STATE, manager.state());
	}
}
