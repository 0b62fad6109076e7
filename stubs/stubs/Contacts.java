/*
 * stubs.Contacts: the phone's contacts provider (authority com.android.contacts), which Robolectric serves
 * to the app's ContentResolver once install() has registered it. Contacts and their phone numbers live in an
 * in-memory SQLite database; queries on Contacts.CONTENT_URI and Phone.CONTENT_URI run with the caller's
 * projection, selection and order. add() plays the person filling the phone's address book.
 */
package stubs;

import org.robolectric.Robolectric;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class Contacts extends ContentProvider {
	private SQLiteDatabase db;

	/** Registers the provider with Robolectric's ContentResolver and returns it. */
	public static Contacts install() {
		return Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY).get();
	}

	/** A contact with its numbers; returns its id. */
	public long add(String name, String... numbers) {
		ContentValues c = new ContentValues();
		c.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		c.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, numbers.length > 0 ? 1 : 0);
		long id = db.insert("contacts", null, c);
		for (String n : numbers) {
			ContentValues p = new ContentValues();
			p.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
			p.put(ContactsContract.CommonDataKinds.Phone.DATA1, n);
			p.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
			db.insert("phones", null, p);
		}
		return id;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table contacts (_id integer primary key autoincrement, display_name text,"
				+ " has_phone_number integer)");
		db.execSQL("create table phones (_id integer primary key autoincrement, contact_id integer, data1 text,"
				+ " display_name text)");
		return true;
	}

	private static String table(Uri uri) {
		if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
			return "contacts";
		}
		if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
			return "phones";
		}
		throw new IllegalArgumentException("no such table: " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query(table(uri), projection, selection, args, null, null, order);
	}

	/**
	 * Android's contacts provider answers its URIs with their MIME types; this stub gives null for
	 * every URI.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Writes through the ContentResolver throw here, while the platform contacts provider takes
	 * inserts, deletes and updates. add() fills the tables directly instead.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}
}
