/*
 * Reuses StatusCursorAdapter's holder and inherited statusCursor to list followers. getView
 * inflates follower_list_item only for views that are not recycled and fills them through
 * findView. It then moves statusCursor to the requested position and writes the name from column 3
 * and the icon from column 9. getCount and getItemId both treat a null or closed cursor as empty.
 * The first and last ID hooks return null and "" here.
 */
package com.brinofen.mwuaah.information;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.homepage.StatusCursorAdapter;
import com.brinofen.mwuaah.util.CommFunc;

public class FollowerListViewAdatper extends StatusCursorAdapter { 
	private Context context;
	private String LOGTAG = "FollowerListViewAdatper";
	
	public FollowerListViewAdatper(Context context, Cursor cursor, ListView list) {
		super(context,cursor,list);
		this.context = context;		
	}
    
	@Override
	public View getView(int pos, View convertView, ViewGroup group) {
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder = null;
			
		// Only a new view is inflated and given a holder; a recycled view already carries its
		// holder in the tag set on this branch.
		if(convertView == null){
			convertView=factory.inflate(R.layout.follower_list_item, null);
	        holder=new ViewHolder();
			findView(holder,convertView);
 	 		convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// column 3: follower name, column 9: icon url
		if (statusCursor.moveToPosition(pos)) {
 		   	holder.wb_text.setText(statusCursor.getString(3));
			holder.trans_wb_image.setImageBitmap(CommFunc.getImageBitmap(context, statusCursor.getString(9), R.drawable.wb_user_default));
		} 
	
		return(convertView);  
	}

	@Override
	protected void findView(ViewHolder holder, View extView) {
		holder.trans_wb_image=(ImageView)extView.findViewById(R.id.fansImageView);
		holder.wb_text=(TextView)extView.findViewById(R.id.fansNameTextView);
	}

	@Override
	public int getCount() {
		int count;
		// A null or closed cursor reports 0 rows, so the list asks for no views.
		if((null==statusCursor)||(statusCursor.isClosed())) 
			count = 0;
		else
			count = statusCursor.getCount();
		return count;
	}
	
	@Override
	public String getFirstID() {
		return null;
	}

	@Override
	public Object getItem(int pos) {
		CommFunc.PrintLog(Log.WARN,LOGTAG, "getitem:"+pos);
		// Returns the position itself, boxed as an Integer, not the row data.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		long statusid=-1;
		// The else pairs with the inner if, so the log fires only when an open cursor cannot reach
		// pos; a null or closed cursor silently yields -1. Column 1 must hold a decimal number, or
		// Long.valueOf throws NumberFormatException.
		if((null!=statusCursor)&&(!statusCursor.isClosed()))
			if (statusCursor.moveToPosition(pos)) {
				statusid=Long.valueOf(statusCursor.getString(1));
			}
			else
				CommFunc.PrintLog(Log.WARN,LOGTAG, "getItemId:"+pos);
		return statusid;
	}

	@Override
	public String getLastID() {
		return "";
	} 

}
