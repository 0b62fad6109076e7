/*
 * Title bar view that inflates the title layout (left and right buttons, a title text and an edit
 * box). It forwards button clicks and non-empty edit text to a single OnTitleActed callback set by
 * the owner. The constructor binds the child views through getView, which every setter depends on.
 * setType, setButtonText, setButtonBackground and setTitle change which children show and how they
 * look. The edit box keeps the soft keyboard suppressed until it is first touched.
 */
package com.brinofen.mwuaah.main;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.mwuaah.R;

public class TitleView extends LinearLayout {

	Button btn_left;
	Button btn_right;
	TextView tv_title;
	


	public final static int TYPE_RECORD_NORMAL = 0;
	public final static int TYPE_RECORD = 1;
	public final static int TYPE_FORWARD = 2;//转发界面
	public final static int TYPE_DRAFT = 3;//草稿界面
	OnTitleActed onTitleActed;
	static final int BUTTON_LEFT = 1;
	static final int BUTTON_RIGHT = 2;
	
	EditText edit;

	/**
	 * Inflated with a null root, so the layout's own root parameters are not applied; fill-width,
	 * wrap-height parameters are set explicitly after addView.
	 */
	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View title = layoutInflater.inflate(R.layout.title, null);
		addView(title);
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		title.setLayoutParams(params);
		getView(title);

	}

	/**
	 * 设置标题栏是否可用
	 * @param is
	 */
	public void setEnable(boolean is){
		btn_left.setEnabled(is);
		btn_right.setEnabled(is);
	}
	/**
	 * Every type clears the button texts so only background images show. TYPE_RECORD_NORMAL and
	 * TYPE_RECORD differ only in the right button's image. TYPE_DRAFT hides the right button with
	 * INVISIBLE, so it keeps its space. An unknown type changes nothing.
	 */
	public void setType(int type) {
		switch (type) {
		case TYPE_FORWARD:
			btn_left.setBackgroundResource(R.drawable.btn_title_exit);
			btn_right.setBackgroundResource(R.drawable.btn_title_seed);
			btn_left.setText(null);
			btn_right.setText(null);
			tv_title.setText(R.string.forward);
			break;
		case TYPE_DRAFT:
			btn_left.setBackgroundResource(R.drawable.btn_title_exit);
			btn_right.setBackgroundResource(R.drawable.btn_title_seed);
			btn_left.setText(null);
			btn_right.setText(null);
			btn_right.setVisibility(View.INVISIBLE);
			tv_title.setText(R.string.draft_name);
			break;
		case TYPE_RECORD_NORMAL:
			btn_left.setBackgroundResource(R.drawable.btn_title_exit);
			btn_right.setBackgroundResource(R.drawable.btn_title_ready);
			btn_left.setText(null);
			btn_right.setText(null);
			tv_title.setText(R.string.record_table);
			break;
		case TYPE_RECORD:
			btn_left.setBackgroundResource(R.drawable.btn_title_exit);
			btn_right.setBackgroundResource(R.drawable.btn_title_seed);
			btn_left.setText(null);
			btn_right.setText(null);
			tv_title.setText(R.string.record_table);
			break;
		}
	}

	/**
	 * Callback for the owner: one search call per non-empty edit change, and one call per button
	 * click.
	 */
	public interface OnTitleActed {
		public void onSearch(String text);

		public void onClickLeftButton();

		public void onClickRightButton();
	}

	public String getEditText() {
		return edit.getText().toString();
	}

	/**
	 * 从布局文件中获取各个控件
	 *
	 * @param view
	 */
	private void getView(View view) {
		btn_left = (Button) view.findViewById(R.id.btn_title_left);
		btn_right = (Button) view.findViewById(R.id.btn_title_right);
		edit = (EditText) view.findViewById(R.id.edit_title);
		tv_title = (TextView)view.findViewById(R.id.text_title);
		

		btn_left.setOnClickListener(onClick);
		btn_right.setOnClickListener(onClick);
		edit.addTextChangedListener(watcher);
        //setInputType方法来使EditText不显示键盘
		edit.setInputType(InputType.TYPE_NULL);
		edit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 使系统的键盘显示出来
				edit.setInputType(InputType.TYPE_CLASS_TEXT);
				edit.onTouchEvent(event);
				return true;
			}

		});

	}

	/**
	 * 设置文本
	 * @param strLeft 左button上的文本
	 * @param strRight 右button上的文本
	 */
	public void setButtonText(String strLeft,String strRight)
	{
		// A null text hides the button with GONE; a non-null text does not make a hidden button
		// visible again.
		if(strLeft==null)
			btn_left.setVisibility(View.GONE);
		else
			btn_left.setText(strLeft);
		if (strRight==null)
			btn_right.setVisibility(View.GONE);
		else
			btn_right.setText(strRight);
	}

	public void setTextViewSize(float size){
		tv_title.setTextSize(size);
	}
	/**
	 * 设置按钮的背景资源
	 * @param nBackgroundLeft 左button的背景资源
	 * @param nBackgroundRight 右button的背景资源
	 */
	public void setButtonBackground(int nBackgroundLeft,int nBackgroundRight)
	{
		// -1 means hide; any other value is used as a drawable id, and the text is cleared so only
		// the image shows.
		if(nBackgroundLeft==-1)
			btn_left.setVisibility(View.GONE);
		else
		{
			btn_left.setText("");
			btn_left.setBackgroundResource(nBackgroundLeft);
		}
		if(nBackgroundRight==-1)
			btn_right.setVisibility(View.GONE);
		else
		{
			btn_right.setText("");
			btn_right.setBackgroundResource(nBackgroundRight);
		}
	}
	/**
	 * 设置按钮是否可点击
	 * @param bClickable
	 */
	public void setButtonClickable(boolean bClickable)
	{
		// Changes only clickability; unlike setEnable, the buttons' enabled state is left as it
		// was.
		btn_left.setClickable(bClickable);
		btn_right.setClickable(bClickable);
	}
	/**
	 * 设置事件响应回调
	 * @param onTitleActed
	 */
	public void setOnTitleActed(OnTitleActed onTitleActed) {
		this.onTitleActed = onTitleActed;
	}

	/*
	 * 设置标题,当为搜索型的时候，输入框为搜索固定字样
	 */
	public void setTitle(String title, boolean for_search) {
		// Search mode shows the edit box instead of the title; a null or empty title shows the
		// title view with whatever text it already had.
		if (for_search == true) {
			tv_title.setVisibility(View.GONE);
			edit.setVisibility(View.VISIBLE);
		} else {
			if (title != null && !title.equals("")){
				edit.setVisibility(View.GONE);
				tv_title.setVisibility(View.VISIBLE);
				tv_title.setText(title);
			} else {
				tv_title.setVisibility(View.VISIBLE);
				edit.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Dispatches by view id; when no callback is set, clicks are ignored.
	 */
	private OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (onTitleActed != null) {
				if (v.getId() == R.id.btn_title_left) {
					onTitleActed.onClickLeftButton();
				} else if (v.getId() == R.id.btn_title_right) {
					onTitleActed.onClickRightButton();
				}
			}

		}
	};

	private TextWatcher watcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Runs after every change. Typing "ab" gives onSearch("a") then onSearch("ab"), while
		// clearing the box to empty sends nothing.
		public void afterTextChanged(Editable s) {
			if (s.length() > 0 && onTitleActed != null) {
				onTitleActed.onSearch(s.toString());
			}
		}
	};
}
