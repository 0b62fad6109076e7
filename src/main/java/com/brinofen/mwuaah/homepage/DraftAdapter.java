/*
 * A CursorAdapter over the draft table; each row shows text, time, picture and voice length when
 * those columns have values. A date header (yyyy/MM/dd) is shown only for the first draft bound
 * for each day. blogNote maps a day to draft ids in the order they were first bound, and
 * serverBlog maps each id back to its day so deleteFirstBlog can remove it. Because "first"
 * depends on binding order, the owner clears both maps whenever the cursor is reloaded after
 * drafts change.
 */
package com.brinofen.mwuaah.homepage;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.ui.FaceTextView;
import com.brinofen.mwuaah.ui.RecordDuration;
import com.brinofen.mwuaah.ui.RecordImg;
import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.ImageLoader;
import com.brinofen.mwuaah.util.RecordManager;

import java.util.ArrayList;
import java.util.HashMap;

public class DraftAdapter extends CursorAdapter{
	
	boolean isEdit = false;
	
    Context context = null;
    
    ImageLoader loader = null;
    
    ListView listView = null;
    
    RecordManager record = null;
    
    FaceTextView content = null;
    
    TextView blog_time = null;
    
    TextView blog_date = null;
    
    RecordDuration record_duration = null;
    
    ImageView blog_img = null;
    
    RecordImg recorder_icon = null;
    
    LinearLayout blog_container = null;
    
    LinearLayout record_layout = null;
    
    String last_date = null;
    
    ArrayList<String> firstBlog = null;
    
    /**
     * Day (yyyyMMdd) to draft ids in first-bound order; element 0 gets the header.
     */
    HashMap<String, ArrayList<Integer>> blogNote = null;
    
    /**
     * Draft id to its day, used to find the day list on delete.
     */
    HashMap<Integer, String> serverBlog = null;

	public DraftAdapter(Context context, Cursor c,ListView listView,RecordManager record) {
		super(context, c);
		this.context = context;
		this.listView = listView;
		firstBlog = new ArrayList<String>();
		blogNote = new HashMap<String, ArrayList<Integer>>();
		serverBlog = new HashMap<Integer, String>();
		loader = new ImageLoader(context);
		this.record = record;
	}
	
	public boolean isFirstBlog(String date){
		return firstBlog.contains(date);
	}
	
	/**
	 * Registers id under date and returns true when id is that day's first. For ids 7 then 5 on
	 * one day, 7 gives [7] and true, and 5 gives [7, 5] and false. Rebinding 7 still gives true.
	 */
	public boolean isFirstBlog(String date,Integer id){
		
		if(serverBlog.containsKey(id) == false){
			serverBlog.put(id, date);
		}
		
		boolean isFirst;
		
		if(blogNote.containsKey(date)){
			ArrayList<Integer> li = blogNote.get(date);
			
			if(li.contains(id) == false){
				li.add(id);
			}
			if(id.equals(li.get(0))){
				isFirst = true;
			} else {
				isFirst = false;
			}
		} else {
			ArrayList<Integer> list = new ArrayList<Integer>();
			list.add(id);
			blogNote.put(date, list);
			isFirst = true;
		}
		
		return isFirst;
	}
	
