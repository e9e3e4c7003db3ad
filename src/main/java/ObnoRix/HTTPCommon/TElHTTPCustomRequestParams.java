/*
 * Holds the header values, conditional-request values and credentials of an HTTP request on top of
 * the fields of TElHTTPParams, exposed through getters and setters that store and return the given
 * references unchanged. The constructor gives the fields their starting values, including a fresh
 * TElHTTPRanges and two Date objects at epoch time 0. assign copies all of these from another
 * instance of this class, and clone_2 builds a new instance and fills it through assign. Destroy
 * releases the owned ranges object and resets the strings, then hands over to the base class.
 */
package ObnoRix.HTTPCommon;

import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;

import java.util.Date;

import org.freepascal.rtl.TObject;

/**
 * Request header values and credentials shared by HTTP requests. FUserAgent starts as
 * "ObnoRix" and the other strings start empty.
 */
public class TElHTTPCustomRequestParams extends TElHTTPParams
{
    /**
     * The credentials FUsername and FPassword sit with the header strings and are copied by assign
     * and reset by Destroy just like them; FUsername gets its starting value in the constructor
     * instead of here.
     */
    protected String FAccept = "", FAcceptCharset = "", FAcceptLanguage = "", FAuthorization = "", FConnection = "",
        FFrom = "", FHost = "", FUsername, FPassword = "", FReferer = "", FUserAgent = "ObnoRix";
    /**
     * Owned by this object: created in the constructor and released in Destroy, while assign fills
     * it by value instead of replacing it, so getAcceptRanges keeps returning the same instance
     * until Destroy.
     */
    protected TElHTTPRanges FAcceptRanges;

    protected String FIfMatch;
    /**
     * Starts as Date(0), epoch time 0, instead of null; setIfModifiedSince stores any reference it
     * is given, null included, without a check.
     */
    protected Date FIfModifiedSince;
    protected String FIfNoneMatch;
    protected Date FIfUnmodifiedSince;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElHTTPCustomRequestParams()  {
        super();
        FUsername = "";
        // Created here so that assign can call FAcceptRanges.assign on it without a null check.
        FAcceptRanges = new TElHTTPRanges();
        FIfModifiedSince = new Date(0);
        FIfUnmodifiedSince = new Date(0);
        FIfMatch = SBStrUtils.EmptyString;
        FIfNoneMatch = SBStrUtils.EmptyString;
    }

    public void Destroy()  {
        {
            // The field is wrapped in a one-element array so SBUtils.freeAndNil can replace the
            // reference; whatever it leaves in the array is read back into the field.
            Object[] tempVar_0 = new Object[] {FAcceptRanges};
            SBUtils.freeAndNil(tempVar_0);
            FAcceptRanges = (TElHTTPRanges)tempVar_0[0];
        }
        
        // The strings are reset after the ranges are released and before super.Destroy, so the
        // base class is torn down last.
        FAccept = "";
        FAcceptCharset = "";
        FAcceptLanguage = "";
        FAuthorization = "";
        FConnection = "";
        FFrom = "";
        FHost = "";
        FPassword = "";
        FReferer = "";
        FUserAgent = "";
        FUsername = "";
        {
            // Same one-element array pattern as above, letting SBUtils.releaseString replace the
            // string and writing the result back into FIfMatch.
            String[] tempVar_1 = new String[] {FIfMatch};
            SBUtils.releaseString(tempVar_1);
            FIfMatch = tempVar_1[0];
        }
        {
            String[] tempVar_2 = new String[] {FIfNoneMatch};
            SBUtils.releaseString(tempVar_2);
            FIfNoneMatch = tempVar_2[0];
        }
        super.Destroy();
    }

    /**
     * Fields of the base class are always copied. The header fields are copied only when Source is
     * a TElHTTPCustomRequestParams. Strings and the two Date objects are copied as references, so
     * this object and Source then share the same mutable Date objects; the ranges are copied into
     * this object's own FAcceptRanges.
     */
    public void assign(TObject Source)  {
        super.assign(Source);
        
        if (Source instanceof TElHTTPCustomRequestParams)  {
            {
                FAccept = ((TElHTTPCustomRequestParams)Source).FAccept;
                FAcceptCharset = ((TElHTTPCustomRequestParams)Source).FAcceptCharset;
                FAcceptLanguage = ((TElHTTPCustomRequestParams)Source).FAcceptLanguage;
                FAuthorization = ((TElHTTPCustomRequestParams)Source).FAuthorization;
                FConnection = ((TElHTTPCustomRequestParams)Source).FConnection;
                // Fills this object's own TElHTTPRanges from the source's ranges instead of taking
                // the source's instance.
                FAcceptRanges.assign(((TElHTTPCustomRequestParams)Source).FAcceptRanges);
                FHost = ((TElHTTPCustomRequestParams)Source).FHost;
                FFrom = ((TElHTTPCustomRequestParams)Source).FFrom;
                FIfMatch = ((TElHTTPCustomRequestParams)Source).FIfMatch;
                FIfModifiedSince = ((TElHTTPCustomRequestParams)Source).FIfModifiedSince;
                FIfNoneMatch = ((TElHTTPCustomRequestParams)Source).FIfNoneMatch;
                FIfUnmodifiedSince = ((TElHTTPCustomRequestParams)Source).FIfUnmodifiedSince;
                FUsername = ((TElHTTPCustomRequestParams)Source).FUsername;
                FPassword = ((TElHTTPCustomRequestParams)Source).FPassword;
                FReferer = ((TElHTTPCustomRequestParams)Source).FReferer;
                FUserAgent = ((TElHTTPCustomRequestParams)Source).FUserAgent;
            }
        }
    }

