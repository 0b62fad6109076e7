/*
 * Shows a white strip of face images that play sounds through a RecordManager. A checkbox on the
 * right switches between a row of the first five faces and a grid of all 20 that fills the space
 * above R.id.record_info. Four parallel lists of drawable ids feed one GridViewAdapter, and
 * setAdapterDate picks among them from the isOpen and isPlaying flags. A tap goes through
 * playFace, which switches the other faces to their alternate image, disables the grid and starts
 * the sound; the OnStartPlayFace callbacks call playFace(null) or stopFace to apply or undo this.
 * Sounds only start after setRecordManager has supplied a RecordManager.
 */
package com.brinofen.mwuaah.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.RecordManager;

import java.util.ArrayList;
import java.util.List;

public class FaceVoiceView extends RelativeLayout implements RecordManager.OnStartPlayFace {
	Context context = null;
	ArrayList<Integer> li = null;// 默认 选中列表
	ArrayList<Integer> li_un = null;// 默认 全未选中列表
	ArrayList<Integer> list = null;// 选中列表
	ArrayList<Integer> list_un = null;// 未选中列表
	ArrayList<Integer> list_voice = null;// 语音资源
	GridViewAdapter adapter = null;
	GridView faceView = null;
	CheckBox check = null;
	RecordManager record = null;
	/**
	 * Index whose list_un entry unPlayFace lowered by one, or -1 when none is; enablePlayFace uses
	 * it to add the one back.
	 */
	int playface = -1;// 当前播放语音
	boolean isOpen = false;
	int[] topXY = null;// parent 坐标
	int[] bottomXY = null;// face坐标
	RelativeLayout layoutParent;
	TranslateAnimation openAnim;// 开启表情Grivw View 动画
	TranslateAnimation closeAnim;// 关闭表情Grivw View 动画
	public FaceVoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setBackgroundColor(Color.WHITE);
		li = new ArrayList<Integer>();
		li_un = new ArrayList<Integer>();
		list = new ArrayList<Integer>();
		list_un = new ArrayList<Integer>();
		list_voice = new ArrayList<Integer>();
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setDate();
		initView();
	}
	public void setRecordManager(RecordManager record) {
		this.record = record;
		record.setOnStartPlayFace(this);
	}
	/**
	 * Face i uses record_face01 + 2i in list, the next id in list_un, and raw record01 + i as its
	 * sound, so these resources must have consecutive ids; for i = 3 that is record_face01 + 6,
	 * record_face01 + 7 and record01 + 3. li and li_un repeat the first five entries for the
	 * closed row.
	 */
	private void setDate() {
		for (int i = 0; i < 20; i++) {
			// 未选择 选择的表情资源（drawable 资源id）
			list.add(R.drawable.record_face01 + i * 2);
			list_un.add(R.drawable.record_face01 + i * 2 + 1);
			// 语音资源id（raw）
			list_voice.add(R.raw.record01 + i);
		}
		// 设置默认列表
		for (int i = 0; i < 5; i++) {
			li.add(R.drawable.record_face01 + i * 2);
			li_un.add(R.drawable.record_face01 + i * 2 + 1);
		}
	}
	/**
	 * 设置 滑动窗口
	 */
	private void initView() {
		check = new CheckBox(context);
		check.setOnCheckedChangeListener(check_listener);
		check.setButtonDrawable(R.drawable.btn_face_open);
		LayoutParams checkParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		checkParams.setMargins(0, CommFunc.dip2px(context, 7), 0, 0);
		check.setLayoutParams(checkParams);
		// Id 12 is the value the LEFT_OF rules in open and close refer to.
		check.setId(12);
		checkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		faceView = new GridView(context);
		adapter = new GridViewAdapter(li);
		faceView.setNumColumns(5);
		faceView.setAdapter(adapter);
		faceView.setOnItemClickListener(item_listener);
		faceView.setId(123);
		LayoutParams faceParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		faceParams.addRule(RelativeLayout.LEFT_OF, check.getId());
		faceView.setLayoutParams(faceParams);

		addView(check);
		addView(faceView);
	}

	/**
	 * changeDate keeps a reference to the list it is given, so later edits to list_un or li_un
	 * show up after the next refresh.
	 */
	private class GridViewAdapter extends BaseAdapter {
		List<Integer> list;
		public GridViewAdapter(ArrayList<Integer> listArgu) {
			list = listArgu;
		}

		public void changeDate(ArrayList<Integer> listArgu) {
			list = listArgu;
			notifyDataSetChanged();
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			Integer id = (Integer) getItem(position);
			ImageView face = new ImageView(context);
			face.setImageResource(id);
			face.setPadding(0, CommFunc.dip2px(FaceVoiceView.this.context, 5), 0, CommFunc.dip2px(FaceVoiceView.this.context, 5));
			return face;
		}
	}
	// 播放 表情中的语音
	private void playFace(Integer id) {
		isPlaying = true;
		unPlayFace(id);
		if (record != null && id != null)
			record.startPlayFace(list_voice.get(id));
	}

	/**
	 * isPlaying is cleared before enablePlayFace so its refresh picks a normal-image list and
	 * re-enables the grid.
	 */
	private void stopFace() {
		isPlaying = false;
		enablePlayFace();
	}

	// 设置为未选中
	public void unPlayFace(Integer id) {
		if (id != null) {// 不等于空时 播放指定语音
			list_un.set(id, list_un.get(id) - 1);
			playface = id;
			if (li_un.size() > id)
				li_un.set(id, li_un.get(id) - 1);
		} 
		setAdapterDate();
	}

	// 设置为选中
	public void enablePlayFace() {
		if (playface != -1) {
			list_un.set(playface, list_un.get(playface) + 1);
			if (li_un.size() > playface)
				li_un.set(playface, li_un.get(playface) + 1);
			playface = -1;
		}
		setAdapterDate();
	}
	// 改变Adapter数据源
	private void setAdapterDate() {
		Log.e("setAdapterDate", "isPlaying = " + isPlaying);
		if (isOpen) {
			if (isPlaying)
				adapter.changeDate(list_un);
			else
				adapter.changeDate(list);
		} else {
			if (isPlaying)
				adapter.changeDate(li_un);
			else
				adapter.changeDate(li);
		}
		faceView.setEnabled(!isPlaying);
	}

	private CompoundButton.OnCheckedChangeListener check_listener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			isOpen = isChecked;
			setAdapterDate();
			if (isOpen) {
				open();
			} else {
				close();
			}
		}
	};

	private AdapterView.OnItemClickListener item_listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			playFace(position);
		}
	};
	// 开启gridView
	private void open() {
		// 设置gridView 垂直居中
		LayoutParams faceParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// When open, the grid is centered vertically left of the checkbox and the whole view fills
		// its parent above R.id.record_info; close undoes both.
		faceParams.addRule(RelativeLayout.LEFT_OF, 12);
		faceParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		faceView.setLayoutParams(faceParams);
		// 设置整个视图 全屏
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.ABOVE, R.id.record_info);
		setLayoutParams(params);
	}
	// 关闭gridView
	private void close() {
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.LEFT_OF, 12);
		faceView.setLayoutParams(params);
		LayoutParams paramsFace = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		paramsFace.addRule(RelativeLayout.ABOVE, R.id.record_info);
		setLayoutParams(paramsFace);
	}
	// 设置parent
	public void setParent(RelativeLayout layoutParent) {
		this.layoutParent = layoutParent;
	}
	private void getPosition() {
		if (topXY != null)
			Log.e("", "topXY = " + topXY[0] + "," + topXY[1] + "   bottomXY = "
					+ bottomXY[0] + "," + bottomXY[1]);
		else {
			bottomXY = new int[2];
			topXY = new int[2];
			faceView.getLocationOnScreen(bottomXY);
			layoutParent.getLocationOnScreen(topXY);
			openAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_PARENT, 0);
			closeAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_SELF, 0);
			openAnim.setDuration(5000);
			openAnim.setFillAfter(true);
			closeAnim.setDuration(5000);
			closeAnim.setFillAfter(true);
		}
	}
	boolean isPlaying = false;
	@Override
	public void onPlayingState(boolean isPlay) {
		// Playback that RecordManager starts on its own switches every face to its alternate image
		// without singling one out, because playFace(null) skips both the index change and
		// startPlayFace.
		if (isPlay) {
			playFace(null);
		} else {
			stopFace();
		}
	}
	@Override
	public void onPlayFaceEnd() {
		stopFace();
		
	}
}
