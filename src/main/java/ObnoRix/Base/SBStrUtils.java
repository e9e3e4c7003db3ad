package ObnoRix.Base;

import java.nio.charset.StandardCharsets;

/**
 * String and byte-buffer helpers. String positions are 1-based, as in Pascal: 0 means not found,
 * and counts past the end or below 1 are clipped, never thrown. Byte-buffer indexes are 0-based.
 */
public class SBStrUtils
{
	public static final String EmptyString = "";

	private static String nz(String S)
	{
		String result = S == null ? "" : S;
		return result;
	}

	public static int stringIndexOf(String S, char C)
	{
		int result;
		result = nz(S).indexOf(C) + 1;
		return result;
	}

	public static int stringIndexOf(String S, String Sub)
	{
		int result;
		result = nz(S).indexOf(nz(Sub)) + 1;
		return result;
	}

	/**
	 * Pascal's Copy: Count chars from the 1-based Start.
	 */
	public static String stringSubstring(String S, int Start, int Count)
	{
		String result = "";
		S = nz(S);
		int from = Math.max(Start, 1) - 1;
		int to = (int)Math.min((long)from + Math.max(Count, 0), S.length());
		if (from < to)
			result = S.substring(from, to);
		return result;
	}

	public static String stringSubstring(String S, int Start)
	{
		String result = stringSubstring(S, Start, Integer.MAX_VALUE);
		return result;
	}

	/**
	 * Pascal's Delete: Count chars from the 1-based Start; a Start outside the string changes
	 * nothing.
	 */
	public static String stringRemove(String S, int Start, int Count)
	{
		String result = nz(S);
		if (Start >= 1 && Start <= result.length() && Count > 0)
			result = result.substring(0, Start - 1) + stringSubstring(result, (int)Math.min((long)Start + Count, Integer.MAX_VALUE));
		return result;
	}

	public static String stringRemove(String S, int Start)
	{
		String result = stringRemove(S, Start, Integer.MAX_VALUE);
		return result;
	}

	public static String stringTrim(String S)
	{
		String result = nz(S).trim();
		return result;
	}

	public static String stringTrimStart(String S)
	{
		String result = nz(S).replaceAll("^\\s+", "");
		return result;
	}

	public static String stringTrimEnd(String S)
	{
		String result = nz(S).replaceAll("\\s+$", "");
		return result;
	}

	public static boolean stringIsEmpty(String S)
	{
		boolean result = nz(S).isEmpty();
		return result;
	}

	public static boolean stringStartsWith(String S, String Prefix)
	{
		boolean result = nz(S).startsWith(nz(Prefix));
		return result;
	}

	public static boolean stringEndsWith(String S, String Suffix)
	{
		boolean result = nz(S).endsWith(nz(Suffix));
		return result;
	}

	public static String upperCase(String S)
	{
		String result = nz(S).toUpperCase();
		return result;
	}

	public static String lowerCase(String S)
	{
		String result = nz(S).toLowerCase();
		return result;
	}

	public static String stringToUpper(String S)
	{
		String result = upperCase(S);
		return result;
	}

	public static String intToStr(int Value)
	{
		String result = Integer.toString(Value);
		return result;
	}

	/**
	 * Decimal, or hexadecimal after a '$'; throws NumberFormatException on other text.
	 */
	public static int strToInt(String S)
	{
		int[] code = new int[1];
		int result = org.freepascal.rtl.system.fpc_val_sint_unicodestr(4, S, code);
		if (code[0] != 0)
			throw new NumberFormatException("'" + S + "' is not a valid integer value");
		return result;
	}

	public static int strToIntDef(String S, int Default)
	{
		int result;
		try
		{
			result = strToInt(S);
		}
		catch (NumberFormatException e)
		{
			result = Default;
		}
		return result;
	}

	/**
	 * Formats with Java's format rules, which read %d as Pascal's Format does.
	 */
	public static String format(String Fmt, Object[] Args)
	{
		String result = String.format(Fmt, Args);
		return result;
	}

	public static byte[] strToUTF8(String S)
	{
		byte[] result = nz(S).getBytes(StandardCharsets.UTF_8);
		return result;
	}

	public static String utf8ToStr(byte[] Buf)
	{
		String result = Buf == null ? "" : new String(Buf, StandardCharsets.UTF_8);
		return result;
	}

	public static byte[] sbCopy(byte[] Buf)
	{
		byte[] result = sbCopy(Buf, 0, Buf == null ? 0 : Buf.length);
		return result;
	}

	/**
	 * Count bytes from the 0-based Start, clipped to the buffer.
	 */
	public static byte[] sbCopy(byte[] Buf, int Start, int Count)
	{
		int len = (Buf == null ? 0 : Buf.length);
		int from = Math.max(0, Math.min(Start, len));
		int count = Math.max(0, Math.min(Count, len - from));
		byte[] result = new byte[count];
		SBUtils.sbMove(Buf, from, result, 0, count);
		return result;
	}

	/**
	 * The absolute index of Pattern in Buf at or after Start, or -1.
	 */
	public static int sbPos(TByteArrayConst Pattern, byte[] Buf, int Start)
	{
		int result = -1;
		byte[] pattern = Pattern.FData;
		int last = (Buf == null ? 0 : Buf.length) - pattern.length;
		for (int i = Math.max(Start, 0); i <= last && result == -1; i++)
		{
			int j = 0;
			while (j < pattern.length && Buf[i + j] == pattern[j])
				j++;
			if (j == pattern.length)
				result = i;
		}
		return result;
	}

	/**
	 * The number of '/' in Path, so "/" is one folder.
	 */
	public static int countFoldersInPath(String Path)
	{
		int result = 0;
		for (char c : nz(Path).toCharArray())
			if (c == '/')
				result++;
		return result;
	}
}
