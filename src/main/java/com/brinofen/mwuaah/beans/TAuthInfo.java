/*
 * A mutable holder for one account's token, token secret, user id, account name, hdid, two further
 * id strings and three voice settings, with a public key constant for each value. The voice
 * settings start as "0" while every other field starts null, and getVoiceLevel alone normalizes
 * its value on read.
 */
package com.brinofen.mwuaah.beans;

public class TAuthInfo {
	public final static String IDX = "_id";
	public final static String TOKEN = "token";
	public final static String USERID = "userId";
	public final static String TOKENSECRET = "tokenSecret";
	public final static String USERACCOUNT = "useraccount";
	public final static String HDID = "hdid";
	public final static String VOICELEVEL = "voicelevel";
	public final static String VOICE_TIP = "voice_tip";
	public final static String VOICE_TRANSMIT = "voice_transmit";
	public final static String BRINOFEN_SESSION_ID = "brinofen_session_id";
	public final static String BRINOFEN_ID = "brinofen_id";

	/**
	 * All of these stay null until set; only the three fields below have defaults.
	 */
	private String id, token, userId, tokenSecret, userAccount, hdid, strBrinofenUserId, strBrinofenSessionId;
	private String voicelevel = "0";
	private String voice_tip = "0";
	private String voice_transmit = "0";

	public String getVoice_tip() {
		return voice_tip;
	}

	public void setVoice_tip(String voice_tip) {
		this.voice_tip = voice_tip;
	}

	public String getVoice_transmit() {
		return voice_transmit;
	}

	public void setVoice_transmit(String voice_transmit) {
		this.voice_transmit = voice_transmit;
	}

	public String getStrBrinofenUserId() {
		return this.strBrinofenUserId;
	}

	public void setStrBrinofenUserId(String strBrinofenUserId) {
		this.strBrinofenUserId = strBrinofenUserId;
	}

	public String getStrBrinofenSessionId() {
		return this.strBrinofenSessionId;
	}

	public void setStrBrinofenSessionId(String strBrinofenSessionId) {
		this.strBrinofenSessionId = strBrinofenSessionId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getHdid() {
		return hdid;
	}

	public void setHdid(String hdid) {
		this.hdid = hdid;
	}

	// 该字段例外，应防止空指针。
	public String getVoiceLevel() {
		// A null level, or one above 3, is overwritten with "0" and stored, so this getter changes
		// state: "5" returns "0", while "2" stays "2". Negative values pass through, and a
		// non-numeric string makes Integer.parseInt throw NumberFormatException.
		if (null == voicelevel || Integer.parseInt(voicelevel) > 3) {
			voicelevel = "0";
		}
		return voicelevel;
	}

	public void setVoiceLevel(String voice_level) {
		// No range check happens here; an out-of-range value is only corrected on the next
		// getVoiceLevel call.
		this.voicelevel = voice_level;
	}
}
