/*
 * Shows a titled dialog, inflated from menu_draft, with three text items and a button. Any tap
 * closes it, and the three text items report ONE, TWO or THREE to the registered OnMenuItemClick.
 */
package com.brinofen.mwuaah.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinofen.mwuaah.R;

public class MenuDraft extends AlertDialog implements View.OnClickListener {
	TextView one, two, three;
	Button four;
	OnMenuItemClick onMenuItemClick;
	public MenuDraft(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.menu_draft,
				null);
		setView(view, 0, 0, 0, 0);
		one = (TextView) view.findViewById(R.id.menu_draft_01);
		two = (TextView) view.findViewById(R.id.menu_draft_02);
		three = (TextView) view.findViewById(R.id.menu_draft_03);
		four = (Button) view.findViewById(R.id.menu_draft_04);
		setTitle("草稿箱");
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// dismiss runs before the callback, so the dialog closes even without a listener. The
		// fourth button only closes it, because its id has no case and FOUR is never sent.
		dismiss();
		if (onMenuItemClick != null)
			switch (v.getId()) {
			case R.id.menu_draft_01:
				onMenuItemClick.onMenuIntemClick(ONE);
				break;
			case R.id.menu_draft_02:
				onMenuItemClick.onMenuIntemClick(TWO);
				break;
			case R.id.menu_draft_03:
				onMenuItemClick.onMenuIntemClick(THREE);
				break;
			}
	}

	public void setOnMenuItemClick(OnMenuItemClick onMenuItemClick) {
		this.onMenuItemClick = onMenuItemClick;
	}

	public final static int ONE = 1;
	public final static int TWO = 2;
	public final static int THREE = 3;
	public final static int FOUR = 4;

	public static interface OnMenuItemClick {
		public void onMenuIntemClick(int id);
	}
}
