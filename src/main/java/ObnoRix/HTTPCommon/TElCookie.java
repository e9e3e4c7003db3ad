/*
 * Holds one HTTP cookie's attributes and moves them between three forms: a Set-Cookie header read
 * by parseServerCookie, a Cookie header built by assembleClientCookie, and an XML element written
 * by saveToXMLNode and read back by loadFromXMLNode. FIncluded is the shared record of which
 * attributes were present. Parsing sets its bits, saving writes only the flagged attributes, and
 * assign copies the mask. FFormat records which cookie dialect the parser inferred, and
 * assembleClientCookie takes the dialect as a separate argument. compareTo gives an ordering by
 * path depth, then name, then domain, and assign/clone_2 copy every field.
 */
package ObnoRix.HTTPCommon;

import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBEncoding;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TElStringTokenizer;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TimeSpan;
import ObnoRix.XML.TElXMLDOMElement;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * This class represents a generic HTTP cookie.
 * 
 * It supports both client and server cookies in a single type.
 */
public class TElCookie extends TObject {
	/**
	 * Bit mask built from the ci* flags below. Within this class it is set by parseServerCookie,
	 * replaced wholesale by loadFromXMLNode and assign, and reset to 0 by the constructor.
	 */
	protected int FIncluded;
	/**
	 * One of the cf* values; the constructor leaves it at Java's default 0, and parseServerCookie
	 * starts it at cfRelaxedFormat.
	 */
	protected int FFormat;
	protected String FName;
	protected String FValue;
	/**
	 * Date(0), the epoch, is the "no expiry known" value that both the constructor and
	 * parseServerCookie store.
	 */
	protected Date FExpires;
	protected String FPath;
	/**
	 * Neither this nor FHttpOnly is touched by parseServerCookie; they are set only through their
	 * setters, assign or loadFromXMLNode.
	 */
	protected boolean FHostOnly;
	protected String FDomain;
	protected String FComment;
	protected boolean FSecure;
	protected boolean FDiscard;
	protected int FVersion;
	protected String FPort;
	protected String FCommentURL;
	protected boolean FHttpOnly;
	/**
	 * True from the constructor; parsing and the XML methods never change it, only setPersistent
	 * and assign do.
	 */
	protected boolean FPersistent;

	/**
	 * The ci* values are distinct single bits so they can be OR-ed into FIncluded and tested with
	 * a mask. The cf* values are plain ordinals compared with <= and >= in assembleClientCookie,
	 * so cfRelaxedFormat must stay the largest.
	 */
	private final static int
	/**
	 * Comment attribute is included.
	 */
	ciComment = 0x00001,
	/**
	 * CommentURL attribute is included.
	 */
	ciCommentUrl = 0x00002,
	/**
	 * Expires attribute is included.
	 */
	ciExpires = 0x00004,
	/**
	 * Discard attribute is included.
	 */
	ciDiscard = 0x00008,
	/**
	 * Domain attribute is included.
	 */
	ciDomain = 0x00010,
	/**
	 * Path attribute is included.
	 */
	ciPath = 0x00020,
	/**
	 * Port attribute is included.
	 */
	ciPort = 0x00040,
	/**
	 * Secure attribute is included.
	 */
	ciSecure = 0x00080,
	/**
	 * Version attribute is included.
	 */
	ciVersion = 0x00100,
	/**
	 * HostOnly attribute is included.
	 */
	ciHostOnly = 0x00200,
	/**
	 * HttpOnly attribute is included.
	 */
	ciHttpOnly = 0x00400,
	/**
	 * Format of the cookie is included.
	 */
	ciFormat = 0x00800,

	cfFormat1 = 0x1,
	cfFormat2 = 0x2,
	cfFormat3 = 0x3,
	cfRelaxedFormat = 0x4;

