/*
 * Shows the saved drafts from the local database through a DraftAdapter. Tapping a row stops any
 * playing audio, remembers that row's draft id and opens MenuDraft. The menu can open the draft
 * for editing in NewBlogActivity, delete it, or delete every draft. After any menu choice the
 * cursor is reloaded. The RecordManager reports its state through onStateChanged, so leaving the
 * screen stops only audio that is actually playing.
 */
package com.brinofen.mwuaah.homepage;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.DraftBlog;
import com.brinofen.mwuaah.beans.SendStatusDate;
import com.brinofen.mwuaah.main.TitleView;
import com.brinofen.mwuaah.ui.MenuDraft;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.RecordManager;

public class DraftActivity extends Activity implements MenuDraft.OnMenuItemClick,TitleView.OnTitleActed,RecordManager.OnStateChangedListener{
	
	ListView list = null;
	TitleView title = null;
	DraftAdapter adapter = null;
	RecordManager record = null;
	MenuDraft menu = null;
	private String LOGTAG = "DraftActivity";
	boolean b = true;
	/**
	 * -1 until a row is tapped; it then holds the row's _id, which DraftAdapter.bindView stores as
	 * the view tag.
	 */
	int itemId = -1;
	/**
	 * Last state reported by record; stopRecord reads it.
	 */
	int nowState = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.blog_draft);
		
		title = (TitleView) findViewById(R.id.draft_title);
		list = (ListView) findViewById(R.id.draft_list);
		title.setType(TitleView.TYPE_DRAFT);
		title.setOnTitleActed(this);
		
		menu = new MenuDraft(this);
		menu.setOnMenuItemClick(this);
		
		record = new RecordManager(this);
		record.setOnStateChangedListener(this);
		
		Cursor cursor = ConfigHelper.getDataHelper(this).getCursorDraft();
		adapter = new DraftAdapter(this, cursor,list,record);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				stopRecord();
				// The tag is the draft's _id Integer set in bindView.
				itemId = ((Integer)(view.getTag())).intValue();
				menu.show();
			}
		});
		
	}
	
	@Override
	protected void onRestart(){
		
		// Reloads the cursor so changes made in NewBlogActivity show on return. changeCursor
		// closes the old cursor. A draft sent or saved again there leaves the days' first rows
		// stale, so they are found again.
		adapter.blogNote.clear();
		adapter.serverBlog.clear();
		adapter.changeCursor(ConfigHelper.getDataHelper(this).getCursorDraft());
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// changeCursor closes the cursor the list holds.
		adapter.changeCursor(null);
		super.onDestroy();
	}

	@Override
	public void onMenuIntemClick(int id) {
		switch(id){
		case MenuDraft.ONE: // edit the draft
			// The draft is reloaded by id from the database rather than taken from the cursor.
			DraftBlog blog = ConfigHelper.getDataHelper(this).getPieceDraft(itemId+"");
			SendStatusDate sendStatusDate = new SendStatusDate();
			sendStatusDate.setContent(blog.getContent());
			// Coordinates are copied only when both are present; each is parsed as a Double.
			if(blog.getLatitude() != null && blog.getLongitude() != null){
				sendStatusDate.setLatitude(Double.valueOf(blog.getLatitude()));
				sendStatusDate.setLongitude(Double.valueOf(blog.getLongitude()));
			}
			sendStatusDate.setPic(blog.getImg_path());
			sendStatusDate.setRecPath_wav(blog.getRecord_path_wav());
			sendStatusDate.setRecPath_wb(blog.getRecord_path_wb());
			sendStatusDate.setDbId(Integer.valueOf(blog.getId()));
			// A missing duration becomes 0.
			if(blog.getRecord_duration() != null){
				sendStatusDate.setVoiceLen(Long.valueOf(blog.getRecord_duration()));
			} else {
				sendStatusDate.setVoiceLen(0l);
			}
			
			Intent mIntent = new Intent(this,NewBlogActivity.class);  
	        Bundle mBundle = new Bundle();  
	        // NewBlogActivity receives the data as the "date" parcelable, with isHaveDate marking
	        // that it is there.
	        mBundle.putParcelable("date", sendStatusDate);
	        mIntent.putExtra("isHaveDate", true);
	        mIntent.putExtras(mBundle);
	        startActivity(mIntent);
	        
	        
			break;
		case MenuDraft.TWO: // delete the selected draft
			// itemId > 0 skips the initial -1.
			if(itemId > 0) {
				ConfigHelper.getDataHelper(this).deleteDraft(itemId);
				// Drops the id from the day grouping, so the next draft of that day gets the date
				// header.
				adapter.deleteFirstBlog(itemId);
			}
			break;
		case MenuDraft.THREE: // delete all drafts
			// A null id deletes every draft; the grouping maps are cleared to match.
			ConfigHelper.getDataHelper(this).deleteDraft(null);
			adapter.blogNote.clear();
			adapter.serverBlog.clear();
			break;
		default:
			break;
		}
		// Every choice, including an unknown id, swaps in a fresh cursor.
		adapter.changeCursor(ConfigHelper.getDataHelper(this).getCursorDraft());
	}

	@Override
	public void onClickLeftButton() {
		
		CommFunc.PrintLog(Log.WARN, LOGTAG, "onClickLeftButton");
		stopRecord();
		finish();
	}

	@Override
	public void onClickRightButton() {
		
		stopRecord();
		finish();
	}

	@Override
	public void onSearch(String text) {
		
	}

	@Override
	public void onError(int error) {
		
	}
	
	private void stopRecord(){
		// state 2: a record is playing
		if(nowState == RecordManager.PLAYING_STATE){
			record.stop();
		}
	}

	@Override
	public void onStateChanged(int state) {
		
		// Kept so stopRecord only stops while playing.
		nowState = state;
	}
	
	

}
