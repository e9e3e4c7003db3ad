/*
 * Checks the cookie type against Set-Cookie header values received at a fixed time. It covers the
 * three expiry date forms and Max-Age, and values that are ignored without error. Outgoing Cookie
 * headers are built in four formats. A cookie is saved to and loaded from an XML element, and
 * cloning and ordering are checked. The domain cookie list is checked for duplicates, lookup and
 * deletion.
 */
package ObnoRix.HTTPCommon;

import static org.junit.jupiter.api.Assertions.*;

import ObnoRix.Base.TSBBoolean;
import ObnoRix.XML.TElXMLDOMElement;

import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

class CookieTest
{
	/**
	 * The deprecated Date constructor counts years from 1900 and months from zero and works in the
	 * local zone; every expected date here is built the same way.
	 */
	static final Date RECEIVED = new Date(121, 5, 1, 12, 0, 0);

	static TElCookie parse(String Header, TSBBoolean Discard)
	{
		TElCookie result = new TElCookie();
		// The receipt time is the base that a Max-Age value is added to.
		result.parseServerCookie(Header, RECEIVED, Discard);
		return result;
	}

	static TElCookie parse(String Header)
	{
		return parse(Header, TSBBoolean.assign(false));
	}

	static TElXMLDOMElement newElement() throws Exception
	{
		// A fresh DOM document supplies an empty element to save cookies into.
		return new TElXMLDOMElement(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("Cookie"));
	}

	@Test
	void parsesSetCookieHeader()
	{
		// The value keeps everything after the first "=", and the domain comes back lowercased
		// without its leading dot.
		TElCookie c = parse("sid=a=b; Domain=.Example.COM; Path=/a; Secure; Version=1; Comment=hi; Expires=Wed, 09 Jun 2021 10:18:14 GMT");
		assertEquals("sid", c.getName());
		assertEquals("a=b", c.getValue());
		assertEquals("example.com", c.getDomain());
		assertEquals("/a", c.getPath());
		assertTrue(c.getSecure());
		assertEquals(1, c.getVersion());
		assertEquals("hi", c.getComment());
		assertEquals(new Date(121, 5, 9, 10, 18, 14), c.getExpires());
		assertEquals(0x1B5, c.getIncluded());
		// A header with a Version attribute gives format 2; a bare name=value pair gives 4.
		assertEquals(2, c.getFormat());
		assertEquals(4, parse("sid=42").getFormat());
	}

	@Test
	void readsTheThreeExpiresFormsAndMaxAge()
	{
		Date expected = new Date(121, 5, 9, 10, 18, 14);
		assertEquals(expected, parse("a=1; Expires=Wed, 09 Jun 2021 10:18:14 GMT").getExpires());
		assertEquals(expected, parse("a=1; Expires=Wed, 09-Jun-2021 10:18:14 GMT").getExpires());
		assertEquals(expected, parse("a=1; Expires=Wednesday, 09-Jun-21 10:18:14 GMT").getExpires());
		TElCookie c = parse("a=1; Max-Age=3600");
		// Max-Age counts seconds from receipt: 3600 s adds 3600000 ms.
		assertEquals(new Date(RECEIVED.getTime() + 3600000L), c.getExpires());
		assertEquals(4, c.getIncluded());
	}

	@Test
	void toleratesHarmlessMistakes()
	{
		TSBBoolean discard = TSBBoolean.assign(false);
		// Max-Age=0 asks for the cookie to be discarded and marks no attribute as present.
		TElCookie c = parse("a=1; Max-Age=0", discard);
		assertFalse(TSBBoolean.not(discard));
		assertEquals(0, c.getIncluded());
		// An unreadable Expires value is ignored: the expiry stays at Date(0) and no attribute
		// counts as present.
		c = parse("a=1; Expires=someday soon");
		assertEquals(0, c.getIncluded());
		assertEquals(new Date(0), c.getExpires());
		// A repeated Path keeps the first value, and an invalid Max-Age is skipped without
		// stopping the Expires parse.
		c = parse("a=1; Path=/a; Path=/b; Max-Age=x; Expires=Wed, 09 Jun 2021 10:18:14 GMT");
		assertEquals("/a", c.getPath());
		assertEquals(new Date(121, 5, 9, 10, 18, 14), c.getExpires());
	}

