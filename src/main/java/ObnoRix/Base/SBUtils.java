package ObnoRix.Base;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.freepascal.rtl.TObject;

/**
 * General helpers: freeing, arrays, byte order, hex and the generalized-time form of dates.
 */
public class SBUtils
{
	public static void freeAndNil(Object[] Box)
	{
		if (Box[0] instanceof TObject)
			((TObject)Box[0]).Free();
		Box[0] = null;
	}

	public static void releaseArray(byte[][] Box)
	{
		Box[0] = emptyArray();
	}

	public static void releaseArray(long[][] Box)
	{
		Box[0] = new long[0];
	}

	public static void releaseArrays(byte[][] Box1, byte[][] Box2)
	{
		releaseArray(Box1);
		releaseArray(Box2);
	}

	public static void releaseString(String[] Box)
	{
		Box[0] = "";
	}

	public static byte[] emptyArray()
	{
		byte[] result = new byte[0];
		return result;
	}

	public static void sbMove(byte[] Src, int SrcIndex, byte[] Dst, int DstIndex, int Count)
	{
		if (Count > 0)
			System.arraycopy(Src, SrcIndex, Dst, DstIndex, Count);
	}

	/**
	 * Count is in bytes, 8 per long.
	 */
	public static void sbMove(long[] Src, int SrcIndex, long[] Dst, int DstIndex, int Count)
	{
		if (Count > 0)
			System.arraycopy(Src, SrcIndex, Dst, DstIndex, Count >> 3);
	}

	public static byte[] sbConcatArrays(byte[] A, byte[] B)
	{
		int lenA = (A == null ? 0 : A.length);
		int lenB = (B == null ? 0 : B.length);
		byte[] result = new byte[lenA + lenB];
		sbMove(A, 0, result, 0, lenA);
		sbMove(B, 0, result, lenA, lenB);
		return result;
	}

	/**
	 * One byte per char.
	 */
	public static byte[] bytesOfString(String S)
	{
		int len = (S == null ? 0 : S.length());
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = (byte)S.charAt(i);
		return result;
	}

	public static String stringOfBytes(byte[] Buf)
	{
		StringBuilder result = new StringBuilder();
		if (Buf != null)
			for (byte b : Buf)
				result.append((char)(b & 0xFF));
		return result.toString();
	}

	/**
	 * Upper case, with at least Digits digits.
	 */
	public static String intToHex(int Value, int Digits)
	{
		String result = Integer.toHexString(Value).toUpperCase();
		while (result.length() < Digits)
			result = "0" + result;
		return result;
	}

	/**
	 * Case-sensitive; 0 when equal.
	 */
	public static int compareStr(String A, String B)
	{
		int result = (A == null ? "" : A).compareTo(B == null ? "" : B);
		return result;
	}

	private static SimpleDateFormat generalizedTimeFormat()
	{
		SimpleDateFormat result = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
		result.setTimeZone(TimeZone.getTimeZone("UTC"));
		result.setLenient(false);
		return result;
	}

	/**
	 * YYYYMMDDHHMMSSZ, in UTC.
	 */
	public static String dateTimeToGeneralizedTime(Date D)
	{
		String result;
		result = generalizedTimeFormat().format(D);
		return result;
	}

	/**
	 * Reads YYYYMMDDHHMMSSZ, in UTC; throws IllegalArgumentException on other text.
	 */
	public static Date generalizedTimeToDateTime(String S)
	{
		Date result;
		if (S == null || !S.matches("\\d{14}Z"))
			throw new IllegalArgumentException("Invalid generalized time: " + S);
		try
		{
			result = generalizedTimeFormat().parse(S);
		}
		catch (ParseException e)
		{
			throw new IllegalArgumentException("Invalid generalized time: " + S, e);
		}
		return result;
	}

	public static Date utcNow()
	{
		Date result;
		result = new Date();
		return result;
	}

	/**
	 * Tells whether a caught exception must be rethrown: ordinary (unchecked) failures of parsing
	 * and formatting are left to the caller's own handling, anything else goes on.
	 */
	public static boolean defaultExceptionHandler(Exception E)
	{
		boolean result;
		result = !(E instanceof RuntimeException);
		return result;
	}

	public static byte[] getByteArrayFromDWordLE(int Value)
	{
		byte[] result = new byte[4];
		for (int i = 0; i < 4; i++)
			result[i] = (byte)(Value >>> (8 * i));
		return result;
	}

	public static byte[] getByteArrayFromInt64LE(long Value)
	{
		byte[] result = new byte[8];
		for (int i = 0; i < 8; i++)
			result[i] = (byte)(Value >>> (8 * i));
		return result;
	}

	/**
	 * Reads a little-endian 64-bit value at Index.
	 */
	public static long getInt64(byte[] Buf, int Index)
	{
		long result = 0;
		for (int i = 7; i >= 0; i--)
			result = (result << 8) | (Buf[Index + i] & 0xFF);
		return result;
	}

	public static long swapInt64(long Value)
	{
		long result;
		result = Long.reverseBytes(Value);
		return result;
	}

	/**
	 * Writes V big-endian at Index[0] and advances it by 2.
	 */
	public static void swapUInt16(short V, byte[][] Buf, int[] Index)
	{
		Buf[0][Index[0]] = (byte)(V >> 8);
		Buf[0][Index[0] + 1] = (byte)V;
		Index[0] += 2;
	}

	public static void swapUInt16(short V, byte[][] Buf)
	{
		swapUInt16(V, Buf, new int[] {0});
	}

	/**
	 * Reads a big-endian 16-bit value at Index.
	 */
	public static short swapUInt16(byte[] Buf, int Index)
	{
		short result;
		result = (short)(((Buf[Index] & 0xFF) << 8) | (Buf[Index + 1] & 0xFF));
		return result;
	}
}
