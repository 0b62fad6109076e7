/*
 * Shows a grid of emoticon images taken from FaceConstants.RES_IDS and reports a tapped cell to
 * the registered OnFaceSelectListener as a resource id and a text mark, both derived from the cell
 * position through FaceConstants. The inner adapter builds its images from the outer context
 * field, which only the attribute-taking (layout inflation) constructor sets.
 */
package com.brinofen.mwuaah.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.brinofen.mwuaah.util.FaceConstants;

/**
 * 表情控件
 */
public class EmotionView extends GridView implements AdapterView.OnItemClickListener {

	private Context context;

	private OnFaceSelectListener mFaceSelectListener;

	public EmotionView(Context context) {
		super(context);
	}

	public EmotionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		setAdapter(new GridViewAdapter(FaceConstants.RES_IDS));
		setOnItemClickListener(this);
	}

	public OnFaceSelectListener getOnFaceSelectListener() {
		return mFaceSelectListener;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With no listener registered a tap is simply ignored; the position, not the item id,
		// drives both lookups.
		if (mFaceSelectListener != null)
			mFaceSelectListener.doAction(FaceConstants.index2resID(position),
					FaceConstants.index2mark(position));
	}

	public void setOnFaceSelectListener(OnFaceSelectListener listener) {
		mFaceSelectListener = listener;
	}

	/**
	 * 表情Adapter
	 */
	class GridViewAdapter extends BaseAdapter
	{
		/**
		 * Each grid position indexes straight into this array, so the cell count equals its
		 * length.
		 */
		int[] resIDs = null;

		public GridViewAdapter(int[] resIDs) {
			this.resIDs = resIDs;
		}

		public int getCount() {
			return this.resIDs.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			// The id is just the position; getItem returns null because callers work from
			// positions only.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView img = new ImageView(context);
			img.setImageResource(resIDs[position]);
			img.setPadding(0, 10, 0, 10);
			return img;
		}
	}

	public interface OnFaceSelectListener {
		/**
		 * 选择表情完成后执行的动作
		 * 
		 * @param resID
		 *            资源ID
		 * @param mark
		 *            标记
		 */
		void doAction(int resID, String mark);
	}
}
