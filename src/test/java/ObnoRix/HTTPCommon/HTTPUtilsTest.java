/*
 * Checks the HTTP date formatter and the three date forms the reader accepts, the zone offsets it
 * turns into GMT and the strings it rejects. It also checks header lookup, replacement and merging
 * in a string list, and the splitting and joining of URLs and their parameters.
 */
package ObnoRix.HTTPCommon;

import static org.junit.jupiter.api.Assertions.*;

import ObnoRix.Base.TElStringList;

import java.util.Date;

import org.junit.jupiter.api.Test;

class HTTPUtilsTest
{
	/**
	 * Built with the deprecated constructor: years from 1900, months from zero, local zone.
	 */
	static final Date SAMPLE = new Date(94, 10, 6, 8, 49, 37);

	static TElStringList lines(String... Lines)
	{
		TElStringList result = new TElStringList();
		for (String line : Lines)
			result.add(line);
		return result;
	}

	@Test
	void formatsAndReadsHttpDates()
	{
		assertEquals("Sun, 06 Nov 1994 08:49:37 GMT", TElHTTPUtils.dateTimeToHTTPTime(SAMPLE));
		assertEquals(SAMPLE, TElHTTPUtils.httpTimeToDateTime("Sun, 06 Nov 1994 08:49:37 GMT"));
		// The dashed form has the full day name and a two-digit year.
		assertEquals(SAMPLE, TElHTTPUtils.httpTimeToDateTime("Sunday, 06-Nov-94 08:49:37 GMT"));
		// The third form puts the year last and pads the day with a space.
		assertEquals(SAMPLE, TElHTTPUtils.httpTimeToDateTime("Sun Nov  6 08:49:37 1994"));
		// The two-digit year 21 is read in the 2000s, while 94 above is read in the 1900s.
		assertEquals(new Date(121, 5, 9, 10, 18, 14), TElHTTPUtils.httpTimeToDateTime("Wednesday, 09-Jun-21 10:18:14 GMT"));
	}

	@Test
	void movesZoneOffsetsToGmt()
	{
		// The offset is subtracted: 10:49 at +0200 is 08:49 GMT, and 03:19 at -0530 is also 08:49.
		assertEquals(SAMPLE, TElHTTPUtils.httpTimeToDateTime("Sun, 06 Nov 1994 10:49:37 +0200"));
		assertEquals(SAMPLE, TElHTTPUtils.httpTimeToDateTime("Sunday, 06-Nov-94 03:19:37 -0530"));
		// Subtracting two hours from 01:00 moves the result to 23:00 of the day before.
		assertEquals(new Date(121, 5, 8, 23, 0, 0), TElHTTPUtils.httpTimeToDateTime("Wed, 09 Jun 2021 01:00:00 +0200"));
	}

	@Test
	void rejectsBadDates()
	{
		// Rejected with error 100356: a day name that does not match the date, an unknown month, a
		// zone name other than GMT, a short offset, a non-digit year, missing seconds and a
		// missing comma.
		for (String bad : new String[] {"Mon, 06 Nov 1994 08:49:37 GMT", "Sun, 06 Foo 1994 08:49:37 GMT",
			"Sun, 06 Nov 1994 08:49:37 CET", "Sun, 06 Nov 1994 08:49:37 +02", "Sun, 06 Nov 19x4 08:49:37 GMT",
			"Sun, 06 Nov 1994 08:49 GMT", "Sunday 06-Nov-94 08:49:37 GMT"})
			assertEquals(100356, assertThrows(EElHTTPSError.class, () -> TElHTTPUtils.httpTimeToDateTime(bad)).getErrorCode(), bad);
	}

	@Test
	void setsGetsAndMergesHeaders()
	{
		TElStringList headers = lines("Host: a", "Accept: */*", "no colon");
		// The match ignores case, and the replaced line takes the name as given here.
		TElHTTPUtils.setHeaderByName(headers, "HOST", "b");
		// A name that is not present is appended after all lines, including the one with no colon.
		TElHTTPUtils.setHeaderByName(headers, "X-New", "1");
		assertEquals("HOST: b", headers.getString(0));
		assertEquals("X-New: 1", headers.getString(3));
		assertEquals("*/*", TElHTTPUtils.getHeaderByName(headers, "accept"));
		assertEquals("", TElHTTPUtils.getHeaderByName(headers, "Missing"));
		// A space before the colon still matches Host, which is rewritten in place as "Host: x";
		// Via is new, so it is appended and its value loses the leading spaces.
		TElHTTPUtils.mergeHeaders(lines("Host : x", "Via:  proxy"), headers);
		assertEquals(5, headers.getCount());
		assertEquals("Host: x", headers.getString(0));
		assertEquals("proxy", TElHTTPUtils.getHeaderByName(headers, "Via"));
	}

	@Test
	void splitsAndJoinsUrls()
	{
		TElStringList params = new TElStringList();
		// The leading "?" is dropped and the text is split at each "&".
		TElHTTPUtils.parseHTTPParameters(TElHTTPUtils.class, "?a=1&b=2", params);
		assertEquals(2, params.getCount());
		assertEquals("a=1", params.getString(0));
		assertEquals("b=2", params.getString(1));
		assertEquals("http://h/a", TElHTTPUtils.removeURLParams(TElHTTPUtils.class, "http://h/a?x=1"));
		// Without a "?", the whole URL is returned.
		assertEquals("x=1&y", TElHTTPUtils.extractURLParams(TElHTTPUtils.class, "http://h/a?x=1&y"));
		assertEquals("http://h/a", TElHTTPUtils.extractURLParams(TElHTTPUtils.class, "http://h/a"));
		// Joining gives exactly one slash whether it came from the base or from the path.
		assertEquals("http://h/a/b", TElHTTPUtils.urlConcat(TElHTTPUtils.class, "http://h/a", "/b"));
		assertEquals("http://h/a/b", TElHTTPUtils.urlConcat(TElHTTPUtils.class, "http://h/a/", "b"));
	}
}
