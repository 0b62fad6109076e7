/*
 * stubs.Gallery: the phone's media store (authority media), its camera and its gallery, installed by
 * Phone.reset(). The store keeps picture rows in memory; a row's _data names the picture's file, which the
 * store opens for reading and writing. The camera (MediaStore.ACTION_IMAGE_CAPTURE) writes its shot (SHOT,
 * a 640 x 480 PNG) through the store into the file of the row the app names in EXTRA_OUTPUT; the gallery
 * (Intent.ACTION_GET_CONTENT) hands back the row of the picture on the phone's SD card (picture, a 300 x 600
 * PNG). Phone.idle() hands the answer to the screen in front that asked, as it comes back from them.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

public class Gallery extends ContentProvider {
	/** A query without a projection gets the columns in the store's own order, which no reader may count on. */
	static final String[] COLUMNS = { "_id", "_display_name", "mime_type", "_data" };
	public static final byte[] SHOT = png(640, 480);
	/** The picture on the SD card that the gallery hands back. */
	public static File picture;
	static Uri pictureUri;
	private final List<ContentValues> rows = new ArrayList<ContentValues>();

	static void install() throws IOException {
		Gallery store = Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY).get();
		picture = new File(Environment.getExternalStorageDirectory(), "DCIM/IMG_0001.png");
		picture.getParentFile().mkdirs();
		Files.write(picture.toPath(), png(300, 600));
		ContentValues row = new ContentValues();
		row.put("_data", picture.getPath());
		row.put("_display_name", picture.getName());
		row.put("mime_type", "image/png");
		pictureUri = store.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
	}

	/** What the camera or the gallery answers the screen's request with; null when it is for neither. */
	static Intent answer(Activity a, Intent intent) throws IOException {
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
			try (OutputStream out = a.getContentResolver().openOutputStream(
					(Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
				out.write(SHOT);
			}
			return new Intent();
		}
		if (Intent.ACTION_GET_CONTENT.equals(intent.getAction()) && String.valueOf(intent.getType()).startsWith("image/")) {
			return new Intent().setData(pictureUri);
		}
		return null;
	}

	static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** The row the uri names, or every row. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(projection != null ? projection : COLUMNS);
		for (ContentValues row : rows) {
			if (uri.toString().equals(row.get("uri")) || uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				Object[] values = new Object[c.getColumnCount()];
				for (int i = 0; i < values.length; i++) {
					values[i] = row.get(c.getColumnName(i));
				}
				c.addRow(values);
			}
		}
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put("_id", rows.size() + 1);
		Uri rowUri = ContentUris.withAppendedId(uri, rows.size() + 1);
		row.put("uri", rowUri.toString());
		rows.add(row);
		// the row's file is read and written through the ContentResolver (a ParcelFileDescriptor from
		// openFile cannot be closed under Robolectric on Java 17)
		File file = new File(values.getAsString("_data"));
		ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
		resolver.registerInputStreamSupplier(rowUri, opens(() -> new FileInputStream(file)));
		resolver.registerOutputStreamSupplier(rowUri, opens(() -> new FileOutputStream(file)));
		return rowUri;
	}

	private static <T> Supplier<T> opens(Callable<T> open) {
		return () -> {
			try {
				return open.call();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		};
	}

	/**
	 * The platform media store gives a row's MIME type; this stub gives null for every URI.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Deletes and updates throw here, while the platform media store performs them.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}
}
