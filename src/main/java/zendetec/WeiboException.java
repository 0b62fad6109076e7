/*
 * Carries a failed call's message and cause, plus the HTTP status when the server answered; only
 * the message-and-status constructor sets that status, so every other constructor leaves it at -1.
 */
package zendetec;

/**
 * 接口调用失败。statusCode 是服务器回的 HTTP 状态码，没有回应（网络不通、超时）时为 -1。
 */
public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;
	private int statusCode = -1;

	public WeiboException(String msg) {
		super(msg);
	}

	public WeiboException(Exception cause) {
		// A null cause gives an empty message, because calling toString on null would throw here.
		super(cause == null ? "" : cause.toString(), cause);
	}

	public WeiboException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public WeiboException(String msg, Exception cause) {
		super(msg, cause);
	}

	public int getStatusCode() {
		return statusCode;
	}
}
