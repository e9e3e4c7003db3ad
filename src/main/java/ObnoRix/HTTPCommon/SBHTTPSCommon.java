package ObnoRix.HTTPCommon;

import ObnoRix.Base.SBHTTPSConstants;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.TimeSpan;

import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.Locale;

/**
 * Helpers of the HTTP date parser and the gzip header reader.
 */
public class SBHTTPSCommon
{
	/**
	 * "Mon" gives 1 … "Sun" 7; anything else 0.
	 */
	public static int getWkDay(String S)
	{
		int result = java.util.Arrays.asList(SBHTTPSConstants.WkDays).indexOf(S) + 1;
		return result;
	}

	/**
	 * "Monday" gives 1 … "Sunday" 7; anything else 0.
	 */
	public static int getWeekDay(String S)
	{
		int result = 0;
		for (DayOfWeek day : DayOfWeek.values())
			if (day.getDisplayName(TextStyle.FULL, Locale.ENGLISH).equals(S))
				result = day.getValue();
		return result;
	}

	/**
	 * "Jan" gives 1 … "Dec" 12; anything else 0.
	 */
	public static int getMon(String S)
	{
		int result = java.util.Arrays.asList(SBHTTPSConstants.Months).indexOf(S) + 1;
		return result;
	}

	/**
	 * Reads "hh:mm:ss"; throws EElHTTPSError 100356 on other text.
	 */
	public static TimeSpan strToTimeEx(String S)
	{
		TimeSpan result;
		String[] parts = (S == null ? "" : S).split(":", -1);
		int[] values = new int[] {-1, -1, -1};
		for (int i = 0; i < parts.length && parts.length == 3; i++)
			if (parts[i].matches("\\d{1,2}"))
				values[i] = SBStrUtils.strToInt(parts[i]);
		if (values[0] < 0 || values[0] > 23 || values[1] < 0 || values[1] > 59 || values[2] < 0 || values[2] > 59)
			throw new EElHTTPSError("Invalid date/time parameter", 100356);
		result = new TimeSpan(values[0], values[1], values[2]);
		return result;
	}

	/**
	 * The index of the first zero byte at or after Start, or the length when there is none.
	 */
	public static int findZero(byte[] Buffer, int Start)
	{
		int result = Start;
		while (result < Buffer.length && Buffer[result] != 0)
			result++;
		return result;
	}
}
