/*
 * English weekday and month abbreviations for HTTP dates, with Monday and January at index 0.
 */
package ObnoRix.Base;

public class SBHTTPSConstants
{
	public static final String[] WkDays = new String[] {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
	public static final String[] Months = new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
}