	/**
	 * Orders cookies by descending path depth: -1 when this path has more folders than the
	 * other's, and an empty path counts as depth 1. Ties fall to name and then domain, with the
	 * other cookie passed first to compareStr. Obj must be a TElCookie or the cast throws
	 * ClassCastException.
	 */
	protected final int compareTo(TObject Obj) {
		int result = 0;

		int tc = 0, oc = 0;
		if (!SBStrUtils.stringIsEmpty(getPath()))
			tc = SBStrUtils.countFoldersInPath(getPath());
		else
			tc = 1;

		if (!SBStrUtils.stringIsEmpty(((TElCookie)Obj).getPath()))
			oc = SBStrUtils.countFoldersInPath(((TElCookie)Obj).getPath());
		else
			oc = 1;

		if (oc < tc)
			result = -1;
		else if (oc > tc)
			result = 1;
		else
			result = 0;

		// Name and domain are consulted only when the path depths are equal, so two cookies
		// differing only in name but at different depths never reach this comparison.
		if (result == 0)
			result = SBUtils.compareStr(((TElCookie)Obj).getName(), getName());

		if (result == 0)
			result = SBUtils.compareStr(((TElCookie)Obj).getDomain(), getDomain());

		return result;
	}

	/**
	 * Writes only the attributes whose bit is set in Included, so a field set through a setter
	 * without its bit is lost. Discard and Persistent are never written.
	 */
	protected final void saveToXMLNode(TElXMLDOMElement CookieNode) {
		// The name is URL-encoded here and URL-decoded in loadFromXMLNode, so the pair round-trips
		// the name.
		CookieNode.setAttribStrings("Name", SBEncoding.urlEncode(getName()));

		if ((getIncluded() & ciComment) == ciComment)
			CookieNode.setAttribStrings("Comment", getComment());

		if ((getIncluded() & ciCommentUrl) == ciCommentUrl)
			CookieNode.setAttribStrings("CommentURL", getCommentURL());

		if ((getIncluded() & ciDomain) == ciDomain)
			CookieNode.setAttribStrings("Domain", getDomain());

		if ((getIncluded() & ciPath) == ciPath)
			CookieNode.setAttribStrings("Path", getPath());

		if ((getIncluded() & ciExpires) == ciExpires)
			CookieNode.setAttribStrings("Expires", SBUtils.dateTimeToGeneralizedTime(getExpires()));

		if ((getIncluded() & ciHostOnly) == ciHostOnly)
			CookieNode.setAttribStrings("HostOnly", SBConstants.BooleanStrings[(getHostOnly() ? 1 : 0)]);

		if ((getIncluded() & ciHttpOnly) == ciHttpOnly)
			CookieNode.setAttribStrings("HttpOnly", SBConstants.BooleanStrings[(getHTTPOnly() ? 1 : 0)]);

		if ((getIncluded() & ciFormat) == ciFormat)
			CookieNode.setAttribStrings("Format", SBStrUtils.intToStr(getFormat()));

		if ((getIncluded() & ciPort) == ciPort)
			CookieNode.setAttribStrings("Port", getPort());

		if ((getIncluded() & ciSecure) == ciSecure)
			CookieNode.setAttribStrings("Secure", SBConstants.BooleanStrings[(getSecure() ? 1 : 0)]);

		if ((getIncluded() & ciVersion) == ciVersion)
			CookieNode.setAttribStrings("Version", SBStrUtils.intToStr(getVersion()));

		// The mask itself is saved so loadFromXMLNode can restore which attributes were present.
		CookieNode.setAttribStrings("Included", SBStrUtils.intToStr(getIncluded()));

		CookieNode.setTextContent(getValue());
	}

