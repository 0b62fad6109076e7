/*
 * Binds rows of a status cursor to list item views for a feed, one row per item. getView reuses a
 * ViewHolder, then getStatus moves the cursor to the row, clears the shared per-row fields through
 * initDate and fills them from fixed column offsets plus local lookups for the retweeted status
 * and its author. setUserData, setStatusDate and setRetweetedDate then read those fields to fill
 * the author, own-post and retweet sections, so getStatus must run first for each row. One
 * RecordManager is shared by every row's voice view, and stopMedia stops it. status_begin and
 * user_begin set where the status and user column blocks start, and count can cap the number of
 * rows.
 */
package com.brinofen.mwuaah.homepage;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.TImageInfo;
import com.brinofen.mwuaah.ui.RecordImg;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.RecordManager;

import zendetec.Status;
import zendetec.User;

public class StatusCursorAdapter extends BaseAdapter implements
		StatusAdapterInterface {
	protected final String LOGTAG = "StatusListAdapter";
	protected OnUserClickListener userListener;
	protected Bitmap deflaut_Bitmap, deflaut_user_icon;
	/**
	 * Row cap. The constructor sets it from the cursor size and setCount can replace it. getCount
	 * combines it with the live cursor size.
	 */
	protected int count;
	protected Cursor statusCursor;
	protected Context context;
	/**
	 * Column offset of the status block. With the default of 1, getStatus reads the id at column
	 * 2, text at 3 and creation time at 4. It reads the three picture URLs at 5 to 7, the retweet
	 * flag at 19, meta at 20 and the author id at 21. The retweeted status id is at 22 and the
	 * retweeted author id at 23.
	 */
	protected int status_begin = 1;
	/**
	 * Column offset of the user block, 24 by default, just past the last status column. With it,
	 * getUser reads the name at 26, the icon at 33 and the verified flag at 42.
	 */
	protected int user_begin = 1 + 23;
	// user info
	protected String user_name;
	/**
	 * These and the status and retweet fields below hold only the row currently being bound.
	 * initDate clears them so values from the previous row cannot leak into a row whose columns
	 * are null.
	 */
	protected String user_id;
	protected String user_icon;
	protected boolean user_verified;
	// status info
	protected String status_created_at, status_text, status_id,
			status_thumbnail_pic_url, status_bmiddle_pic_url,
			status_original_pic_url;
	// retweeted info
	protected boolean isRetweeted;
	protected String retweeted_user_name, meta, retweeted_user_id;
	protected String retweeted_status_text,
			retweeted_status_thumbnail_url, retweeted_status_bmiddle_url,
			retweeted_status_original_url, retweeted_all_text, retweeted_status_id;
	/**
	 * Holds the numeric status id of the last row that getStatus read.
	 */
	protected long item_position;
	protected TImageInfo tImageInfo;
	protected ListView listView;
	/**
	 * Applied only to the retweet picture, and only after its click listener is set.
	 */
	protected boolean imageViewOnClickable = true;	
	protected boolean userIconOnClickable = true;
	
	/**
	 * A null or closed cursor sets count to 0, so getCount reports an empty list until setCount
	 * changes it. Otherwise the cursor is moved to its first row and its size becomes the cap.
	 * Both default bitmaps are decoded once here and reused for every row.
	 */
	public StatusCursorAdapter(Context context, Cursor cursor,ListView listView) {
		this.context = context;
		statusCursor = cursor;
		if (statusCursor == null || statusCursor.isClosed()) {
			count = 0;
		} else {
			statusCursor.moveToFirst();
			count = statusCursor.getCount();
		}
		
		deflaut_Bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wb_image_default);
		deflaut_user_icon = BitmapFactory.decodeResource(context
				.getResources(), R.drawable.wb_user_default);

		userListener = new OnUserClickListener(context);
		this.listView = listView;	
		
		recordManager = new RecordManager(context);//初始化录音管理器
		
	}		

	public Cursor getCursor() {
		return statusCursor;
	}
	
	/**
	 * 停止音频播放
	 */
	public void stopMedia() {
		if(recordManager != null){
			recordManager.stop();
		}
	}

	public void setStatusBegin(int begin) {
		this.status_begin = begin;
	}

	public void setUserBegin(int begin) {
		this.user_begin = begin;
	}

	@Override
	public int getCount() {
		// Returns 0 for a missing, closed or empty cursor. Below 20, count is ignored and the live
		// cursor size is used; from 20 up it acts as a ceiling. Example: count 50 with 30 rows
		// gives 30, count 20 with 45 rows gives 20, and count 5 with 45 rows gives 45.
		if (count == 0 || statusCursor == null || statusCursor.isClosed()
				|| statusCursor.getCount() == 0) {
			return 0;
		} else {
			if (count < 20)
				return statusCursor.getCount();
			else if (statusCursor.getCount() > count)
				return count;
			else
				return statusCursor.getCount();
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer rather than row data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Reads column 2 as a long, the same column getStatus reads for the id while status_begin
		// is 1. It returns 0 for a missing or closed cursor, a position outside the cursor, or a
		// cursor with two or fewer columns. It also moves the cursor as a side effect.
		if (statusCursor == null || statusCursor.isClosed()) {
			return 0;
		}
		if (!statusCursor.moveToPosition(position)) {
			return 0;
		}
		if (statusCursor.getColumnCount() <= 2)
			return 0;
		return Long.valueOf(statusCursor.getString(2));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder viewHolder;
		// Only a newly inflated view gets a new ViewHolder and its findView lookups. A recycled
		// view reuses the holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.homepage_weibo_list_item,
					null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			findView(viewHolder, convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Fills the shared fields that the three setters below read, so this call must come before
		// them.
		getStatus(statusCursor, position);

		if (statusCursor == null || statusCursor.isClosed()
				|| statusCursor.getCount() <= 0) {
			return convertView;
		}

		setUserData(viewHolder, position);
		setStatusDate(viewHolder, position);
		setRetweetedDate(viewHolder, position);
		return convertView;
	}

	/**
	 * Clears every per-row field, so a column that is null or fails to read leaves null or false
	 * instead of the previous row's value.
	 */
	protected void initDate() {

		user_name = null;
		user_id = null;
		user_icon = null;
		user_verified = false;

		status_created_at = null;
		status_text = null;
		status_id = null;
		status_thumbnail_pic_url = null;
		status_bmiddle_pic_url = null;
		status_original_pic_url = null;

		isRetweeted = false;
		retweeted_user_name = null;
		meta = null;
		retweeted_user_id = null;
		retweeted_status_text = null;
		retweeted_all_text = null;
		retweeted_status_id = null;
		retweeted_status_thumbnail_url = null;
		retweeted_status_bmiddle_url = null;
		retweeted_status_original_url = null;

	}

	/**
	 * Reads the status id column of the last row and leaves the cursor there. This does not
	 * disturb binding, because getView repositions with moveToPosition. Returns null when there is
	 * no usable cursor.
	 */
	public String getLastID() {
		String id = null;
		if (statusCursor != null && !statusCursor.isClosed()
				&& statusCursor.getCount() != 0) {
			statusCursor.moveToLast();
			id = statusCursor.getString(status_begin + 1);
		}
		return id;
	}

	/**
	 * Same as getLastID but for the first row.
	 */
	public String getFirstID() {
		String id = null;
		if (statusCursor != null && statusCursor.getCount() != 0
				&& !statusCursor.isClosed()) {
			statusCursor.moveToFirst();
			id = statusCursor.getString(status_begin + 1);
		}
		return id;
	}

	protected void getStatus(Cursor cursor, int position) {
		initDate();
		int status_map_length = status_begin;

		// A position beyond the cursor skips every read here, so the fields keep the values
		// initDate gave them. getUser still runs afterwards, and any read error there is caught
		// and logged.
		if (cursor.moveToPosition(position)) {
			status_id = cursor.getString(status_map_length + 1);
			
			// Parsed before the try block, so a null or non-numeric id throws out of getStatus
			// instead of being caught.
			item_position = Long.valueOf(status_id);
			try {
				status_text = cursor.getString(status_map_length + 2);
				// Parses the stored date text with this pattern, then reformats it for display
				// through PublicMethod.modifyData.
				status_created_at = PublicMethod.modifyData(PublicMethod.parseDate(
						cursor.getString(status_map_length + 3),
						"EEE MMM dd HH:mm:ss z yyyy"));
				status_thumbnail_pic_url = cursor
						.getString(status_map_length + 4);
				status_bmiddle_pic_url = cursor.getString(status_map_length + 5);
				status_original_pic_url = cursor.getString(status_map_length + 6);

				// The retweet flag is stored as text. parseBoolean gives false for anything but a
				// case-insensitive true, and a null column keeps the false set by initDate.
				if (cursor.getString(status_map_length + 18) != null)
					isRetweeted = Boolean.parseBoolean(cursor.getString(status_map_length + 18));
				meta = cursor.getString(status_map_length + 19);
				// Prefixing an empty string turns a null id into the text null rather than a null
				// reference.
				user_id = "" + cursor.getString(status_map_length + 20);
			} catch (Exception e) {
				// A failure stops the rest of the reads in this block, but the retweet block below
				// still runs.
				e.printStackTrace();
			}
			try {
				// The retweeted status is read only when the cursor has enough columns and that
				// column is non-null. Its text and picture URLs are then loaded from the local
				// store through ConfigHelper.getDataHelper.
				if (cursor.getColumnCount() <= status_map_length + 20
						|| cursor.getString(status_map_length + 21) == null)
					;
				else {
					retweeted_status_id = cursor
							.getString(status_map_length + 21);

					Status status = ConfigHelper.getDataHelper(context).getStatus(
							retweeted_status_id);
					if (status != null) {
						retweeted_status_text = status.getText();
						retweeted_status_thumbnail_url = status
								.getThumbnail_pic();
						// The medium and original URLs are read only when a thumbnail exists, so a
						// retweet without a thumbnail leaves all three null.
						if (retweeted_status_thumbnail_url != null) {
							retweeted_status_bmiddle_url = status
									.getBmiddle_pic();
							retweeted_status_original_url = status
									.getOriginal_pic();
						}
					}
				}
				if (cursor.getColumnCount() <= status_map_length + 22
						|| cursor.getString(status_map_length + 22) == null)
					;
				else {
					retweeted_user_id = cursor
							.getString(status_map_length + 22);
					User user = ConfigHelper.getDataHelper(context).getUser(
							retweeted_user_id);
					if (user != null) {				
						retweeted_user_name = user.getName();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		// Author fields come from the same row, at offsets counted from user_begin.
		getUser(cursor);

		// Built even when nothing was retweeted, but setRetweetedDate shows it only when the
		// retweeted text is non-empty. Example: name a and text hi give @a:hi.
		retweeted_all_text = "@" + retweeted_user_name + ":"
				+ retweeted_status_text;
	}

	protected void getUser(Cursor cursor) {
		int user_map_length = user_begin;
		try {

			user_name = cursor.getString(user_map_length + 2);
			user_icon = cursor.getString(user_map_length + 9);
			user_verified = Boolean.parseBoolean(cursor
					.getString(user_map_length + 18));
		} catch (Exception e) {
			// A failed read only logs a warning. Fields read before the failure keep their values,
			// and the rest keep the values initDate gave them.
			CommFunc.PrintLog(Log.WARN,"StatusListAdapter","exception:"+e.getMessage());
		}
	}

	protected void setUserData(ViewHolder viewHolder, int position) {

		// set image
		viewHolder.wb_user_icon_fr.setVisibility(View.VISIBLE);
		viewHolder.wb_user_name.setTag(R.string.key_userid, user_id);
		viewHolder.wb_user_name.setTag(R.string.key_username, user_name);
		viewHolder.wb_user_icon_fr.setTag(R.string.key_userid, user_id);
		viewHolder.wb_user_icon_fr.setTag(R.string.key_username, user_name);
		
		// Click listeners are attached only while ConfigHelper.bShowAny is false. A recycled view
		// keeps any listener it was given earlier.
		if(ConfigHelper.bShowAny == false){
			viewHolder.wb_user_icon_fr.setOnClickListener(userListener);
			viewHolder.wb_user_name.setOnClickListener(userListener);
		}
		
		if (user_name != null) {
			viewHolder.wb_user_name.setText(user_name);
		} else {
			viewHolder.wb_user_name.setText("");
		}
		viewHolder.wb_user_name.getPaint().setFakeBoldText(true);// 加粗;

		if(user_verified){
			viewHolder.wb_verified.setVisibility(View.VISIBLE);
		}else {
			viewHolder.wb_verified.setVisibility(View.GONE);
		}
		
		// A null icon shows the bitmap decoded in the constructor. Otherwise
		// CommFunc.getImageBitmap loads the URL, with the default resource id also passed in.
		if (user_icon != null) {
			viewHolder.wb_user_icon.setVisibility(View.VISIBLE);
			Bitmap bitmap = CommFunc.getImageBitmap(context, user_icon,
					R.drawable.wb_user_default);
			viewHolder.wb_user_icon.setImageBitmap(bitmap);
		} else {
			viewHolder.wb_user_icon.setImageBitmap(deflaut_user_icon);
		}
	}

	protected void setStatusStyle(Context mContext, TextView text) {
		PublicMethod.addURLSpan(mContext, text, mContext.getResources().getColor(
				R.color.status_text_hightlight));
	}

	protected void setStatusDate(ViewHolder viewHolder, int position) {
		// set image
		if (status_thumbnail_pic_url != null && !status_thumbnail_pic_url.equals("")) {
			viewHolder.wb_image_icon.setVisibility(View.VISIBLE);
			viewHolder.wb_image.setVisibility(View.VISIBLE);
			
			Bitmap bitmap = CommFunc.getImageBitmap(context, status_thumbnail_pic_url,R.drawable.wb_image_default);
			viewHolder.wb_image.setImageBitmap(bitmap);
			viewHolder.wb_image
		 	.setOnClickListener(new OnPictrueClickListener(context,status_bmiddle_pic_url));
		} else {
			viewHolder.wb_image.setVisibility(View.GONE);
			if(retweeted_status_thumbnail_url != null && !retweeted_status_thumbnail_url.equals(""))
				viewHolder.wb_image_icon.setVisibility(View.VISIBLE);
			else
				viewHolder.wb_image_icon.setVisibility(View.GONE);
		}
		
		viewHolder.wb_time.setText(status_created_at);
		// setVoice both sets up the voice view and returns where to cut the text. For a recording
		// post, the last marker and everything after it are left out of the displayed text.
		int end = setVoice(viewHolder.wb_record,status_id,status_text);
		status_text = status_text.substring(0, end);
		viewHolder.wb_text.setText(status_text);
		setStatusStyle(context, viewHolder.wb_text);

	}
	
	/**
	 * For a recording post, returns the index of the last voice marker (RECORD_MARK_START_ONE or
	 * RECORD_MARK_START_TWO) so the text can be cut there. For any other post, returns the full
	 * length. It also attaches or detaches the shared recordManager on the view.
	 */
	protected int setVoice(RecordImg recordImg,String blodID,String blogText){
		
		boolean isRecord = recordImg.isRecordBlog(blodID, blogText,listView);
		
		if(isRecord){
			// Every recording row binds the same recordManager, so stopMedia acts on the manager
			// used by all rows' voice views.
			recordImg.setRecordManager(recordManager);
			// Example: if the first marker last occurs at index 12 and the second is absent (-1),
			// the result is 12. If neither marker occurs, the result is -1.
			return Math.max(blogText.lastIndexOf(ConfigHelper.RECORD_MARK_START_ONE), blogText.lastIndexOf(ConfigHelper.RECORD_MARK_START_TWO));
		}else{
			// A recycled view that no longer shows a recording drops the manager here.
			recordImg.removeRecordManager();
			return blogText.length();
		}
		
	}
	
	
	protected void setRetweetedDate(ViewHolder viewHolder, int position) {
		if (retweeted_status_text != null && !retweeted_status_text.equals("")) {
			viewHolder.trans_wb_layout.setVisibility(View.VISIBLE);
			// The markers are searched in the text that already carries the @name: prefix, so the
			// cut index counts that prefix.
			int end = setVoice(viewHolder.trans_wb_record,retweeted_status_id,retweeted_all_text);
			
			CommFunc.PrintLog(Log.WARN, LOGTAG, "end:"+end);
			// -1 comes only from a recording post whose text has neither marker, and the text is
			// then kept whole.
			if(end != -1)
				retweeted_all_text = retweeted_all_text.substring(0, end);
			viewHolder.trans_wb_text.setText(retweeted_all_text);
			setStatusStyle(context, viewHolder.trans_wb_text);

			if (retweeted_status_thumbnail_url != null && !retweeted_status_thumbnail_url.equals("")) {
				viewHolder.trans_wb_image.setVisibility(View.VISIBLE);
				Bitmap bitmap = CommFunc.getImageBitmap(context, retweeted_status_thumbnail_url,R.drawable.wb_image_default);
				viewHolder.trans_wb_image.setImageBitmap(bitmap);
				viewHolder.trans_wb_image
						.setOnClickListener(new OnPictrueClickListener(context,retweeted_status_bmiddle_url));
				// Lets subclasses turn off picture clicks through setImageViewOnClickable. It comes
				// after setOnClickListener, which makes the view clickable again.
				viewHolder.trans_wb_image.setClickable(imageViewOnClickable);
			} else {
				viewHolder.trans_wb_image.setVisibility(View.GONE);
			}
		} else {
			viewHolder.trans_wb_layout.setVisibility(View.GONE);
		}
	}

	public int setTransWeiboBottonVisiable() {
		return View.VISIBLE;
	}

	/**
	 * Holds a row's view references so that findView runs once per inflated view, not once per
	 * bind.
	 */
	public static class ViewHolder {
		public LinearLayout trans_wb_layout = null;
		public TextView trans_wb_text = null;
		public ImageView wb_image = null;
		public ImageView wb_verified = null;
		public ImageView trans_wb_image = null;
		
		public ImageView wb_user_icon = null;
		public ImageView wb_user_icon_fr = null;
		public TextView wb_user_name = null;
		public ImageView wb_image_icon = null;
		public TextView wb_time = null;
		public TextView wb_text = null;
		public RecordImg wb_record = null;
		public RecordImg trans_wb_record= null;
	}

	@Override
	public void setCount(int count) {
		this.count = count;
	}
	
	/**
	 * setRetweetedDate reads this flag when it binds a retweet picture, so a change affects only
	 * rows bound after it.
	 */
	protected void setImageViewOnClickable(boolean clickable){
		this.imageViewOnClickable = clickable;
	}
	
	protected boolean getImageViewOnClickable(){
		return this.imageViewOnClickable;
	}
	
	protected void setUserIconOnClickable(boolean clickable){
		this.userIconOnClickable = clickable;
	}
	
	protected boolean getUserIconOnClickable(){
		return this.userIconOnClickable;
	}
	
	/**
	 * wb_image_icon is bound to R.id.wb_image and wb_image to R.id.wb_pictrue. The view ids, not
	 * the field names, decide which ImageView each setter changes.
	 */
	protected void findView(ViewHolder viewHolder, View convertView) {
		
		viewHolder.wb_user_icon = (ImageView) convertView.findViewById(R.id.wb_icon);
		viewHolder.wb_user_icon_fr = (ImageView) convertView.findViewById(R.id.wb_fr);
		viewHolder.wb_user_name = (TextView) convertView.findViewById(R.id.wb_user);
		viewHolder.wb_verified = (ImageView)  convertView.findViewById(R.id.wb_verified);
		viewHolder.wb_image_icon = (ImageView) convertView.findViewById(R.id.wb_image);
		viewHolder.wb_image = (ImageView) convertView.findViewById(R.id.wb_pictrue);
		viewHolder.wb_time = (TextView) convertView.findViewById(R.id.wb_time);
		viewHolder.wb_text = (TextView) convertView.findViewById(R.id.wb_text);
		viewHolder.trans_wb_layout = (LinearLayout) convertView
				.findViewById(R.id.trans_wb_Layout);
		viewHolder.trans_wb_text = (TextView) convertView
				.findViewById(R.id.trans_wb_text);
		viewHolder.trans_wb_image = (ImageView) convertView
				.findViewById(R.id.trans_wb_image);
		viewHolder.trans_wb_text = (TextView) convertView
				.findViewById(R.id.trans_wb_text);
		
		viewHolder.wb_record = (RecordImg) convertView
				.findViewById(R.id.record_image);
		viewHolder.trans_wb_record = (RecordImg) convertView
				.findViewById(R.id.trans_record_image);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * Created in the constructor and handed to every recording row through setVoice.
	 */
	RecordManager recordManager = null;
	private interface IsRecord{
		public void isRecord(boolean isRecordBlog,String blog_id,String blog_text,RecordImg recordImg);
	}
	
}
