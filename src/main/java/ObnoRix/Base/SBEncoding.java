package ObnoRix.Base;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class SBEncoding
{
	/**
	 * Percent-encodes S as UTF-8 for a URL or form field (a space becomes '+').
	 */
	public static String urlEncode(String S)
	{
		String result = URLEncoder.encode(S == null ? "" : S, StandardCharsets.UTF_8);
		return result;
	}

	/**
	 * Reverses urlEncode: '+' becomes a space and %XX sequences are read as UTF-8.
	 */
	public static String urlDecode(String S)
	{
		String result = URLDecoder.decode(S == null ? "" : S, StandardCharsets.UTF_8);
		return result;
	}

	/**
	 * Base64 of Buf; WrapLines breaks the text into MIME lines of 76 characters.
	 */
	public static String base64EncodeArray(byte[] Buf, boolean WrapLines)
	{
		String result = (WrapLines ? Base64.getMimeEncoder() : Base64.getEncoder()).encodeToString(Buf);
		return result;
	}
}
