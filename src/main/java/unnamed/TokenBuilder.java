/*
 * Builds key bytes from an eight-character slice of appId, a fixed number, token and a suffix.
 */
package unnamed;

public class TokenBuilder {
	public static byte[] buildKey(String appId, String token) {
		StringBuffer stringBuffer = new StringBuffer();
		if (appId != null) {
			stringBuffer.append(appId);
		}
		stringBuffer.append(553910273).append(token);
		stringBuffer.append("mMcShCsTr");

		// With appId "ab" the slice is "b5539102"; the nine-digit number keeps the string long
		// enough even when appId is null.
		String xStr = stringBuffer.toString().substring(1, 9);

		return KeyCodec.encodeKey(xStr.getBytes()).getBytes();

	}
}
