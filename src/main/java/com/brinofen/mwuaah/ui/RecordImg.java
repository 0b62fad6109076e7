package com.brinofen.mwuaah.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.IndentifyInfo;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.RecordManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 语音微博的播放图标。文字中带语音标记的微博显示它，点击播放，播放中点击停止；
 * 本地没有录音文件时先下载到 ConfigHelper.RECORD_PATH 再播放。
 * 同一个Adapter的所有行共用一个 RecordManager，行被复用时图标跟着所显示的微博走。
 */
public class RecordImg extends ImageView implements View.OnClickListener,
		RecordManager.OnStateChangedListener {
	private static final String LOGTAG = "RecordImg";
	/** 每个 RecordManager 正在播放的微博ID */
	private static final Map<RecordManager, String> playing = new WeakHashMap<RecordManager, String>();
	private static final Handler uiHandler = new Handler(Looper.getMainLooper());

	private RecordManager recordManager;
	private String blogID;
	private String url;
	private String path;
	private boolean loading = false;
	private boolean failed = false;

	public RecordImg(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	/**
	 * 取出文字中语音标记后面的语音地址；没有标记或标记后没有地址时返回null。
	 */
	public static String getRecordUrl(String text) {
		if (text == null) {
			return null;
		}
		int one = text.lastIndexOf(ConfigHelper.RECORD_MARK_START_ONE);
		int two = text.lastIndexOf(ConfigHelper.RECORD_MARK_START_TWO);
		String rest;
		if (one >= 0 && one >= two) {
			rest = text.substring(one + ConfigHelper.RECORD_MARK_START_ONE.length());
		} else if (two >= 0) {
			rest = text.substring(two + ConfigHelper.RECORD_MARK_START_TWO.length());
		} else {
			return null;
		}
		rest = rest.trim();
		int space = rest.indexOf(' ');
		if (space > 0) {
			rest = rest.substring(0, space);
		}
		return rest.length() == 0 ? null : rest;
	}

	/**
	 * 文字带语音标记时记下微博与语音地址，显示图标并返回true；否则隐藏图标返回false。
	 */
	public boolean isRecordBlog(String blogId, String text, ListView list) {
		String recordUrl = getRecordUrl(text);
		if (recordUrl == null) {
			bind(null, null, null);
			setVisibility(View.GONE);
			return false;
		}
		IndentifyInfo info = new IndentifyInfo();
		info.setBlog_id(blogId);
		info.setRecord_url(recordUrl);
		ConfigHelper.getDataHelper(getContext()).saveIndentifyBlog(info);
		RecordInfo recordInfo = new RecordInfo();
		recordInfo.blogID = blogId;
		ConfigHelper.getDataHelper(getContext()).fillRecordInfo(recordInfo);
		bind(blogId, recordUrl, recordInfo.path);
		setVisibility(View.VISIBLE);
		return true;
	}

	/**
	 * 直接指定录音：urlOrPath 以 http 开头时是网络地址，否则是本地文件。
	 */
	public void setRecordBlog(String id, String urlOrPath, ListView list) {
		if (urlOrPath != null && urlOrPath.startsWith("http")) {
			bind(id, urlOrPath, null);
		} else {
			bind(id, null, urlOrPath);
		}
		setVisibility(View.VISIBLE);
	}

	private void bind(String id, String url, String path) {
		if (id == null || !id.equals(blogID)) {
			loading = false;
			failed = false;
		}
		this.blogID = id;
		this.url = url;
		// 下载过的语音按地址存放，可直接播放
		this.path = path == null && url != null ? fileFor(url).getAbsolutePath() : path;
		refreshIcon();
	}

	public void setRecordManager(RecordManager manager) {
		if (recordManager != null && recordManager != manager) {
			recordManager.removeOnStateChanageListener(this);
		}
		recordManager = manager;
		if (manager != null) {
			manager.setOnStateChangedListener(this);
		}
		refreshIcon();
	}

	public void removeRecordManager() {
		if (recordManager != null) {
			recordManager.removeOnStateChanageListener(this);
		}
		recordManager = null;
	}

	private boolean isPlayingThis() {
		return recordManager != null && blogID != null
				&& recordManager.state() == RecordManager.PLAYING_STATE
				&& blogID.equals(playing.get(recordManager));
	}

	private void refreshIcon() {
		if (isPlayingThis()) {
			setImageResource(R.drawable.record_icon_stop);
		} else if (loading) {
			setImageResource(R.drawable.record_icon_loading);
		} else if (failed) {
			setImageResource(R.drawable.record_icon_fail);
		} else if (!hasLocalFile() && url != null) {
			setImageResource(R.drawable.record_icon_down);
		} else {
			setImageResource(R.drawable.record_icon_play);
		}
	}

	private boolean hasLocalFile() {
		return path != null && new File(path).isFile();
	}

	@Override
	public void onClick(View v) {
		if (recordManager == null || blogID == null || loading) {
			return;
		}
		if (isPlayingThis()) {
			recordManager.stop();
			return;
		}
		if (hasLocalFile()) {
			play(path);
		} else if (url != null) {
			download();
		}
	}

	private void play(String file) {
		RecordManager manager = recordManager;
		manager.stop();
		playing.put(manager, blogID);
		manager.startPlayback(file);
		refreshIcon();
	}

	private void download() {
		loading = true;
		failed = false;
		refreshIcon();
		final String id = blogID;
		final String from = url;
		final Context context = getContext();
		new Thread() {
			public void run() {
				final String file = downRecord(context, id, from);
				uiHandler.post(new Runnable() {
					public void run() {
						if (!id.equals(blogID)) {
							return;
						}
						loading = false;
						if (file == null) {
							failed = true;
							refreshIcon();
							CommFunc.DisplayToast(context, "语音下载失败");
						} else {
							path = file;
							if (recordManager != null) {
								play(file);
							} else {
								refreshIcon();
							}
						}
					}
				});
			}
		}.start();
	}

	private static File fileFor(String url) {
		return new File(ConfigHelper.RECORD_PATH, "voice_" + Integer.toHexString(url.hashCode()));
	}

	/**
	 * 下载语音到 RECORD_PATH，记入语音表，返回本地路径；失败返回null。
	 */
	private static String downRecord(Context context, String id, String from) {
		File file = fileFor(from);
		try {
			file.getParentFile().mkdirs();
			InputStream in = new URL(from).openStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			CommFunc.PrintLog(Log.WARN, LOGTAG, "downRecord:" + e.getMessage());
			file.delete();
			return null;
		}
		ConfigHelper.getDataHelper(context).updateIndentifyBlog(id, file.getAbsolutePath());
		return file.getAbsolutePath();
	}

	@Override
	public void onStateChanged(int state) {
		refreshIcon();
	}

	@Override
	public void onError(int error) {
		if (blogID != null && recordManager != null && blogID.equals(playing.get(recordManager))) {
			failed = true;
			refreshIcon();
		}
	}

	/**
	 * 语音表中一条微博的语音信息，由 DataHelper.fillRecordInfo 填入。
	 */
	public static class RecordInfo {
		public String blogID;
		String path;
		String url;
		boolean haveRecord = false;

		public void setPath(String path) {
			this.path = path;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setHaveRecord(boolean haveRecord) {
			this.haveRecord = haveRecord;
		}
	}
}
