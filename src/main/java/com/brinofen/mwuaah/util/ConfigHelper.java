package com.brinofen.mwuaah.util;

import android.content.Context;
import android.os.Environment;

import com.brinofen.mwuaah.beans.TAuthInfo;

import zendetec.User;
import zendetec.Weibo;

/**
 * 全局配置与共享状态：登录用户、共享的 DataHelper 与 Weibo 实例、各类常量。
 */
public class ConfigHelper {

	/** 当前登录用户的ID，null 表示未登录 */
	public static volatile String LoginUserID = null;
	/** 游客模式 */
	public static volatile boolean bShowAny = false;
	/** 是否已在媒体服务器注册成功（注销时清为 false） */
	public static volatile boolean IsLocalRegSuc = false;
	/** 退出时是否清除缓存 */
	public static volatile boolean bExitClearMemory = false;

	/** 每页微博条数 */
	public static final int GET_WEIBO_COUNT = 20;
	/** 首次加载的条数 */
	public static final int GET_WEIBO_FIRSTCOUNT = 5;
	/** 粉丝/关注列表的翻页条数 */
	public static final int GET_WEIBO_FOLLOWERS = 50;

	/** 上传用户行为的首次延时与周期（毫秒） */
	public static final long TIME_DELAY = 60 * 1000;
	public static final long TIME_SENDBEHAVE = 10 * 60 * 1000;

	private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MoWo/";
	public static final String PHOTO_PATH = ROOT_PATH + "photo/";
	public static final String IMAGE_PATH = ROOT_PATH + "image/";
	public static final String RECORD_PATH = ROOT_PATH + "record/";

	// 时间轴类型，存入 t_mystatus.tltype（INT），须为数字且不为 "0"
	public static final String tltype_home = "1";
	public static final String tltype_atme = "2";
	public static final String tltype_favorites = "3";
	public static final String tltype_user_status = "4";
	public static final String tltype_retweeted = "5";

	// 文字后附加的语音链接的起始标记：微博用 ONE，评论用 TWO
	public static final String RECORD_MARK_START_ONE = "【语音】";
	public static final String RECORD_MARK_START_TWO = "【语音评论】";

	/** 屏幕宽度（像素），启动时由 CommFunc.getScreen 设置 */
	public static int Screen_Width_PX = 480;

	// 注册与重置密码的短信号码，启动时由服务器下发的值覆盖
	public static String SMS_REGISTER_NUMBER = "1065750100";
	public static String SMS_RESET_PASSWORD_NUMBER = "1065750101";

	/**
	 * 共享的数据库助手，以 application context 创建
	 */
	public static DataHelper getDataHelper(Context ctx) {
		Context app = ctx.getApplicationContext();
		return DataHelper.getInstance(app != null ? app : ctx);
	}

	/**
	 * 共享的 Weibo 实例，即 OAuthConstant.resetWeibo() 最近一次创建的那个
	 */
	public static Weibo getWeiBoInst() {
		return OAuthConstant.getInstance().getWeibo();
	}

	/**
	 * 当前登录用户的授权信息，无记录时为空的 TAuthInfo
	 */
	public static TAuthInfo getAuthInfo(Context ctx) {
		return getDataHelper(ctx).getAuthInfo(LoginUserID);
	}

	/**
	 * 当前登录用户，本地未缓存时为 null
	 */
	public static User getLoginUser(Context ctx) {
		return getDataHelper(ctx).getUser(LoginUserID);
	}

	public static boolean getIsLocalRegiter() {
		return IsLocalRegSuc;
	}

	public static void setLocalRegisterRet(boolean ret) {
		IsLocalRegSuc = ret;
	}
}
