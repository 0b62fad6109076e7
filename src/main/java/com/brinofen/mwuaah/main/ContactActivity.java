/*
 * Lets the user pick a phone number from the device contacts and hands it back to the caller.
 * Contacts are queried sorted by display name and shown through ContactAdapter, which tags each
 * row with its cursor. When a row is tapped, onItemClick reads the name and _ID from that tag,
 * queries all phone rows for the contact and stores them in strArr. One number is returned at
 * once; several open a single-choice dialog whose pick is stored in selIndex. returnNumber reads
 * strArr[selIndex] and finishes with result code 1; a contact with no number only shows a toast.
 */
package com.brinofen.mwuaah.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.homepage.SendMMSActivity;
import com.brinofen.mwuaah.util.CommFunc;

import java.util.List;

public class ContactActivity extends Activity implements
		TitleView.OnTitleActed, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	private TitleView titleview;
	private ListView listview;
	private Cursor cursor;
	private ContactAdapter contactadapter;
	private String strArr[];
	private List<String> listphone ;
	private String LOGTAG = "ContactActivity";
	/**
	 * Index into strArr read by returnNumber on both the single-number path and the dialog path.
	 */
	int selIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because window features cannot be requested once content is
		// set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_localcontact);
		initView();
		// Runs after initView because it attaches the adapter to listview.
		initListData();

	}

	public void initView() {
		listview = (ListView) this.findViewById(R.id.list_contact);
		titleview = (TitleView) findViewById(R.id.title_localcontact);
		titleview.setOnTitleActed(this);
		titleview.setButtonBackground(R.drawable.title_exit, -1);
		titleview.setTitle("通讯录", false);
		listview.setOnItemSelectedListener(this);
		listview.setOnItemClickListener(this);
	}

	public void initListData() {
		Cursor namesCusor = getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.HAS_PHONE_NUMBER }, null,
				null, "display_name ASC");
		// Ties the contacts cursor to the activity lifecycle, so the activity deactivates and
		// closes it.
		startManagingCursor(namesCusor);

		// The adapter is attached only when at least one contact exists; otherwise the list keeps
		// no adapter and only a warning is logged.
		if (namesCusor.moveToFirst()) {
			int nameFieldColumnIndex = namesCusor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			namesCusor.getString(nameFieldColumnIndex);

			int idFieldColumnIndex = namesCusor.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
			namesCusor.getString(idFieldColumnIndex);

			contactadapter = new ContactAdapter(this, namesCusor);

			listview.setAdapter(contactadapter);

		} else
			CommFunc.PrintLog(Log.WARN,LOGTAG, "not found contacts");

	}

	protected void onDestroy() {
		if (cursor != null)
			cursor.close();
		super.onDestroy();
	}

	public void onClickLeftButton() {
		finish();
	}

	public void onClickRightButton() {

	}

	public void onSearch(String str) {

	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	public void onNothingSelected(AdapterView<?> parent) {

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		if (parent == listview)
		{
		    int nameFieldColumnIndex;
			// The tag is the cursor that ContactAdapter.bindView set on the row, and the name and
			// _ID are read from the row it points at.
			Cursor cursor = (Cursor) view.getTag();
			nameFieldColumnIndex = cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			String strname = cursor.getString(nameFieldColumnIndex);
			// 根据contactId查询联系人是否有多个电话
			ContentResolver cr = getContentResolver();
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			// 取得联系人的电话号码
			Cursor phone = cr.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
						+ " = " + contactId, null, null);

			int ncount = phone.getCount();
			if (ncount != 0) {
				int nIndex = 0;
				// strArr is sized to the row count and filled in cursor order; for example, 2
				// phone rows give strArr[0] and strArr[1].
				strArr= new String[ncount];
				while (phone.moveToNext()) 
				{
					String strPhoneNumber = phone.getString(phone
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
					strArr[nIndex] = strPhoneNumber;
					nIndex++;
				}
				phone.close();
				// With ncount 2 a chooser opens; with ncount 1 strArr[selIndex] is returned
				// directly.
				if (ncount > 1)
					showPhoneNum(strname);
				else
					returnNumber(strname);
			} else
			{
				// Closed on this branch as well, so the phone cursor is released on both outcomes.
				phone.close();
				CommFunc.DisplayToast(this,"[" + strname + "]" + "没有可用号码,请先添加!");
			}
		}
	}

	/** Hands the number strArr[selIndex] and the name back to SendMMSActivity and closes. */
	private void returnNumber(String strname)
	{
					String number = strArr[selIndex];
					// Trims and removes dashes; for example, " 555-0100 " becomes "5550100".
					number = number.trim();
					number = number.replaceAll("-", "");
					Log.e(LOGTAG,"recvnum:"+number);
					Bundle bundle = new Bundle();
					bundle.putString("recvnumber", number);
					bundle.putString("recvname", strname.trim());
					Intent intent = new Intent(this, SendMMSActivity.class);
					intent.putExtras(bundle);
					// Uses result code 1, not RESULT_OK, so the caller must check for 1 to read
					// recvnumber and recvname.
					setResult(1, intent);
					finish();
	}
	
	/**
	 * Single-choice list of strArr with the first entry preselected; picking an entry stores its
	 * index in selIndex, OK hands that number back and Cancel dismisses.
	 */
	public void showPhoneNum(final String disname)
	{
	      // Reset so that selIndex matches the first entry, which is preselected when the dialog
	      // opens.
	      selIndex = 0;
	      AlertDialog.Builder ab = new AlertDialog.Builder(this);
	      ab.setTitle(disname)
	        .setSingleChoiceItems(strArr, 0, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	              selIndex = which;
	            }
	        })
	        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	returnNumber(disname);
	            }
	        })
	        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                // Cancel closes only the dialog: nothing is returned and the activity stays
	                // open.
	                dialog.cancel();
	            }
	        })
	        .show();
	}


}
