/*
 * Adapts a contacts cursor into rows of list_item_localcontact that show DISPLAY_NAME in tv_name.
 * Each bound row is tagged with the cursor, and ContactActivity.onItemClick reads the contact's
 * name and _ID back from that tag.
 */
package com.brinofen.mwuaah.main;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.brinofen.mwuaah.R;

public class ContactAdapter extends CursorAdapter {
	private String LOGTAG = "ContactAdapter";

	public ContactAdapter(Context context, Cursor cursor) {
		super(context, cursor);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		int nameFieldColumnIndex;
		// The column index is looked up by name on each bind, so the cursor only needs a
		// DISPLAY_NAME column somewhere in its projection.
		nameFieldColumnIndex = cursor
				.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
		tv_name.setText(cursor.getString(nameFieldColumnIndex));
		// The tag is the adapter's cursor object itself rather than copied values.
		view.setTag(cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// 使用layoutinflate解析布局文件，将布局new出来。
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the row's root layout parameters come from the list when it
		// is attached.
		return inflater.inflate(
				R.layout.list_item_localcontact, null);
	}

}
