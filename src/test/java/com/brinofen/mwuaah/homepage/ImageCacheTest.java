/*
 * Checks that a list refresh downloads each status picture and avatar once into DataHelper's image
 * cache, and that the rows then draw those bitmaps from the cache. laowang posts a 20-pixel
 * picture and xiaoming follows him. After the first pull the cache must hold both images and the
 * two pending-URL lists must be empty. The avatar is then deleted while offline: DownAllImage
 * fetches nothing, the avatar URL goes back into the pending list, and the row's icon falls back
 * to a 48-pixel bitmap while the picture still shows. Once the network is back, the next
 * DownAllImage stores the avatar again.
 */
package com.brinofen.mwuaah.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brinofen.mwuaah.AppTest;
import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.DataHelper;

import stubs.AppStart;
import stubs.Phone;
import zendetec.Weibo;

public class ImageCacheTest extends AppTest {

	@Test
	public void aListSaveFetchesPicturesAndAvatarsOnceAndTheRowsShowThemFromTheCache() throws Exception {
		Weibo laowang = new Weibo();
		long laowangId = AppStart.signIn(laowang, "laowang", "lw123456");
		File png = File.createTempFile("flower", ".png");
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		long id = laowang.uploadStatus("看我拍的花", png).getId();
		String picture = laowang.showStatus(id).getThumbnail_pic();
		String avatar = laowang.showUser("" + laowangId).getProfileImageURL().toString();
		Weibo me = new Weibo();
		AppStart.signIn(me, "xiaoming", "xm123456");
		me.createFriendshipByUserid("" + laowangId);

		Activity main = AppStart.firstStart("xiaoming", "xm123456");
		AppStart.pull(main);
		final DataHelper db = ConfigHelper.getDataHelper(main);
		// Both images must be cached before the rows are checked; otherwise the rows could still
		// be drawing placeholders.
		assertTrue(Phone.waitFor(30000, () -> db.getImageBitmap(picture) != null && db.getImageBitmap(avatar) != null));
		// Empty pending lists show that every URL was fetched and none is left waiting.
		assertTrue(db.getDownPicURLFromStatus().isEmpty() && db.getDownProfileURLFromUser().isEmpty());
		BaseHomePageActivity home = (BaseHomePageActivity) ((ActivityGroup) main).getLocalActivityManager()
				.getCurrentActivity();
		assertEquals(20, shown(home, id, R.id.wb_pictrue));
		// The avatar row shows an 8-pixel-wide bitmap, so it is drawn from the cache, not from the
		// fallback checked later.
		assertEquals(8, shown(home, id, R.id.wb_icon));

		// without a network nothing is fetched: a lost avatar stays lost, the picture still shows from the cache
		db.DelImage(avatar);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		home.DownAllImage(); // offline it starts no download
		Phone.idle();
		assertNull(db.getImageBitmap(avatar));
		// With no network the deleted avatar stays pending, ready for the next online call.
		assertTrue(db.getDownProfileURLFromUser().contains(avatar));
		assertEquals(20, shown(home, id, R.id.wb_pictrue));
		assertEquals(48, shown(home, id, R.id.wb_icon));
		shadowOf(cm).setActiveNetworkInfo(network);
		home.DownAllImage();
		assertTrue(Phone.waitFor(30000, () -> db.getImageBitmap(avatar) != null));
	}

	/** The width of the bitmap that the status's row shows in the given image view. */
	private static int shown(BaseHomePageActivity home, long id, int view) {
		ListView list = ReflectionHelpers.getField(home, "weibo_ListView");
		int pos = 0;
		// Looks up the row by the status id and assumes the status is in the list.
		while (list.getItemIdAtPosition(pos) != id) {
			pos++;
		}
		View row = list.getAdapter().getView(pos, null, list);
		return ((BitmapDrawable) ((ImageView) row.findViewById(view)).getDrawable()).getBitmap().getWidth();
	}
}