	@Test
	void assemblesCookieHeader()
	{
		TElCookie c = new TElCookie();
		c.setName("sid");
		c.setValue("42");
		c.setPath("/a");
		c.setPort("8080");
		// Format 1 gives only the pair; 2 quotes values and prefixes attributes with $; 4 writes
		// plain attribute names.
		assertEquals("sid=42", c.assembleClientCookie(1));
		assertEquals("sid=\"42\"; $Path=\"/a\"", c.assembleClientCookie(2));
		assertEquals("sid=42; Path=/a", c.assembleClientCookie(4));
		c.setVersion(1);
		c.setDomain("h.org");
		// Once a version and a domain are set, format 3 also sends Domain and Port.
		assertEquals("sid=\"42\"; $Path=\"/a\"; $Domain=\"h.org\"; $Port=\"8080\"", c.assembleClientCookie(3));
		assertEquals("sid=42; Path=/a; Domain=h.org; Port=8080", c.assembleClientCookie(4));
	}

	@Test
	void keepsCookiesInXmlClonesAndOrdersThem() throws Exception
	{
		TElCookie c = parse("sid=42; Path=/a/b; Secure; Expires=Wed, 09 Jun 2021 10:18:14 GMT");
		c.setComment("not included");
		TElXMLDOMElement node = newElement();
		c.saveToXMLNode(node);
		// A comment set after parsing is not saved, and loading gives it back empty.
		assertEquals("", node.getAttribStrings("Comment"));
		// The expiry is stored as fourteen digits followed by Z.
		assertEquals("20210609101814Z", node.getAttribStrings("Expires"));
		TElCookie loaded = new TElCookie();
		loaded.loadFromXMLNode(node);
		assertEquals("sid", loaded.getName());
		assertEquals("42", loaded.getValue());
		assertEquals("/a/b", loaded.getPath());
		assertTrue(loaded.getSecure());
		assertEquals(c.getExpires(), loaded.getExpires());
		assertEquals(c.getIncluded(), loaded.getIncluded());
		assertEquals("", loaded.getComment());
		// A name with a space and a plus must survive the save and load unchanged.
		c.setName("a b+c");
		c.saveToXMLNode(node);
		loaded.loadFromXMLNode(node);
		assertEquals("a b+c", loaded.getName());

		// Unlike the XML round trip, clone_2 keeps the comment, the expiry and the attribute
		// flags.
		TElCookie copy = c.clone_2();
		assertEquals("not included", copy.getComment());
		assertEquals(c.getExpires(), copy.getExpires());
		assertEquals(c.getIncluded(), copy.getIncluded());

		TElCookie shallow = parse("z=1");
		// The cookie with path /a/b orders before the one with no path, and the reverse comparison
		// gives 1.
		assertEquals(-1, c.compareTo(shallow));
		assertEquals(1, shallow.compareTo(c));
		// For two cookies alike except their names, "a" compares above "b".
		assertTrue(parse("a=1").compareTo(parse("b=1")) > 0);
	}

	@Test
	void holdsDomainCookies()
	{
		TElCookieDomain domain = new TElCookieDomain();
		TElCookie a = parse("sid=1; Domain=example.com; Path=/");
		TElCookie b = parse("other=2; Domain=example.com; Path=/");
		domain.addCookie(a);
		// Adding the same instance again leaves the count unchanged.
		domain.addCookie(a);
		domain.addCookie(b);
		assertEquals(2, domain.getCookieCount());
		// The lookup matches name and domain regardless of case, but the path must be equal, as
		// the next line shows.
		assertSame(a, domain.findSameCookie(parse("SID=9; Domain=EXAMPLE.com; Path=/")));
		assertNull(domain.findSameCookie(parse("sid=9; Domain=example.com; Path=/x")));
		// Deleting an index past the end does nothing and raises no error.
		domain.deleteCookie(5);
		// removeCookie removes by instance, leaving b as the only cookie.
		domain.removeCookie(a);
		assertSame(b, domain.getCookies(0));
		domain.deleteCookie(0);
		assertEquals(0, domain.getCookieCount());
		domain.addCookie(a);
		domain.clear();
		assertEquals(0, domain.getCookieCount());
	}
}
