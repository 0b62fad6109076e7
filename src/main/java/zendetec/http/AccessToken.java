/*
 * An immutable holder pairing a login's token and secret with the id of the user who signed in; it
 * has getters only and checks none of its values.
 */
package zendetec.http;

/**
 * 登录（xAuth）换来的访问令牌，以及它所属的用户 id。
 */
public class AccessToken {
	private final String token;
	private final String tokenSecret;
	private final long userId;

	public AccessToken(String token, String tokenSecret, long userId) {
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public long getUserId() {
		return userId;
	}
}
