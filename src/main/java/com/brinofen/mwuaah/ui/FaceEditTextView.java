/*
 * Inserts text at the cursor instead of replacing the content: setText(String) splices the new
 * text into the current string, passes the whole string through FaceConstants.replaceText to get a
 * SpannableString, and puts the cursor after the insert.
 */
package com.brinofen.mwuaah.ui;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.EditText;

import com.brinofen.mwuaah.util.FaceConstants;

public class FaceEditTextView extends EditText {
	Context context = null;
	public FaceEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	// 在光标处插入文字并替换表情
	public void setText(String text) {
		// A null text clears the field rather than inserting anything.
		if (text == null) {
			super.setText(null);
		} else {
			String str = getText().toString();
			int iCursorStart = getSelectionStart();
			String strStart = str.substring(0, iCursorStart);
			String strEnd = str.substring(iCursorStart, str.length());
			str = strStart + text + strEnd;
			SpannableString spannableString = FaceConstants.replaceText(context,
					str);
			super.setText(spannableString);
			// Example: content "abcd", cursor at 2, text "xy" gives "abxycd", and the cursor moves
			// to 2 + 2 = 4, just after the inserted text.
			setSelection(text.length() + iCursorStart);
		}
	}

}
