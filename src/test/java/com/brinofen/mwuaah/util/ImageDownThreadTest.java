/*
 * Checks that an image download thread fills the image cache for the addresses it is given and
 * sends the handler a single message when it finishes. Both addresses are first saved as bare
 * image rows, and the stub server has a file for only the first of them.
 */
package com.brinofen.mwuaah.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brinofen.mwuaah.beans.TImageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImageDownThreadTest {

	@Test
	public void downloadsIntoTheImageCacheAndTellsTheListOnce() throws Exception {
		ReflectionHelpers.setStaticField(DataHelper.class, "instance", null);
		Context ctx = RuntimeEnvironment.getApplication();
		final List<Integer> msgs = new ArrayList<Integer>();
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				msgs.add(m.what);
			}
		};
		StubServer server = StubServer.start();
		try {
			// Both addresses come from the stub server's API url: one points at a file the server
			// serves and the other at a path it does not.
			String good = System.getProperty("zendetec.api.url").replace("api/", "files/avatar");
			String missing = System.getProperty("zendetec.api.url").replace("api/", "files/none");
			// as BaseHomePageActivity.SaveImageInfo, then DisposeDownImage, which never calls start()
			for (String url : new String[] { good, missing }) {
				TImageInfo info = new TImageInfo();
				info.setUrl(url);
				ConfigHelper.getDataHelper(ctx).SaveImage(info);
			}
			// The last argument is passed as -1.
			ImageDownThread t = new ImageDownThread(ctx, Arrays.asList(good, missing), h, -1);
			t.join(20000);
			assertFalse(t.bWorkFlag);
			// The handler runs on the main looper, so its messages arrive only when the looper is
			// idled.
			shadowOf(Looper.getMainLooper()).idle();
			// Exactly one message, with what set to 1, arrives after both addresses, even though
			// one of them failed.
			assertEquals(Arrays.asList(1), msgs);
			assertNotNull(ConfigHelper.getDataHelper(ctx).getImageBitmap(good));
			assertNull(ConfigHelper.getDataHelper(ctx).getImageBitmap(missing));
		} finally {
			server.stop();
		}
	}
}
