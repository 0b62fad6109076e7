package com.brinofen.mwuaah.homepage;

import android.content.Context;
import android.database.Cursor;
import android.widget.ListView;

/**
 * 资料页下方某一用户自己的微博列表。每行都是同一作者，所以点击头像和用户名不再打开资料页。
 */
public class UserStatusCursorAdapter extends StatusCursorAdapter {

	public UserStatusCursorAdapter(Context context, Cursor cursor, ListView listView) {
		super(context, cursor, listView);
		setUserIconOnClickable(false);
	}

	@Override
	protected void setUserData(ViewHolder viewHolder, int position) {
		super.setUserData(viewHolder, position);
		if (!getUserIconOnClickable()) {
			viewHolder.wb_user_icon_fr.setOnClickListener(null);
			viewHolder.wb_user_icon_fr.setClickable(false);
			viewHolder.wb_user_name.setOnClickListener(null);
			viewHolder.wb_user_name.setClickable(false);
		}
	}
}
