package com.brinofen.mwuaah.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.datum.DatumActivity;
import com.brinofen.mwuaah.main.MainActivity;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;

/**
 * 微博正文中的可点击文字。type 1：@用户名，打开该用户的资料页；
 * type 2：#话题#，通过MainActivity的TIPIC消息打开话题微博列表。
 */
public class StatusTextOnClickSpan extends ClickableSpan {
	public static final byte TYPE_USER = 1;
	public static final byte TYPE_TOPIC = 2;
	private byte type;
	private String text;
	private Context context;
	private Handler handler;

	public StatusTextOnClickSpan(byte type, String text, Context context, Handler handler) {
		this.type = type;
		this.text = text;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// 保留前面ForegroundColorSpan设置的高亮色，不加下划线
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		if (text == null || text.length() == 0) {
			return;
		}
		if (type == TYPE_TOPIC) {
			openTopic();
		} else if (type == TYPE_USER) {
			openUser();
		}
	}

	private void openTopic() {
		Handler h = handler;
		if (h == null) {
			MainActivity main = findMainActivity();
			if (main != null) {
				h = main.controlHandler;
			}
		}
		if (h != null) {
			Message msg = h.obtainMessage(MainActivity.TIPIC, text);
			h.sendMessage(msg);
		} else {
			// 不在主界面中（如微博详情页），直接打开话题页
			Intent i = new Intent(context, TopicHomepageActivity.class);
			i.putExtra("title", text);
			startScreen(i);
		}
	}

	private MainActivity findMainActivity() {
		Context c = context;
		while (c instanceof Activity) {
			if (c instanceof MainActivity) {
				return (MainActivity) c;
			}
			c = ((Activity) c).getParent();
		}
		return null;
	}

	/**
	 * 只知道用户名：在本地用户表中查出ID后打开资料页。
	 */
	private void openUser() {
		String uid = ConfigHelper.getDataHelper(context).getUserIdByName(text);
		if (uid == null) {
			CommFunc.DisplayToast(context, "找不到用户" + text);
			return;
		}
		Intent i = new Intent(context, DatumActivity.class);
		i.putExtra(context.getString(R.string.key_userid), uid);
		i.putExtra(context.getString(R.string.key_username), text);
		startScreen(i);
	}

	private void startScreen(Intent i) {
		if (!(context instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(i);
	}
}
