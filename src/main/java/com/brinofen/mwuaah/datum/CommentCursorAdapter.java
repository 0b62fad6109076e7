/*
 * Adapts the locally stored comment rows to the status list layout. Each row fills the fields of
 * the StatusCursorAdapter base class, and the commented status is shown as a quoted, retweet-style
 * block. Cursor column 1 is the comment id, which getFirstID, getLastID and getItemId read.
 * Columns 2 to 5 give the time, the commented status id, the comment text and the commenter id.
 * The commented status and the commenter's name, icon and verified flag are looked up in the local
 * DataHelper store.
 */
package com.brinofen.mwuaah.datum;

import android.content.Context;
import android.database.Cursor;
import android.widget.ListView;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.homepage.PublicMethod;
import com.brinofen.mwuaah.homepage.StatusCursorAdapter;
import com.brinofen.mwuaah.ui.RecordImg;
import com.brinofen.mwuaah.util.ConfigHelper;

import zendetec.Status;
import zendetec.User;
import zendetec.WeiboException;

public class CommentCursorAdapter extends StatusCursorAdapter {
	private Context context;

	public CommentCursorAdapter(Context context, Cursor c, ListView list) {
		super(context, c, list);
		super.setStatusBegin(1);
		this.context = context;
	}

	private String Str_text_begin;

	@Override
	protected void getStatus(Cursor cursor, int position) {
		initDate();
		if (cursor.moveToPosition(position)) {
			try {
				// The pattern matches dates such as "Tue May 31 17:46:55 +0800 2011". If parsing
				// fails, the trace is printed and status_created_at keeps its earlier value.
				status_created_at = PublicMethod.modifyData(PublicMethod
						.parseDate(cursor.getString(2),
								"EEE MMM dd HH:mm:ss z yyyy"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			status_id = cursor.getString(3);
			status_text = cursor.getString(4);
			// Forcing isRetweeted makes every comment row draw its status through the quoted block
			// that setRetweetedDate styles.
			isRetweeted = true;
			user_id = "" + cursor.getString(5);
			retweeted_status_id = status_id;
			Str_text_begin = "评论我的微博：";
			try {
				Status sta = ConfigHelper.getDataHelper(context).getStatus(
						retweeted_status_id);
				if (sta != null) {
					retweeted_status_text = sta.getText();
					retweeted_status_thumbnail_url = sta.getThumbnail_pic();
					if (retweeted_status_thumbnail_url != null
							&& !retweeted_status_thumbnail_url.equals("")) {
						// A stored status with a thumbnail switches to the picture prefix, and the
						// url is then cleared so the block gets no thumbnail.
						Str_text_begin = "评论我分享的图片：";
						retweeted_status_thumbnail_url = null;
					}
				}
			} catch (WeiboException e) {
				e.printStackTrace();
			}

		}
		// Runs even when moveToPosition fails, using whatever user_id holds at that point.
		getUser(cursor);
		// Example: with stored status text "hello" the block reads "评论我的微博：hello".
		retweeted_all_text = Str_text_begin + retweeted_status_text;

	}

	@Override
	public String getFirstID() {
		String ret = null;
		if ((statusCursor != null) && !statusCursor.isClosed()) {
			if (statusCursor.moveToFirst()) {
				// The first row's comment id serves as the newest id for paging.
				ret = statusCursor.getString(1);
			}
		}
		return ret;
	}

	@Override
	protected void getUser(Cursor cursor) {
		User user = null;
		try {
			user = ConfigHelper.getDataHelper(context).getUser(user_id);
			if (user != null) {
				user_name = user.getName();
				// A null profile URL makes toString throw; the catch below handles it and leaves
				// the remaining fields unset.
				user_icon = user.getProfileImageURL().toString();
				user_verified = user.isVerified();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getLastID() {
		String ret = null;
		if ((statusCursor != null) && !statusCursor.isClosed()) {
			if (statusCursor.moveToLast()) {
				ret = statusCursor.getString(1);
			}
		}
		return ret;
	}

	@Override
	protected void initDate() {
		super.initDate();
	}

	@Override
	public int getCount() {
		int ret = 0;
		// A missing or closed cursor yields 0 rows instead of an exception.
		if ((statusCursor != null) && !statusCursor.isClosed()) {
			ret = statusCursor.getCount();
		}
		return ret;
	}

	@Override
	protected void setRetweetedDate(ViewHolder viewHolder, int position) {

		// Styling is set before the base call, which fills the block's contents.
		viewHolder.trans_wb_text.setMaxLines(2);
		viewHolder.trans_wb_layout
				.setBackgroundResource(R.drawable.bg_comment_status);
		viewHolder.trans_wb_layout.setPadding(0, 5, 0, 10);
		super.setRetweetedDate(viewHolder, position);
	}

	@Override
	public Object getItem(int position) {
		// The position itself is returned, not the row's data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		long ret = -1;
		if ((statusCursor != null) && !statusCursor.isClosed()) {
			if (statusCursor.moveToPosition(position)) {
				// -1 is returned when the cursor is missing, closed or the position is out of
				// range. The ListView passes this value to onItemClick as its id.
				ret = Long.valueOf(statusCursor.getString(1));
			}
		}
		return ret;
	}

	@Override
	protected int setVoice(RecordImg img, String blogID, String blogText) {
		// Returns the text length, or 0 for null text, and leaves img untouched.
		return blogText != null ? blogText.length() : 0;
	}

}
