/*
 * Builds a duration from hours, minutes and seconds and shifts dates by it; negate and subtract
 * return new objects.
 */
package ObnoRix.Base;

import java.util.Date;

/**
 * A signed length of time, kept in milliseconds.
 */
public class TimeSpan
{
	protected long FMilliseconds;

	public TimeSpan(int Hours, int Minutes, int Seconds)
	{
		// Widens to long before multiplying; for example, 1 h 30 m 5 s gives 5405000.
		FMilliseconds = ((long)Hours * 3600 + (long)Minutes * 60 + Seconds) * 1000;
	}

	public TimeSpan negate()
	{
		TimeSpan result = new TimeSpan(0, 0, 0);
		result.FMilliseconds = -FMilliseconds;
		return result;
	}

	public TimeSpan subtract(TimeSpan Value)
	{
		TimeSpan result = new TimeSpan(0, 0, 0);
		result.FMilliseconds = FMilliseconds - Value.FMilliseconds;
		return result;
	}

	public Date addTo(Date D)
	{
		Date result;
		result = new Date(D.getTime() + FMilliseconds);
		return result;
	}
}
