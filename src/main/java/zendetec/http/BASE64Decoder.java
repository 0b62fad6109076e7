/*
 * Wraps one Base64 string and decodes it to UTF-8 text on demand; a null value throws at decode
 * time, not at construction.
 */
package zendetec.http;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 媒体服务器 XML 回应里 Base64 字段的解码（UTF-8 文本）。
 */
public class BASE64Decoder {
	private final String encoded;

	public BASE64Decoder(String encoded) {
		this.encoded = encoded;
	}

	/** 空值或不是 Base64 时抛出异常 */
	public String processString() throws Exception {
		if (encoded == null)
			throw new Exception("BASE64Decoder: null");
		// All whitespace is removed first, so line-wrapped Base64 still decodes; any other invalid
		// character makes decode throw IllegalArgumentException.
		return new String(Base64.getDecoder().decode(encoded.replaceAll("\\s", "")), StandardCharsets.UTF_8);
	}
}
