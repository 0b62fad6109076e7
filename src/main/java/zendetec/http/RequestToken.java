/*
 * An immutable pair of token and secret obtained before login, with getters only and no checks.
 */
package zendetec.http;

/**
 * 登录前向服务器要的请求令牌。
 */
public class RequestToken {
	private final String token;
	private final String tokenSecret;

	public RequestToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