    /**
     * The clone gets its values through assign, so it shares the Date objects with this instance
     * and holds its own copy of the ranges.
     */
    public TObject clone_2()  {
        TElHTTPCustomRequestParams result = null;
        // The new instance starts with constructor defaults, and assign then overwrites every
        // field this class declares along with those of the base class.
        result = new TElHTTPCustomRequestParams();
        result.assign(this);
        return result;
    }

    public String getAccept()  {
        String result = "";
        result = FAccept;
        return result;
    }

    public void setAccept( String __fpc_newval__)  {
        FAccept = __fpc_newval__;
    }

    public String getAcceptCharset()  {
        String result = "";
        result = FAcceptCharset;
        return result;
    }

    public void setAcceptCharset( String __fpc_newval__)  {
        FAcceptCharset = __fpc_newval__;
    }

    public String getAcceptLanguage()  {
        String result = "";
        result = FAcceptLanguage;
        return result;
    }

    public void setAcceptLanguage( String __fpc_newval__)  {
        FAcceptLanguage = __fpc_newval__;
    }

    /**
     * Returns the owned instance itself, not a copy, so ranges are edited through it; there is no
     * setter.
     */
    public TElHTTPRanges getAcceptRanges()  {
        TElHTTPRanges result = null;
        result = FAcceptRanges;
        return result;
    }

    public String getAuthorization()  {
        String result = "";
        result = FAuthorization;
        return result;
    }

    public void setAuthorization( String __fpc_newval__)  {
        FAuthorization = __fpc_newval__;
    }

    public String getConnection()  {
        String result = "";
        result = FConnection;
        return result;
    }

    public void setConnection( String __fpc_newval__)  {
        FConnection = __fpc_newval__;
    }

    public String getIfMatch()  {
        String result = "";
        result = FIfMatch;
        return result;
    }

    public void setIfMatch( String __fpc_newval__)  {
        FIfMatch = __fpc_newval__;
    }

    /**
     * Returns the stored Date itself, so changing it changes this object and any instance that got
     * the same Date through assign or clone_2.
     */
    public Date getIfModifiedSince()  {
        Date result = null;
        result = FIfModifiedSince;
        return result;
    }

    /**
     * Stores the caller's Date reference, so later changes the caller makes to it show up here.
     */
    public void setIfModifiedSince( Date __fpc_newval__)  {
        FIfModifiedSince = __fpc_newval__;
    }

    public String getIfNoneMatch()  {
        String result = "";
        result = FIfNoneMatch;
        return result;
    }

    public void setIfNoneMatch( String __fpc_newval__)  {
        FIfNoneMatch = __fpc_newval__;
    }

    public Date getIfUnmodifiedSince()  {
        Date result = null;
        result = FIfUnmodifiedSince;
        return result;
    }

    public void setIfUnmodifiedSince( Date __fpc_newval__)  {
        FIfUnmodifiedSince = __fpc_newval__;
    }

    public String getFrom()  {
        String result = "";
        result = FFrom;
        return result;
    }

    public void setFrom( String __fpc_newval__)  {
        FFrom = __fpc_newval__;
    }

    public String getUsername()  {
        String result = "";
        result = FUsername;
        return result;
    }

    public void setUsername( String __fpc_newval__)  {
        FUsername = __fpc_newval__;
    }

    public String getPassword()  {
        String result = "";
        result = FPassword;
        return result;
    }

    public void setPassword( String __fpc_newval__)  {
        FPassword = __fpc_newval__;
    }

    public String getReferer()  {
        String result = "";
        result = FReferer;
        return result;
    }

    public void setReferer( String __fpc_newval__)  {
        FReferer = __fpc_newval__;
    }

    public String getUserAgent()  {
        String result = "";
        result = FUserAgent;
        return result;
    }

    public void setUserAgent( String __fpc_newval__)  {
        FUserAgent = __fpc_newval__;
    }

    public String getHost()  {
        String result = "";
        result = FHost;
        return result;
    }

    public void setHost( String __fpc_newval__)  {
        FHost = __fpc_newval__;
    }

    public static void fpc_init_typed_consts_helper()  {
    }
}
