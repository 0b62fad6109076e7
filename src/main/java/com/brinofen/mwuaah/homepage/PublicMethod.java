/*
 * Static helpers for a microblog client's screens: relative post times, parsed server dates, text
 * cut out of markup or URL paths, local picture paths, a login/register choice dialog, and span
 * styling of emoticons, @names and #topics in a TextView. The class keeps no instance state, and
 * the only mutable shared state is formatMap, which parseDate fills with one cached formatter per
 * pattern. The path helpers take the last or second-to-last '/' segment of a URL and make sure the
 * target folder exists before returning a path. The dialog either finishes the current Activity or
 * routes to LoginActivity through OnRegiste.
 */
package com.brinofen.mwuaah.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.main.LoginActivity;
import com.brinofen.mwuaah.main.SendDoLauncherInfoThread;
import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.FaceConstants;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用于写一些公共方法
 * 
 */
public class PublicMethod {
	private static String LOGTAG = PublicMethod.class.getSimpleName();
	/**
	 * Resolved once, when the class loads, to the root of external storage.
	 */
	public final static String path = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Keyed by pattern string and filled lazily by parseDate; each formatter it creates is
	 * English-locale and set to GMT.
	 */
	public static Map<String, SimpleDateFormat> formatMap = new HashMap<String, SimpleDateFormat>();
	/**
	 * 处理微博后台传过来的时间日期
	 * 
	 * @param date
	 *            日期
	 * @return 相对本地时间的日期
	 */
	public static String modifyData(Date date) {
		String time = null;
		Long start = date.getTime();
		Date nowTime = new Date();
		Long end = nowTime.getTime();
		long day = 24 * 3600 * 1000;
		long todayMH = 60 * 1000;
		// Today and yesterday are told by the day of the year, which the year check before them
		// makes comparable.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int dateDay = calendar.get(Calendar.DAY_OF_YEAR);
		calendar.setTime(nowTime);
		int nowDay = calendar.get(Calendar.DAY_OF_YEAR);
		// Any date from an earlier year takes the full-year format, so Dec 31 seen on Jan 1 prints
		// as a date rather than 昨天.
		if (date.getYear() < nowTime.getYear()) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			time = sdf.format(date);
		} else if ((end - start) / day <= 1 && dateDay >= (nowDay - 1)) {
			if ((end - start) / day <= 0 && dateDay >= nowDay) {
				// Example: posted 10:00, now 10:45 gives 45 minutes and "今天  10:00"; now 10:12
				// gives "12分钟前"; under one minute gives 刚刚.
				if ((end - start) / (todayMH) >= 30) {
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					time = "今天  " + sdf.format(date);
				} else if ((end - start) / (todayMH) < 30) {
					if ((end - start) / (todayMH) > 0) {
						time = (end - start) / (todayMH) + "分钟前";
					} else {
						time = "刚刚";
					}
				}
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				time = "昨天  " + sdf.format(date);
			}

		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
			time = sdf.format(date);
		}
		return time;
	}

	/**
	 * 截取某一字符串中间的一段字符串
	 * 
	 * @param from
	 * @return
	 */
	public static String clipString(String from) {
		// The '<' search starts at the first '>', so "<a href=x>Name</a>" yields "Name"; without
		// both marks it returns null, and "><" yields an empty string.
		int f = from.indexOf(">");
		int t = from.indexOf("<", f);
		if (f != -1 && t != -1)
			return from.substring(f + 1, t);
		return null;
	}

	/**
	 * 取出最后一个“/”后面的字符串
	 * 
	 * @param url
	 * @return
	 */
	public static String getPicName(String url) {
		// String.split drops trailing empty strings, so "a/b/" gives "b".
		String[] picUrl = url.split("/");
		return picUrl[picUrl.length - 1];
	}

	/**
	 * 取出SD卡对应的图片位置
	 * 
	 * @param url
	 * @return
	 */
	public static String getSDCardPath(String url) {
		String pic = null;
		String[] picUrl = url.split("/");
		// The folder is named after the second-to-last segment: ".../123/abc.jpg" maps to
		// PHOTO_PATH + "123/abc.jpg". A URL without a '/' has only one segment and throws here.
		String pic_path = ConfigHelper.PHOTO_PATH + picUrl[picUrl.length - 2] + "/";
		pic = pic_path + picUrl[picUrl.length - 1];
		File file = new File(pic_path);
		// A plain file sitting at the folder's path is deleted and replaced by a directory; mkdir
		// creates only the last level, so PHOTO_PATH itself must already exist.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
				file.mkdir();
			}
		} else {
			file.mkdir();
		}
		return pic;
	}

	/**
	 * 取出路径中倒数第二段的名称
	 * 
	 * @param url
	 * @return
	 */
	public static String getSDCardFilePathName(String url) {
		String[] picUrl = url.split("/");
		return picUrl[picUrl.length - 2];
	}

	/**
	 * 取出SD卡对应的图片位置
	 * 
	 * @param url
	 * @return
	 */
	public static String getProvinceSDCardPath(String url) {
		String[] picUrl = url.split("/");
		File file = new File(ConfigHelper.IMAGE_PATH);
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
				file.mkdir();
			}
		} else {
			file.mkdir();
		}
		return ConfigHelper.IMAGE_PATH + picUrl[picUrl.length - 2] + ".jpg";
	}

	/**
	 * 使用更多功能对话框
	 */
	public static void onAlertDialog(final Context context) {
		String[] item = { context.getString(R.string.anyhow_sina_login),
				context.getString(R.string.anyhow_quick_regist) };
		new AlertDialog.Builder(context).setTitle(context.getString(R.string.anyhow_use_more))
				.setItems(item, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:// 新浪微博登录
							// The cast on the next line means context must be an Activity; the
							// report thread is started before that Activity finishes.
							new SendDoLauncherInfoThread(context, LoginActivity.DOLAUNCHER_CODE_ANYHOW_LOGIN).start();
							((Activity) context).finish();
							break;
						case 1:// 快速注册
							new SendDoLauncherInfoThread(context, LoginActivity.DOLAUNCHER_CODE_ANYHOW_REGIST).start();
							OnRegiste(context);
							break;
						default:
							break;
						}
					}

				}).setNegativeButton(context.getString(R.string.cancel), null).show();
	}

	/**
	 * 跳转到登录注册页面
	 */
	public static void OnRegiste(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("isAnyhow", true);
		// With CLEAR_TOP, an existing LoginActivity in the task is brought forward and the
		// activities above it are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * 查找以起始符开头、以任一结尾符结束的字段位置（结果未被使用）
	 * 
	 * @param origin
	 *            原始字符串
	 * @param startFlag
	 *            起始符
	 * @param endFlag
	 *            结尾符，数组
	 */
	public static void findFieldEnd(String origin, char startFlag, char[] endFlag) {
		int len = origin.length();
		for (int i = 0; i < origin.length(); i++) {
			int end = 0;
			if (origin.charAt(i) == startFlag) {
				// This loop advances the same i as the outer loop, so the outer search resumes
				// past the end character that was found.
				for (i++; i < len; i++) {
					for (int j = 0; j < endFlag.length; j++) {
						if (origin.charAt(i) == endFlag[j]) {
							end = i;
							break;
						}
					}
					// Reaching the last character counts as the end of a field even when no end
					// character matches.
					if (i == len - 1) {
						end = len - 1;
					}
					if (end != 0) {
						break;
					}

				}
			}
		}
	}

	/**
	 * 判断特殊的字符串接成URLSpan // 把@或#号去掉
	 */
	public static void addURLSpan(final Context context, final TextView tv, final Handler handler, int textcolor) {
		// 保存原始文本
		final String original = tv.getText().toString();
		SpannableString ss = new SpannableString(original);

		// \S excludes whitespace, so "[微笑]" is tried as an emoticon but "[a b]" is not; only marks
		// that mark2resID maps to a positive id get an image.
		Pattern p = Pattern.compile("\\[(\\S+?)\\]"); // 表情正则

		Matcher m = p.matcher(ss); // 表情匹配

		// Inside the brackets '|' is a literal, so a name may hold digits, ASCII letters, CJK
		// ideographs, '_', '-' and '|'; matching stops at the first other character, e.g. ':'.
		Pattern pattern = Pattern.compile("@[\\d|a-z|A-Z|\u4e00-\u9fa5|_|\\-|\\--]+"); // @用户名正则表达式

		Matcher mathc = pattern.matcher(ss); // 链接匹配

		Pattern topic = Pattern.compile("#[^#]+#"); // 话题正则表达式

		Matcher topicMatcher = topic.matcher(ss); // 话题匹配

		// All three matchers read ss, but spans never change its characters, so every start and
		// end stays valid in original.
		while (m.find()) {
			String tempText = m.group(); // 当前与模式匹配的子字符串

			Integer resId = FaceConstants.mark2resID(tempText); // 根据表情标记获取资源ID

			if (resId != null && resId.intValue() > 0) {

				int start = m.start(); // 获取起始位置
				int end = m.end(); // 获取结束位置
				ImageSpan imageSpan = new ImageSpan(context, resId.intValue(), ImageSpan.ALIGN_BOTTOM);
				/** start表名起始位置，end表示一个终止（不包含end位置字符） */
				ss.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		// 处理@用户名
		while (mathc.find()) {
			int start = mathc.start(); // 获取起始位置
			int end = mathc.end(); // 获取结束位置
			ss.setSpan(new ForegroundColorSpan(textcolor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// start + 1 drops the '@': "@Tom:" passes "Tom" with TYPE_USER and the caller's
			// handler.
			ss.setSpan(new StatusTextOnClickSpan(StatusTextOnClickSpan.TYPE_USER, original.substring(
					start + 1, end), context, handler), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Without LinkMovementMethod the TextView does not deliver taps to the clickable
			// spans; it is set only when at least one match exists.
			tv.setMovementMethod(LinkMovementMethod.getInstance());// 设置点击方式
		}

		// Hashes pair from the left, so in "#a#b#" only "#a#" becomes a topic.
		while (topicMatcher.find()) {
			int start = topicMatcher.start();
			int end = topicMatcher.end();

			ss.setSpan(new ForegroundColorSpan(textcolor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Both '#' are trimmed, so "#天气#" passes "天气"; topic spans get no handler.
			ss.setSpan(new StatusTextOnClickSpan(StatusTextOnClickSpan.TYPE_TOPIC, original.substring(start + 1,
					end - 1), context, null), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		}
		tv.setText(ss);
	}

	/**
	 * 判断特殊的字符串接成URLSpan
	 */
	public static void addURLSpan(final Context context, final TextView tv) {
		// 保存原始文本
		final String original = tv.getText().toString();
		SpannableString ss = new SpannableString(original);

		Pattern p = Pattern.compile("\\[(\\S+?)\\]"); // 表情正则

		Matcher m = p.matcher(ss); // 表情匹配

		Pattern pattern = Pattern.compile("@[\\d|a-z|A-Z|\u4e00-\u9fa5|_|\\-|\\--]+"); // 链接正则表达式

		Matcher mathc = pattern.matcher(ss); // 链接匹配

		Pattern topic = Pattern.compile("#[^#]+#"); // 话题正则表达式

		Matcher topicMatcher = topic.matcher(ss); // 话题匹配

		while (m.find()) {
			String tempText = m.group(); // 当前与模式匹配的子字符串

			Integer resId = FaceConstants.mark2resID(tempText); // 根据表情标记获取资源ID

			if (resId != null && resId.intValue() > 0) {

				int start = m.start(); // 获取起始位置
				int end = m.end(); // 获取结束位置
				ImageSpan imageSpan = new ImageSpan(context, resId.intValue(), ImageSpan.ALIGN_BOTTOM);
				/** start表名起始位置，end表示一个终止（不包含end位置字符） */
				ss.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		// 处理@用户名
		while (mathc.find()) {
			int start = mathc.start(); // 获取起始位置
			int end = mathc.end(); // 获取结束位置
			ss.toString().substring(start, end);// 获得点击处文本字符串
			// This overload marks mentions and topics in bold and attaches click spans whose
			// onClick does nothing.
			ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setMovementMethod(LinkMovementMethod.getInstance());// 设置点击方式
			ss.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
				}
			}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		while (topicMatcher.find()) {
			int start = topicMatcher.start();
			int end = topicMatcher.end();
			ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			ss.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {

				}
			}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(ss);
	}

	public static Date parseDate(String date, String pattern) {
		if (date == null || "".equals(date))
			return null;
		// Without a '+', the Chinese zone name becomes "GMT+"; with a '+' it becomes plain "GMT".
		if (date.contains("格林尼治标准时间")) {
			if (!date.contains("+"))
				date = date.replace("格林尼治标准时间", "GMT+");
			else
				date = date.replace("格林尼治标准时间", "GMT");
		}
		else if (date.contains("GMT") && !date.contains("GMT+"))
        {
			date = date.replace("GMT", "GMT+");
        }
		SimpleDateFormat sdf = formatMap.get(pattern);
		if (null == sdf) {
			sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			formatMap.put(pattern, sdf);
		}
		Date d = null;
		try {
			// SimpleDateFormat is not thread-safe, and the cached instance is shared across
			// callers, so parsing locks on it.
			synchronized (sdf) {
				d = sdf.parse(date);
			}
		} catch (ParseException e) {
			// The fallback builds a fresh English formatter left on the device's default time
			// zone, not GMT; if it also fails, null is returned.
			SimpleDateFormat sdfEnUs = new SimpleDateFormat(pattern, Locale.ENGLISH);
			try {
				d = sdfEnUs.parse(date);
			} catch (ParseException pe) {
				pe.printStackTrace();
			}
		}
		return d;
	}

	/**
	 * Colours mentions and topics like the handler overload, but adds no click spans and sets no
	 * movement method.
	 */
	public static void addURLSpan(Context context, TextView tv, int textColor) {
		// 保存原始文本
		String str = tv.getText().toString();
		SpannableString ss = new SpannableString(str);

		Pattern p = Pattern.compile("\\[(\\S+?)\\]"); // 表情正则

		Matcher m = p.matcher(ss); // 表情匹配

		Pattern pattern = Pattern.compile("@[\\d|a-z|A-Z|\u4e00-\u9fa5|_|\\-|\\--]+"); // 链接正则表达式

		Matcher mathc = pattern.matcher(ss); // 链接匹配

		Pattern topic = Pattern.compile("#[^#]+#"); // 话题正则表达式

		Matcher topicMatcher = topic.matcher(ss); // 话题匹配

		while (m.find()) {
			String tempText = m.group(); // 当前与模式匹配的子字符串

			Integer resId = FaceConstants.mark2resID(tempText); // 根据表情标记获取资源ID

			if (resId != null && resId.intValue() > 0) {

				int start = m.start(); // 获取起始位置
				int end = m.end(); // 获取结束位置
				ImageSpan imageSpan = new ImageSpan(context, resId.intValue(), ImageSpan.ALIGN_BOTTOM);
				/** start表名起始位置，end表示一个终止（不包含end位置字符） */
				ss.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		while (mathc.find()) {
			int start = mathc.start(); // 获取起始位置
			int end = mathc.end(); // 获取结束位置
			ss.setSpan(new ForegroundColorSpan(textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		}

		while (topicMatcher.find()) {
			int start = topicMatcher.start();
			int end = topicMatcher.end();

			ss.setSpan(new ForegroundColorSpan(textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(ss);
	}

	/**
	 * 把图片添加到ImageView，如果取不到已保存的图片，就交给PictrueInflateTask异步加载
	 * 
	 * @param mContext
	 *            上下文
	 * @param url
	 *            图片路经
	 * @param photoView
	 *            对应的view
	 */
	public static boolean getSDCardBitmapFromUrl(Context mContext, String url, ImageView photoView, boolean isProfile,
			LinearLayout root) {
		// 首先尝试直接获取已保存的图片
		Bitmap mBitmap = ConfigHelper.getDataHelper(mContext).getImageBitmap(url);
		// A cached bitmap is shown at once, and root is emptied so that photoView is its only
		// child.
		if (mBitmap != null) {
			photoView.setImageBitmap(mBitmap);
			root.removeAllViews();
			root.addView(photoView);
		}
		else
		{
			// On a cache miss PictrueInflateTask receives photoView and root and fills them later;
			// either way the method returns true.
			PictrueInflateTask getPicture = new PictrueInflateTask(mContext, url,isProfile);
			getPicture.execute(photoView, root);
		}

		return true;
	}

	/**
	 * 获得用户当前手机的相关信息
	 * 
	 * @param context
	 */
	public static void userTelephoneMessage(Context context) {
		// Reads the line number, device id and software version, plus screen size through a cast
		// that requires an Activity context.
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String telephonenumber = telephonyManager.getLine1Number(); // 电话号码
		String myImei = telephonyManager.getDeviceId(); // 获得唯一标识
		String version = telephonyManager.getDeviceSoftwareVersion(); // 版本号
		DisplayMetrics dm = new DisplayMetrics(); // 获得一些显示参数
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm); // 获得屏幕的宽度和高度
		int width = dm.widthPixels;
		int height = dm.heightPixels;
	}

}