	/**
	 * Reads the attributes written by saveToXMLNode. Discard and Persistent keep whatever values
	 * this object already had.
	 */
	protected final void loadFromXMLNode(TElXMLDOMElement CookieNode) {
		String Attr = "";

		setName(SBEncoding.urlDecode(CookieNode.getAttribStrings("Name")));

		Attr = CookieNode.getAttribStrings("Included");
		// When Included is absent, FIncluded keeps its previous value. A malformed number sets it
		// to 0 unless defaultExceptionHandler asks for the exception to be rethrown. Version and
		// Format below follow the same rule.
		if (!SBStrUtils.stringIsEmpty(Attr))
			try {
				FIncluded = SBStrUtils.strToInt(Attr);
			}
			catch (Exception e) {
				if (SBUtils.defaultExceptionHandler(e))
					throw e;

				FIncluded = 0;
			}

		// These five are read whether or not their bit is set in Included.
		FComment = CookieNode.getAttribStrings("Comment");
		FCommentURL = CookieNode.getAttribStrings("CommentURL");
		FDomain = CookieNode.getAttribStrings("Domain");
		FPath = CookieNode.getAttribStrings("Path");
		FPort = CookieNode.getAttribStrings("Port");

		Attr = CookieNode.getAttribStrings("Version");
		if (!SBStrUtils.stringIsEmpty(Attr))
			try {
				FVersion = SBStrUtils.strToInt(Attr);
			}
			catch (Exception e) {
				if (SBUtils.defaultExceptionHandler(e))
					throw e;

				FVersion = 0;
			}

		Attr = CookieNode.getAttribStrings("Format");
		if (!SBStrUtils.stringIsEmpty(Attr))
			try {
				FFormat = SBStrUtils.strToInt(Attr);
			}
			catch (Exception e) {
				if (SBUtils.defaultExceptionHandler(e))
					throw e;

				FFormat = 0;
			}

		// The flag becomes true only when the attribute equals "true" ignoring case; any other
		// text or a missing attribute gives false.
		setHostOnly(system.fpc_unicodestr_compare_equal(
				SBStrUtils.lowerCase(CookieNode.getAttribStrings("HostOnly")), "true") == 0);

		setHTTPOnly(system.fpc_unicodestr_compare_equal(
				SBStrUtils.lowerCase(CookieNode.getAttribStrings("HttpOnly")), "true") == 0);

		setSecure(system.fpc_unicodestr_compare_equal(
				SBStrUtils.lowerCase(CookieNode.getAttribStrings("Secure")), "true") == 0);

		Attr = CookieNode.getAttribStrings("Expires");
		// An unparseable Expires is replaced by the current UTC time rather than left at its old
		// value.
		if (!SBStrUtils.stringIsEmpty(Attr))
			try {
				setExpires(SBUtils.generalizedTimeToDateTime(Attr));
			}
			catch (Exception e) {
				if (SBUtils.defaultExceptionHandler(e))
					throw e;

				setExpires(SBUtils.utcNow());
			}

		setValue(CookieNode.getTextContent());
		Attr = "";
	}

	/**
	 * Field-by-field copy through the setters, except FIncluded, which has no setter. Expires is
	 * copied as the same Date reference, so both cookies share one Date object.
	 */
	protected final void assign(TElCookie Source) {
		setComment(Source.getComment());
		setCommentURL(Source.getCommentURL());
		setDomain(Source.getDomain());
		setHostOnly(Source.getHostOnly());
		setHTTPOnly(Source.getHTTPOnly());
		setPath(Source.getPath());
		setPort(Source.getPort());
		setSecure(Source.getSecure());
		setVersion(Source.getVersion());
		setDiscard(Source.getDiscard());
		setExpires(Source.getExpires());
		setName(Source.getName());
		setValue(Source.getValue());
		FIncluded = Source.FIncluded;
		setFormat(Source.getFormat());
		setPersistent(Source.getPersistent());
	}

	/**
	 * The constructor's defaults are all overwritten by assign, so the clone matches this cookie
	 * in every field.
	 */
	protected final TElCookie clone_2() {
		TElCookie result = new TElCookie();
		result.assign(this);
		return result;
	}

	protected boolean getDiscard() {
		boolean result = false;
		result = FDiscard;
		return result;
	}

	protected void setDiscard(boolean newValue) {
		FDiscard = newValue;
	}

	/**
	 * Starts with empty strings, epoch expiry, no included attributes and Persistent set to true.
	 */
	public TElCookie() {
		super();
		setComment("");
		setCommentURL("");
		setDomain("");
		setPath("");
		setPort("");
		setSecure(false);
		setVersion(0);
		setDiscard(false);
		setExpires(new Date(0));
		setName("");
		setValue("");
		FIncluded = 0;
		FPersistent = true;
	}

