package com.brinofen.mwuaah.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.brinofen.mwuaah.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字表情：表情面板的图片与插入文字中的标记 "[名称]" 一一对应。
 */
public class FaceConstants {

	/** 表情面板的图片，按面板顺序 */
	public static final int[] RES_IDS = {
			R.drawable.face01,
			R.drawable.face02,
			R.drawable.face03,
			R.drawable.face04,
			R.drawable.face05,
			R.drawable.face06,
			R.drawable.face07,
			R.drawable.face08,
			R.drawable.face09,
			R.drawable.face10,
			R.drawable.face11,
			R.drawable.face12,
			R.drawable.face13,
			R.drawable.face14,
			R.drawable.face15,
			R.drawable.face16,
			R.drawable.face17,
			R.drawable.face18,
			R.drawable.face19,
			R.drawable.face20,
			R.drawable.face21,
			R.drawable.face22,
			R.drawable.face23,
			R.drawable.face24,
			R.drawable.face25,
			R.drawable.face26,
			R.drawable.face27,
			R.drawable.face28 };

	/** 与 RES_IDS 对应的文字标记 */
	private static final String[] MARKS = {
			"[微笑]",
			"[嘻嘻]",
			"[哈哈]",
			"[可爱]",
			"[可怜]",
			"[挖鼻]",
			"[吃惊]",
			"[害羞]",
			"[挤眼]",
			"[闭嘴]",
			"[鄙视]",
			"[爱你]",
			"[泪]",
			"[偷笑]",
			"[亲亲]",
			"[生病]",
			"[太开心]",
			"[白眼]",
			"[右哼哼]",
			"[左哼哼]",
			"[嘘]",
			"[衰]",
			"[委屈]",
			"[吐]",
			"[哈欠]",
			"[抱抱]",
			"[怒]",
			"[疑问]" };

	private static final Map<String, Integer> MARK_MAP = new HashMap<String, Integer>();
	static {
		for (int i = 0; i < MARKS.length; i++) {
			MARK_MAP.put(MARKS[i], RES_IDS[i]);
		}
	}

	private static final Pattern FACE_PATTERN = Pattern.compile("\\[(\\S+?)\\]");

	public static int index2resID(int position) {
		return RES_IDS[position];
	}

	public static String index2mark(int position) {
		return MARKS[position];
	}

	/**
	 * 标记（含方括号）对应的图片，未知标记返回 null
	 */
	public static Integer mark2resID(String mark) {
		return MARK_MAP.get(mark);
	}

	/**
	 * 把文字中已知的标记显示为表情图片，文字本身（及长度）不变
	 */
	public static SpannableString replaceText(Context context, String text) {
		SpannableString ss = new SpannableString(text);
		Matcher m = FACE_PATTERN.matcher(text);
		while (m.find()) {
			Integer resId = mark2resID(m.group());
			if (resId != null) {
				ss.setSpan(new ImageSpan(context, resId.intValue(), ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}
}
