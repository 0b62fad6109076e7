package com.brinofen.mwuaah.homepage;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.datum.DatumActivity;

/**
 * 点击用户名或头像，打开该用户的资料页。用户ID和用户名取自被点击View的tag。
 */
public class OnUserClickListener implements View.OnClickListener {
	private Context context;

	public OnUserClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		Object id = v.getTag(R.string.key_userid);
		Object name = v.getTag(R.string.key_username);
		// 没有有效ID时不打开，否则资料页会显示成登录用户自己的
		if (id == null || id.toString().equals("") || id.toString().equals("null")) {
			return;
		}
		Intent intent = new Intent(context, DatumActivity.class);
		intent.putExtra(context.getString(R.string.key_userid), id.toString());
		intent.putExtra(context.getString(R.string.key_username),
				name == null ? null : name.toString());
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
