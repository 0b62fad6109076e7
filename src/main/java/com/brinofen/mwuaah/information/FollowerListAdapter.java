/*
 * Shows followers from a cursor as rows of follower_list_item. newView inflates the row layout.
 * bindView fills the name from cursor column 3 and the icon from column 9, using
 * CommFunc.getImageBitmap with wb_user_default as the default drawable. notifyDataChanged swaps in
 * a new cursor through changeCursor and then runs onContentChanged, which also logs a warning.
 */
package com.brinofen.mwuaah.information;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.util.CommFunc;

public class FollowerListAdapter extends CursorAdapter {
	private Context context;
	private String LOGTAG = "FollowerListAdapter";
	class ViewHolder {
		ImageView viewImage;
		TextView name;
		TextView num;
	}
	
	
	public FollowerListAdapter(Context context, Cursor cursor) {
		super(context,cursor);
		this.context = context;
	}
	
	/**
	 * Swaps the cursor first, so the onContentChanged that follows acts on the new cursor rather
	 * than the old one.
	 */
	public void notifyDataChanged(Cursor cursor) {
		changeCursor(cursor);
		onContentChanged();
	}
	
	@Override
	public void changeCursor(Cursor cursor)
	{
		super.changeCursor(cursor);
	}
	
	protected void onContentChanged()
	{
		super.onContentChanged();
		CommFunc.PrintLog(Log.WARN,LOGTAG, "onContentChanged");
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		CommFunc.PrintLog(Log.WARN,LOGTAG, "bindView:"+cursor.getPosition());
        ViewHolder vholder;
        
        // A fresh holder is built on every bind instead of being read back from the view's tag, so
        // the tag always holds the holder of the latest bind.
        vholder = new ViewHolder();
        vholder.viewImage = (ImageView) view.findViewById(R.id.fansImageView);
        vholder.name = (TextView) view.findViewById(R.id.fansNameTextView);
        view.setTag(vholder);

        // column 3: follower name, column 9: icon url
        vholder.name.setText(cursor.getString(3));
		// The image call runs on the bind path, so the icon is set before the row is returned for
		// display.
		vholder.viewImage.setImageBitmap(CommFunc.getImageBitmap(context, 
				cursor.getString(9), 
				R.drawable.wb_user_default));	 
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// 使用layoutinflate解析布局文件，将布局new出来。
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout convertView = (LinearLayout) inflater
                  .inflate(R.layout.follower_list_item, null);
		
		return convertView;
	}
}