	/**
	 * Generates HTTP Cookie header.
	 * 
	 * The header contains the cookie fields only; internal information like
	 * Included is not transferred.
	 * 
	 * @param Format Format of cookie to generate
	 * @return <b>String</b>
	 */
	public final String assembleClientCookie(int Format) {
		String result = "";
		result = "";

		//add cookie value
		if ((Format <= cfFormat1) || (Format >= cfRelaxedFormat)) {
			String[] dest = new String[] { result };
			system.fpc_unicodestr_concat_multi(dest, new String[] { result, FName, "=", FValue });
			result = dest[0];
		}
		else {
			String[] dest = new String[] { result };
			system.fpc_unicodestr_concat_multi(dest, new String[] { result, FName, "=\"", FValue, "\"" });
			result = dest[0];
		}

		//format 1 carries only name and value
		if (Format > cfFormat1) {
			// output path
			if (!SBStrUtils.stringIsEmpty(getPath()))
				if (Format >= cfRelaxedFormat) {
					String[] dest = new String[] { result };
					system.fpc_unicodestr_concat_multi(dest, new String[] { result, "; Path=", getPath() });
					result = dest[0];
				}
				else {
					String[] dest = new String[] { result };
					system.fpc_unicodestr_concat_multi(dest, new String[] { result, "; $Path=\"", getPath(), "\"" });
					result = dest[0];
				}

			// output domain
			if (!SBStrUtils.stringIsEmpty(getDomain()))
				if (Format >= cfRelaxedFormat) {
					String[] dest = new String[] { result };
					system.fpc_unicodestr_concat_multi(dest, new String[] { result, "; Domain=", getDomain() });
					result = dest[0];
				}
				else {
					String[] dest = new String[] { result };
					system.fpc_unicodestr_concat_multi(dest, new String[] { result, "; $Domain=\"", getDomain(), "\"" });
					result = dest[0];
				}

			// output port, if any
			if (getVersion() > 0)
				if (!SBStrUtils.stringIsEmpty(getPort()))
					if (Format >= cfRelaxedFormat) {
						String[] dest = new String[] { result };
						system.fpc_unicodestr_concat_multi(dest, new String[] { result, "; Port=", getPort() });
						result = dest[0];
					}
					else {
						String[] dest = new String[] { result };
						system.fpc_unicodestr_concat_multi(dest, new String[] { result, "; $Port=\"", getPort(), "\"" });
						result = dest[0];
					}
		}

		return result;
	}