	/**
	 * Removes id from both maps and drops the day once its list is empty. After deleting 7 from
	 * [7, 5], 5 becomes first. Unknown ids change nothing.
	 */
	public void deleteFirstBlog(Integer id){
		
		if(serverBlog.containsKey(id)){
			String date = serverBlog.get(id);
			if(blogNote.containsKey(date)){
				ArrayList<Integer> list = blogNote.get(date);
				if(list.contains(id)){
					int index = list.indexOf(id);
					list.remove(index);
					serverBlog.remove(id);
					if(list.size() == 0){
						blogNote.remove(date);
					}
				}
			}
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		// These fields are reassigned on every bind, so they only ever point at the last bound
		// row.
		LinearLayout linear = (LinearLayout) view.findViewById(R.id.blog);
		blog_date = (TextView) view.findViewById(R.id.draft_blog_date);
		content = (FaceTextView)linear.findViewById(R.id.blog_text);
		record_duration = (RecordDuration)linear.findViewById(R.id.record_duration);
		blog_time = (TextView)linear.findViewById(R.id.blog_time);
		blog_img = (ImageView)linear.findViewById(R.id.blog_img);
		recorder_icon = (RecordImg) linear.findViewById(R.id.record_icon);
		blog_container = (LinearLayout)linear.findViewById(R.id.blog_forward);
		record_layout = (LinearLayout)linear.findViewById(R.id.record_layout);
		
		// Every part is hidden first because views are recycled; each is shown again only when its
		// column has data.
		blog_date.setVisibility(View.GONE);
		content.setVisibility(View.GONE);
		blog_time.setVisibility(View.GONE);
		blog_img.setVisibility(View.GONE);
		blog_container.setVisibility(View.GONE);
		record_layout.setVisibility(View.GONE);
		
		Integer id = cursor.getInt(cursor.getColumnIndex("_id"));
		String text = cursor.getString(cursor.getColumnIndex("content"));
		String date = cursor.getString(cursor.getColumnIndex("date"));
		String record_path = cursor.getString(cursor.getColumnIndex("record_path_wav"));
		String duration = cursor.getString(cursor.getColumnIndex("record_duration"));
		String img = cursor.getString(cursor.getColumnIndex("img_path"));
		cursor.getString(cursor.getColumnIndex("forward_id"));
		
		// DraftActivity reads this tag to know which draft was tapped.
		view.setTag(id);
		
		if(text != null){
			try{
				content.setText(text);
			} catch (Exception e){
				content.setText(text);
				e.printStackTrace();
			}
			content.setVisibility(View.VISIBLE);
		}
		
		if(date != null){
			
			// date is stored as yyyyMMddHHmm...
			String d = date.substring(0, 8);
			
			// The header is made visible only for the day's first draft; its text is set either
			// way.
			if(this.isFirstBlog(d,id))
				blog_date.setVisibility(View.VISIBLE);
			
			blog_date.setText(new StringBuilder(d.substring(0, 4)).append("/").
					append(d.substring(4, 6)).append("/").
					append(d.substring(6, 8)).toString());
			
			last_date = d;
			
			// Characters 8 to 12 of the stored date are shown as HH:mm.
			blog_time.setText((date.subSequence(8, 10) + ":" + date.subSequence(10, 12)));
			blog_time.setVisibility(View.VISIBLE);
		}
		
		if(img != null){
			// The path doubles as the tag, so the async callback finds the ImageView only if it
			// still shows this path. A row recycled for another image gives null and is left
			// alone.
			blog_img.setTag(img);
			Bitmap bitmap = loader.loadBitmap(img, new ImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					
					ImageView iv = (ImageView) listView.findViewWithTag(imageUrl);
					if(iv != null){
						iv.setImageBitmap(bitmap);
					}
				}
			});
			blog_img.setImageBitmap(bitmap);
			blog_img.setVisibility(View.VISIBLE);
		}
		
		// The voice part appears only when a wav path is stored; duration is shown as the raw
		// column text.
		if(record_path != null){
			
			record_duration.setText(duration);
			recorder_icon.setRecordManager(record);
			recorder_icon.setRecordBlog(id.toString(), record_path, listView);
			record_layout.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		// Each row is inflated from draft_item with no parent; bindView fills it.
		return ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
				inflate(R.layout.draft_item, null);
	}
	
	/**
	 * Reloads the cursor but does not clear blogNote or serverBlog.
	 */
	public void flashAdapter(){
		
		Cursor cursor = ConfigHelper.getDataHelper(context).getCursorDraft();
		
		changeCursor(cursor);
	}
}
