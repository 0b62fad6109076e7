/*
 * Pairs a multipart field name with image bytes; the array is stored without a copy, and toString
 * reports only its length, with 0 for null content.
 */
package zendetec.http;

/**
 * multipart 请求里的一张图片：字段名和图片内容。
 */
public class ImageItem {
	private final String name;
	private final byte[] content;

	public ImageItem(String name, byte[] content) {
		this.name = name;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public byte[] getContent() {
		return content;
	}

	@Override
	public String toString() {
		return "ImageItem[" + name + "," + (content == null ? 0 : content.length) + " bytes]";
	}
}