	/**
	 * Assigns own values from the Set-Cookie header.
	 * 
	 * This function parses the Set-Cookie header and populates the object's
	 * properties with the information from that header. The Set-Cookie header
	 * should be represented as is and in its entirety.
	 * 
	 * @param ACookie Cookie header to parse
	 * @param ReceivedAt Time when cookie was received
	 * @param DiscardCookie Set to true on return if the cookie has a zero Max-Age
	 */
	public final void parseServerCookie(String ACookie, Date ReceivedAt, TSBBoolean DiscardCookie) {
		// Resets most fields before parsing. FName and FValue are overwritten from the first
		// token, and FHostOnly, FHttpOnly and FPersistent are left untouched.
		String ParamName = "";
		String ParamValue = "";
		String eCookie = "";
		TElStringList SL = null;
		int pos = 0;
		int j = 0;
		int MaxAge = 0;
		int ver = 0;
		int wdl = 0;

		FFormat = cfRelaxedFormat; // default is relaxed
		FComment = "";
		FCommentURL = "";
		FDiscard = false;
		FDomain = "";
		FExpires = new Date(0);
		FPath = "";
		FPort = "";
		FSecure = false;
		FVersion = 0;
		FIncluded = 0;
		//assign false to DiscardCookie
		TSBBoolean.assign(false).fpcDeepCopy(DiscardCookie);

		eCookie = ACookie;

		// convert expires=xxx, dd yyyy into expires=xxx dd yyyy
		wdl = 0;
		// Positions here are 1-based, as stringIndexOf and fpc_unicodestr_setchar use them, while
		// charAt is 0-based. If "; " starts at pos, the value begins at pos + 10, so pos + 13 is
		// its fourth character. The comma after a weekday must be blanked out because the
		// tokenizer below splits on commas. wdl records where the comma was so the Expires branch
		// can restore it.
		if ((pos = SBStrUtils.stringIndexOf(SBStrUtils.stringToUpper(eCookie), "; EXPIRES=")) >= 1)
			if (!(pos + 13 < (eCookie == null ? 0 : eCookie.length())))
				wdl = 0;
			else {
				// A three-letter weekday puts the comma at the value's fourth character; wdl = 3
				// selects the fixed-position repair in the Expires branch.
				if (eCookie.charAt((pos + 13) - 1) == ',') {
					eCookie = system.fpc_unicodestr_setchar(eCookie, pos + 13, ' ');
					wdl = 3;
				}
				else {
					// For a longer weekday, the scan finds the first comma at or after the value
					// start. wdl becomes the number of characters before it, so a nine-letter name
					// followed by a comma gives wdl = 9, and the comma is later restored at value
					// position 10.
					pos += 10;
					j = pos;
					while (true) {
						if ((eCookie == null ? 0 : eCookie.length()) < j)
							break;
						if (eCookie.charAt(j - 1) == ',')
							break;

						j++;
					}
					// only a comma that was found is replaced
					if (j <= (eCookie == null ? 0 : eCookie.length())) {
						eCookie = system.fpc_unicodestr_setchar(eCookie, j, ' ');
						wdl = j - pos;
					}
				}
			}

		// The first pass splits the header on ';' and ',' and keeps quoted runs intact. It trims
		// spaces and drops empty pieces, so element 0 is name=value and every later element is one
		// attribute.
		TElStringTokenizer Tokenizer = new TElStringTokenizer(); try {
			Tokenizer.setDelimiters(";,");
			Tokenizer.setOpeningQuote('"');
			Tokenizer.setClosingQuote('"');
			Tokenizer.setTrimQuotes(false);
			Tokenizer.setTrimSpaces(true);
			Tokenizer.setReturnEmptyTokens(false);
			Tokenizer.setSourceString(eCookie);
			SL = Tokenizer.getAll();
			try {
				Tokenizer.reset();
				// The second pass reuses the tokenizer on each piece. getNext yields the text
				// before the first '=', and getRest yields everything after it, so a value may
				// itself contain '='.
				Tokenizer.setDelimiters("=");
				Tokenizer.setTrimQuotes(true);
				Tokenizer.setReturnEmptyTokens(true);
				FIncluded = 0;
				Tokenizer.setSourceString(SL.getString(0));
				String[] token = new String[] { FName };
				Tokenizer.getNext(token);
				FName = token[0];
				token = new String[] { FValue };
				Tokenizer.getRest(token);
				FValue = token[0];
				Tokenizer.reset();
				int last = SL.getCount() - 1;
				pos = 0;
				// Each attribute is honored only the first time its bit is unset, so a repeated
				// Path or Domain keeps the first value. A continue inside this do-while still
				// evaluates the exit test, so the loop stops after index last.
				if (last >= 1)
          do {
          	pos++;
          	Tokenizer.setSourceString(SL.getString(pos));
            token = new String[] { ParamName };
            boolean hasName = Tokenizer.getNext(token);
            ParamName = token[0];
            if (hasName) {
              ParamName = SBStrUtils.stringToUpper(ParamName);
              token = new String[] { ParamValue };
              boolean hasValue = Tokenizer.getRest(token);
              ParamValue = token[0];
              if (!hasValue)
                ParamValue = "";
            }

            Tokenizer.reset();
            if ((system.fpc_unicodestr_compare_equal(ParamName,"COMMENT")) == 0 && (FIncluded & ciComment) == 0) {
              if (FFormat == cfFormat1)
                FFormat = cfFormat2;

              FComment = ParamValue;
              FIncluded |= ciComment;
              continue;
            }

            if ((system.fpc_unicodestr_compare_equal(ParamName,"COMMENTURL")) == 0 && (FIncluded & ciCommentUrl) == 0) {
              // CommentURL forces format 3, and Version only lowers relaxed format to 2. With both
              // present the result is 3 in either order: Version then CommentURL gives 2 then 3,
              // and CommentURL then Version leaves 3.
              FFormat = cfFormat3;
              FCommentURL = ParamValue;
              FIncluded |= ciCommentUrl;
              continue;
            }

            if ((system.fpc_unicodestr_compare_equal(ParamName,"DISCARD")) == 0 && (FIncluded & ciDiscard) == 0) {
              FDiscard = true;

              FIncluded |= ciDiscard;
              continue;
            }

            if ((system.fpc_unicodestr_compare_equal(ParamName,"DOMAIN")) == 0 && (FIncluded & ciDomain) == 0) {
              // factor out leading dot
              if ((ParamValue == null ? 0 : ParamValue.length()) > 0 && ParamValue.charAt(0) == '.')
                ParamValue = SBStrUtils.stringRemove(ParamValue, 1, 1);

              FDomain = SBStrUtils.lowerCase(ParamValue);
              FIncluded |= ciDomain;
              continue;
            }

            // Expires and Max-Age share ciExpires, so whichever parses successfully first wins. A
            // failed parse, or a Max-Age of 0, leaves the bit clear and the other attribute can
            // still apply.
            if (((system.fpc_unicodestr_compare_equal(ParamName,"EXPIRES")) == 0 || (system.fpc_unicodestr_compare_equal(ParamName,"MAX-AGE")) == 0) && (FIncluded & ciExpires) == 0) {
              if ((system.fpc_unicodestr_compare_equal(ParamName,"MAX-AGE")) == 0) {
                if (FFormat == cfFormat1)
                  FFormat = cfFormat2;

                int[] code = new int[1];
                // A code of 0 means the whole value parsed as an integer; anything else leaves
                // expiry unchanged.
                MaxAge = system.fpc_val_sint_unicodestr(4, ParamValue, code);
                j = code[0];
                if (j == 0) {
                  if (MaxAge != 0) {
                    // Expiry is measured from ReceivedAt, not the current clock. A negative
                    // Max-Age is nonzero and so yields a time before ReceivedAt.
                    FExpires = (new TimeSpan(0, 0, MaxAge)).addTo(ReceivedAt);
                    FIncluded |= ciExpires;
                  }
                  else
                    TSBBoolean.assign(true).fpcDeepCopy(DiscardCookie);
                }
              }
              else {
                switch (wdl) {
                case 3:
                  // restore the comma and replace the date's dashes with spaces
                  ParamValue = system.fpc_unicodestr_setchar(ParamValue, 4, ',');
                  ParamValue = system.fpc_unicodestr_setchar(ParamValue, 8, ' ');
                  if (ParamValue.charAt(11) == '-')
                    ParamValue = system.fpc_unicodestr_setchar(ParamValue, 12, ' ');
                  else if (ParamValue.charAt(10) == '-')
                    ParamValue = system.fpc_unicodestr_setchar(ParamValue, 11, ' ');

                  break;

                default:
                  // wdl + 1 is the value-relative position of the comma blanked out before
                  // tokenizing; wdl of 0 means no comma was touched.
                  if (wdl > 3)
                    ParamValue = system.fpc_unicodestr_setchar(ParamValue, wdl + 1, ',');
                  break;
                }

                try {
                  FExpires = TElHTTPUtils.httpTimeToDateTime(ParamValue);
                  FIncluded |= ciExpires;
                }
                catch (Exception e) {if(SBUtils.defaultExceptionHandler(e))throw e;}
              }
              continue;
            }

            if ((system.fpc_unicodestr_compare_equal(ParamName,"PATH")) == 0 && (FIncluded & ciPath) == 0) {
              FPath = ParamValue;
              FIncluded |= ciPath;
              continue;
            }

            if ((system.fpc_unicodestr_compare_equal(ParamName,"PORT")) == 0 && (FIncluded & ciPort) == 0) {
              FPort = ParamValue;
              FIncluded |= ciPort;
              continue;
            }

            if ((system.fpc_unicodestr_compare_equal(ParamName,"SECURE")) == 0 && (FIncluded & ciSecure) == 0) {
              FSecure = true;
              FIncluded |= ciSecure;
              continue;
            }

            if ((system.fpc_unicodestr_compare_equal(ParamName,"VERSION")) == 0 && (FIncluded & ciVersion) == 0) {
              // Format changes to 2 even when the version number fails to parse, in which case
              // FVersion stays 0 and ciVersion stays clear.
              if (FFormat == cfRelaxedFormat)
                FFormat = cfFormat2;

              int[] code = new int[1];
              ver = system.fpc_val_sint_unicodestr(4, ParamValue, code);
              j = code[0];

              if (j == 0) {
                FVersion = ver;

                FIncluded |= ciVersion;
              }
            }
          } while (!(last == pos));
        } finally {
        	// The string list is released before the tokenizer. Its finally runs even if an
        	// attribute handler throws.
        	Object[] os = new Object[1];
        	os[0] = SL;
        	SBUtils.freeAndNil(os);
        	SL = (TElStringList)os[0];
        }
      } finally {
      	Object[] os = new Object[1];
      	os[0] = Tokenizer;
      	SBUtils.freeAndNil(os);
      	Tokenizer = (TElStringTokenizer)os[0];
        ParamName = "";
        ParamValue = "";
      	eCookie = "";
      }
	}

