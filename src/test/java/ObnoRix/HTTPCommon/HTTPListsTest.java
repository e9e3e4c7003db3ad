/*
 * Checks the multipart part list, byte range list and request parameter set. The multipart checks
 * cover adding, inserting and deleting parts, index errors and which streams clear frees. The
 * range checks cover unset slots, writes past the count, cloning and assign. The request parameter
 * checks cover a clone's independence and assigning from the base parameter class.
 */
package ObnoRix.HTTPCommon;

import static org.junit.jupiter.api.Assertions.*;

import ObnoRix.Base.TElMemoryStream;

import java.util.Date;

import org.junit.jupiter.api.Test;

class HTTPListsTest
{
	/**
	 * Records whether Destroy ran, so the list's clearing can be shown to free only owned streams.
	 */
	static class TrackedStream extends TElMemoryStream
	{
		boolean FFreed;

		public void Destroy()
		{
			FFreed = true;
			super.Destroy();
		}
	}

	@Test
	void buildsMultipartList()
	{
		TElHTTPMultipartList list = new TElHTTPMultipartList();
		TrackedStream owned = new TrackedStream();
		TrackedStream kept = new TrackedStream();
		// Each add returns the new part's index.
		assertEquals(0, list.addFormField("name", "value"));
		assertEquals(1, list.addFormFile("file", "a.txt", "text/plain", owned, true));
		assertEquals(2, list.addContentStream("<id>", "image/png", kept, false));
		// Adding null is refused with -1; add() with no argument appends an empty part.
		assertEquals(-1, list.add(null));
		assertEquals(3, list.add());
		TElHTTPMultipartPart first = new TElHTTPMultipartPart();
		// Inserting at 0 moves every other part up one index.
		list.insert(0, first);
		assertSame(first, list.getPart(0));
		assertEquals("value", list.getPart(1).getFieldValue());
		assertEquals("a.txt", list.getPart(2).getFilename());
		assertSame(owned, list.getPart(2).getStream());
		assertEquals("<id>", list.getPart(3).getContentID());
		// Five parts minus one leaves 4.
		list.delete(0);
		assertEquals(4, list.getCount());
		// Clearing frees the stream added with CloseStream true and leaves the other alone.
		list.clear();
		assertEquals(0, list.getCount());
		assertTrue(owned.FFreed);
		assertFalse(kept.FFreed);
	}

	@Test
	void rejectsMultipartIndexOutOfBounds()
	{
		TElHTTPMultipartList list = new TElHTTPMultipartList();
		list.addFormField("a", "1");
		list.addFormField("b", "2");
		assertEquals("Index out of bounds (5).", assertThrows(EElHTTPSError.class, () -> list.getPart(5)).getMessage());
		// Negative indexes fail as well, and delete rejects an index equal to the count.
		assertThrows(EElHTTPSError.class, () -> list.getPart(-1));
		assertThrows(EElHTTPSError.class, () -> list.delete(2));
	}

	@Test
	void holdsByteRanges()
	{
		TElHTTPRanges ranges = new TElHTTPRanges();
		assertEquals(0, ranges.getRangeCount());
		// An unset or out-of-range slot reads as -2.
		assertEquals(-2, ranges.getRangeStart(0));
		ranges.setRangeCount(3);
		ranges.setRangeStart(0, 0);
		ranges.setRangeEnd(0, 499);
		ranges.setRangeStart(2, 1000);
		// A write past the count is ignored and does not grow the list.
		ranges.setRangeEnd(5, 7);
		assertEquals(3, ranges.getRangeCount());
		assertEquals(-2, ranges.getRangeEnd(2));
		assertEquals(-2, ranges.getRangeStart(1));
		assertEquals(-2, ranges.getRangeEnd(3));
		// The clone copies the count and every start and end, including unset ones.
		TElHTTPRanges copy = (TElHTTPRanges)ranges.clone_2();
		assertEquals(3, copy.getRangeCount());
		assertEquals(499, copy.getRangeEnd(0));
		assertEquals(1000, copy.getRangeStart(2));
		assertEquals(-2, copy.getRangeEnd(2));
		ranges.setRangeCount(1);
		// assign replaces the count, so the copy shrinks to one unset range.
		copy.assign(ranges);
		assertEquals(1, copy.getRangeCount());
		assertEquals(-2, copy.getRangeEnd(0));
	}

	@Test
	void copiesRequestParams()
	{
		TElHTTPCustomRequestParams params = new TElHTTPCustomRequestParams();
		// A new parameter set starts with the library's default user agent.
		assertEquals("ObnoRix", params.getUserAgent());
		params.setHost("h.org");
		params.setUsername("user");
		params.setPassword("secret");
		params.setAccept("text/html");
		params.setIfModifiedSince(new Date(5000));
		params.getAcceptRanges().setRangeCount(1);
		// The clone copies the strings, the date and the range list.
		TElHTTPCustomRequestParams copy = (TElHTTPCustomRequestParams)params.clone_2();
		assertEquals("h.org", copy.getHost());
		assertEquals("user", copy.getUsername());
		assertEquals("secret", copy.getPassword());
		assertEquals("text/html", copy.getAccept());
		assertEquals(new Date(5000), copy.getIfModifiedSince());
		assertEquals(1, copy.getAcceptRanges().getRangeCount());
		// Destroying the clone leaves the original's range list intact, so the clone has a range
		// list of its own.
		copy.Destroy();
		assertEquals(1, params.getAcceptRanges().getRangeCount());
		TElHTTPCustomRequestParams other = new TElHTTPCustomRequestParams();
		// Assigning from the base class copies nothing and leaves the fields as they were.
		other.assign(new TElHTTPParams());
		assertEquals("", other.getHost());
		other.assign(params);
		assertEquals("secret", other.getPassword());
	}
}
