/*
 * Keeps one shared Weibo client in a lazily created singleton: getWeibo creates it on first use,
 * and resetWeibo always replaces it, dropping any token set on the old client.
 */
package com.brinofen.mwuaah.util;

import zendetec.Weibo;

/**
 * 持有共享的 Weibo 实例；登录时 resetWeibo() 换上一个新的、未带令牌的实例。
 */
public class OAuthConstant {

	private static OAuthConstant instance = null;
	private Weibo weibo = null;

	public static synchronized OAuthConstant getInstance() {
		if (instance == null) {
			instance = new OAuthConstant();
		}
		return instance;
	}

	/**
	 * 新建 Weibo 实例，此后 ConfigHelper.getWeiBoInst() 返回的即是它
	 */
	public synchronized Weibo resetWeibo() {
		weibo = new Weibo();
		return weibo;
	}

	synchronized Weibo getWeibo() {
		if (weibo == null) {
			weibo = new Weibo();
		}
		return weibo;
	}
}