	/**
	 * Bit mask of the attributes that are included.
	 */
	public int getIncluded() {
		int result = 0;
		result = FIncluded;
		return result;
	}

	public boolean getPersistent() {
		boolean result = false;
		result = FPersistent;
		return result;
	}

	public void setPersistent(boolean newValue) {
		FPersistent = newValue;
	}

	/**
		 * Name of the cookie
		 */
	public String getName() {
		String result = "";
		result = FName;
		return result;
	}

	public void setName(String newValue) {
		FName = newValue;
	}

	/**
		 * Value of the cookie
		 */
	public String getValue() {
		String result = "";
		result = FValue;
		return result;
	}

	public void setValue(String newValue) {
		FValue = newValue;
	}

	public String getComment() {
		String result = "";
		result = FComment;
		return result;
	}

	public void setComment(String newValue) {
		FComment = newValue;
	}

	/**
		 * URL where comment regarding this cookie can be found
		 */
	public String getCommentURL() {
		String result = "";
		result = FCommentURL;
		return result;
	}

	public void setCommentURL(String newValue) {
		FCommentURL = newValue;
	}

	/**
		 * DNS domain for which cookie is valid
		 */
	public String getDomain() {
		String result = "";
		result = FDomain;
		return result;
	}

	public void setDomain(String newValue) {
		FDomain = newValue;
	}

