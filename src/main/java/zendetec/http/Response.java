/*
 * Holds one HTTP reply's status code and body bytes, and reads the body as UTF-8 text, an XML DOM,
 * or a JSON object or array; every parse failure is wrapped in WeiboException.
 */
package zendetec.http;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

import zendetec.WeiboException;

/**
 * 一次 HTTP 请求的回应：状态码和回应体。
 */
public class Response {
	private final int statusCode;
	private final byte[] body;

	public Response(int statusCode, byte[] body) {
		this.statusCode = statusCode;
		// A null body becomes an empty array, so none of the readers meets null; an empty body
		// then fails in the JSON or XML parser instead.
		this.body = body == null ? new byte[0] : body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String asString() throws WeiboException {
		try {
			return new String(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new WeiboException(e);
		}
	}

	public Document asDocument() throws WeiboException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// With this feature set, the parser rejects any document that has a DOCTYPE; a
				// parser that lacks the feature throws here, and parsing goes on without it.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception x) {
				// the parser does not know this feature
			}
			return factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
		} catch (Exception e) {
			throw new WeiboException("XML解析失败：" + e.toString(), e);
		}
	}

	public JSONObject asJSONObject() throws WeiboException {
		try {
			// Both JSON readers go through asString, so the body is always decoded as UTF-8 before
			// parsing.
			return new JSONObject(asString());
		} catch (JSONException e) {
			throw new WeiboException(e);
		}
	}

	public JSONArray asJSONArray() throws WeiboException {
		try {
			return new JSONArray(asString());
		} catch (JSONException e) {
			throw new WeiboException(e);
		}
	}
}
