// Stand-in for Free Pascal's runtime (org.freepascal.rtl): a small working replacement written
// for this library, not the runtime itself.
package org.freepascal.rtl;

import java.lang.reflect.Array;

/**
 * The compiler helpers that the translated code calls: dynamic arrays and unicode strings.
 */
public class system
{
	/**
	 * Copies as much of old (may be null) as fits into fresh, and returns fresh.
	 */
	public static Object fpc_setlength_dynarr_generic(Object old, Object fresh, boolean unused1, boolean unused2)
	{
		if (old != null)
			System.arraycopy(old, 0, fresh, 0, Math.min(Array.getLength(old), Array.getLength(fresh)));
		return fresh;
	}

	public static void fpc_initialize_array_dynarr(Object[] a, int i)
	{
		a[i] = Array.newInstance(a.getClass().getComponentType().getComponentType(), 0);
	}

	public static void fpc_initialize_array_unicodestring(String[] a, int i)
	{
		a[i] = "";
	}

	/**
	 * 0 when equal, null counting as "".
	 */
	public static int fpc_unicodestr_compare_equal(String a, String b)
	{
		int result = (a == null ? "" : a).equals(b == null ? "" : b) ? 0 : 1;
		return result;
	}

	public static void fpc_unicodestr_concat(String[] dest, String a, String b)
	{
		fpc_unicodestr_concat_multi(dest, new String[] {a, b});
	}

	public static void fpc_unicodestr_concat_multi(String[] dest, String[] parts)
	{
		StringBuilder result = new StringBuilder();
		for (String part : parts)
			if (part != null)
				result.append(part);
		dest[0] = result.toString();
	}

	/**
	 * Returns s with its 1-based char at index1 replaced by c.
	 */
	public static String fpc_unicodestr_setchar(String s, int index1, char c)
	{
		StringBuilder result = new StringBuilder(s);
		result.setCharAt(index1 - 1, c);
		return result.toString();
	}

	/**
	 * Pascal's Val for a signed integer of size bytes: leading spaces, a sign, then decimal digits
	 * or '$' and hexadecimal digits. code[0] is 0 on success, else the 1-based position of the first
	 * bad character.
	 */
	public static int fpc_val_sint_unicodestr(int size, String s, int[] code)
	{
		int len = (s == null ? 0 : s.length());
		int i = 0;
		int radix = 10;
		boolean negative = false;
		long value = 0;
		// The result is an int, so no size above 4 bytes is read.
		long limit = (1L << (Math.min(size, 4) * 8 - 1)) - 1;
		while (i < len && s.charAt(i) == ' ')
			i++;
		if (i < len && (s.charAt(i) == '-' || s.charAt(i) == '+'))
			negative = s.charAt(i++) == '-';
		limit += negative ? 1 : 0;
		if (i < len && s.charAt(i) == '$')
		{
			radix = 16;
			i++;
		}
		code[0] = (i < len) ? 0 : i + 1;
		while (i < len && code[0] == 0)
		{
			int digit = Character.digit(s.charAt(i), radix);
			value = value * radix + digit;
			if (digit < 0 || value > limit)
				code[0] = i + 1;
			i++;
		}
		if (code[0] != 0)
			return 0;
		return (int)(negative ? -value : value);
	}
}