	/**
		 * When cookie is set to expire
		 */
	public Date getExpires() {
		Date result = null;
		result = FExpires;
		return result;
	}

	public void setExpires(Date newValue) {
		FExpires = newValue;
	}

	/**
		 * Format of cookie
		 */
	public int getFormat() {
		int result = 0;
		result = FFormat;
		return result;
	}

	public void setFormat(int newValue) {
		FFormat = newValue;
	}

	/**
	 * Whether the cookie is valid only for the host that set it.
	 */
	public boolean getHostOnly() {
		boolean result = false;
		result = FHostOnly;
		return result;
	}

	public void setHostOnly(boolean newValue) {
		FHostOnly = newValue;
	}

	/**
	 * Whether the cookie is HTTP-only.
	 */
	public boolean getHTTPOnly() {
		boolean result = false;
		result = FHttpOnly;
		return result;
	}

	public void setHTTPOnly(boolean newValue) {
		FHttpOnly = newValue;
	}

	/**
	 * URL path for which this cookie is valid
	 */
	public String getPath() {
		String result = "";
		result = FPath;
		return result;
	}

	public void setPath(String newValue) {
		FPath = newValue;
	}

	public String getPort() {
		String result = "";
		result = FPort;
		return result;
	}

	public void setPort(String newValue) {
		FPort = newValue;
	}

	/**
	 * Specifies when cookie can be returned - only securely, like over HTTPS
	 */
	public boolean getSecure() {
		boolean result = false;
		result = FSecure;
		return result;
	}

	public void setSecure(boolean newValue) {
		FSecure = newValue;
	}

	/**
	 * Version of cookie
	 */
	public int getVersion() {
		int result = 0;
		result = FVersion;
		return result;
	}

	public void setVersion(int newValue) {
		FVersion = newValue;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
