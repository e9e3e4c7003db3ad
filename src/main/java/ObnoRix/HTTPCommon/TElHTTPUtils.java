/*
 * Converts between Date values and HTTP date strings, edits header lists stored as "Name: Value"
 * lines, and splits or joins URL parts. httpTimeToDateTime reads its input one token at a time and
 * picks one of three layouts from the first word. It passes any numeric zone suffix to
 * readTimeZoneModifier and then shifts the parsed time by that offset. setHeaderByName and
 * getHeaderByName both find a header by a case-insensitive match on the text before the first
 * colon, and mergeHeaders sends each source line through setHeaderByName. Positions from
 * SBStrUtils are treated as 1-based here, so a result below 1 means not found.
 */
package ObnoRix.HTTPCommon;

import ObnoRix.Base.SBHTTPSConstants;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TElStringTokenizer;
import ObnoRix.Base.TimeSpan;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElHTTPUtils extends TObject
{
    /**
     * Minutes in a day, set to 24 * 60 = 1440 by the static initializer.
     */
    static int minsPerDay;

    /**
     * Formats D as "Wkd, DD Mon YYYY HH:MM:SS GMT", reading each field through Date's deprecated
     * field getters and zero-padding day, hour, minute and second to two digits.
     */
    public static String dateTimeToHTTPTime(Date D)
    {
        String result = "";
        String SD = "";
        String SH = "";
        String SM = "";
        String SS = "";
        int YY = 0;
        int MM = 0;
        int DD = 0;
        int H = 0;
        int M = 0;
        int Sec = 0;
        int Day = 0;
        // The 16-bit masks leave ordinary calendar values unchanged, since all of them are
        // non-negative and below 65536.
        YY = (D.getYear() + 1900) & 0xffff;
        MM = (D.getMonth() + 1) & 0xffff;
        DD = D.getDate() & 0xffff;
        H = D.getHours() & 0xffff;
        M = D.getMinutes() & 0xffff;
        Sec = D.getSeconds() & 0xffff;
        // A seconds value of 60 or 61 is clamped to 59 so the output never shows a second past 59.
        if (Sec > 59)
            Sec = 59;
        Day = D.getDay() & 0xffff;
        // getDay gives 0 for Sunday, which is moved to 7 so days run Monday=1 to Sunday=7 and
        // WkDays is indexed by Day - 1.
        if (Day == 0)
            Day = 7;
        SD = SBStrUtils.intToStr(DD);
        // Pads single digits, so day 5 becomes "05"; a two-digit value such as 23 is left as it
        // is.
        if ((SD == null ? 0 : SD.length()) == 1)
            SD = "0" + SD;
        SH = SBStrUtils.intToStr(H);
        if ((SH == null ? 0 : SH.length()) == 1)
            SH = "0" + SH;
        SM = SBStrUtils.intToStr(M);
        if ((SM == null ? 0 : SM.length()) == 1)
            SM = "0" + SM;
        SS = SBStrUtils.intToStr(Sec);
        if ((SS == null ? 0 : SS.length()) == 1)
            SS = "0" + SS;
        // The year is written with no padding, so only years from 1000 to 9999 produce four
        // digits.
        result = SBHTTPSConstants.WkDays[Day - 1] + ", " + SD + " " + SBHTTPSConstants.Months[MM - 1] + " " + SBStrUtils.intToStr(YY) + " " + SH + ":" + SM + ":" + SS + " GMT";
        SD = "";
        SH = "";
        SM = "";
        SS = "";
        return result;
    }

    /**
     * Parses three layouts, chosen by the first space-delimited word: "Wkd, DD Mon YYYY time
     * zone", "Weekday, DD-Mon-YY time zone", and "Wkd Mon D time YYYY". Any malformed field raises
     * EElHTTPSError.
     */
    public static Date httpTimeToDateTime(String S)
    {
        HTTPTimeNestedVars __locals = new HTTPTimeNestedVars();
        __locals.result = null;
        String STmp = "";
        String SDayOfWeek = "";
        String SMon = "";
        String SDay = "";
        String STime = "";
        String SYear = "";
        int Sec;
        int DayOfWeekInt = 0;
        int Mon = 0;
        int Day = 0;
        int Year = 0;
        TimeSpan Tm = null;
        TimeSpan TzMod = null;
        STmp = SBStrUtils.stringTrim(S);
        // Sec is reused first as the position of the next delimiter and later as the weekday
        // number.
        Sec = SBStrUtils.stringIndexOf(STmp, ' ');
        SDayOfWeek = SBStrUtils.stringSubstring(STmp, 1, Sec - 1);
        // A four-character first word such as "Tue," selects the comma layout with space-separated
        // day, month and four-digit year.
        if ((SDayOfWeek == null ? 0 : SDayOfWeek.length()) == 4)
        {
            if (SDayOfWeek.charAt(3) != ',')
                throw new EElHTTPSError("Invalid date/time parameter", 100356);
            DayOfWeekInt = SBHTTPSCommon.getWkDay(SBStrUtils.stringSubstring(SDayOfWeek, 1, 3));
            STmp = SBStrUtils.stringSubstring(STmp, Sec + 1, (STmp == null ? 0 : STmp.length()));
            Sec = SBStrUtils.stringIndexOf(STmp, ' ');
            SDay = SBStrUtils.stringSubstring(STmp, 1, Sec - 1);
            Day = SBStrUtils.strToIntDef(SDay, -1);
            if (Day == -1)
                throw new EElHTTPSError("Invalid date/time parameter", 100356);
            STmp = SBStrUtils.stringSubstring(STmp, Sec + 1, (STmp == null ? 0 : STmp.length()));
            Sec = SBStrUtils.stringIndexOf(STmp, ' ');
            SMon = SBStrUtils.stringSubstring(STmp, 1, Sec - 1);
            // The month may be a name or, failing that, a number, so both "Jan" and "1" give 1.
            Mon = SBHTTPSCommon.getMon(SMon);
            if (Mon == 0)
                Mon = SBStrUtils.strToIntDef(SMon, 0);
            if (Mon == 0)
                throw new EElHTTPSError("Invalid date/time parameter", 100356);
            STmp = SBStrUtils.stringSubstring(STmp, Sec + 1, (STmp == null ? 0 : STmp.length()));
            Sec = SBStrUtils.stringIndexOf(STmp, ' ');
            try
            {
                Year = SBStrUtils.strToInt(SBStrUtils.stringSubstring(STmp, 1, Sec - 1));
            }
            catch (Exception e)
            {
                // When defaultExceptionHandler returns false, the parse failure is replaced by the
                // usual date error; otherwise the original exception is rethrown.
                if (!SBUtils.defaultExceptionHandler(e))
                    throw new EElHTTPSError("Invalid date/time parameter", 100356);
                else
                    throw e;
            }
            STmp = SBStrUtils.stringSubstring(STmp, Sec + 1, (STmp == null ? 0 : STmp.length()));
            Sec = SBStrUtils.stringIndexOf(STmp, ' ');
            Tm = SBHTTPSCommon.strToTimeEx(SBStrUtils.stringSubstring(STmp, 1, Sec - 1));
            STmp = SBStrUtils.stringSubstring(STmp, Sec + 1, (STmp == null ? 0 : STmp.length()));
            // Any remainder other than exactly "GMT" must be a numeric zone such as "+0200".
            if (SBUtils.compareStr(STmp, "GMT") != 0)
            {
                TzMod = readTimeZoneModifier(__locals, STmp);
                // Subtracting the offset converts to GMT: 10:00:00 with "+0200" becomes 08:00:00.
                Tm = Tm.subtract(TzMod);
            }
        }
        else if ((SDayOfWeek == null ? 0 : SDayOfWeek.length()) != 3)
        {
            // A longer weekday name ending in a comma selects the dash layout; any other first
            // word that is not three characters long is rejected.
            if ((SDayOfWeek == null ? 0 : SDayOfWeek.length()) != 0 && SDayOfWeek.charAt(SDayOfWeek.length() - 1) == ',')
            {
                DayOfWeekInt = SBHTTPSCommon.getWeekDay(SBStrUtils.stringSubstring(SDayOfWeek, 1, (SDayOfWeek == null ? 0 : SDayOfWeek.length()) - 1));
                STmp = SBStrUtils.stringSubstring(STmp, Sec + 1, (STmp == null ? 0 : STmp.length()));
                // Day, month and year are separated by '-' rather than spaces in this layout, and
                // only month names are accepted.
                Sec = SBStrUtils.stringIndexOf(STmp, '-');
                SDay = SBStrUtils.stringSubstring(STmp, 1, Sec - 1);
                Day = SBStrUtils.strToIntDef(SDay, -1);
                if (Day == -1)
                    throw new EElHTTPSError("Invalid date/time parameter", 100356);
                STmp = SBStrUtils.stringSubstring(STmp, Sec + 1, (STmp == null ? 0 : STmp.length()));
                Sec = SBStrUtils.stringIndexOf(STmp, '-');
                SMon = SBStrUtils.stringSubstring(STmp, 1, Sec - 1);
                Mon = SBHTTPSCommon.getMon(SMon);
                if (Mon == 0)
                    throw new EElHTTPSError("Invalid date/time parameter", 100356);
                STmp = SBStrUtils.stringSubstring(STmp, Sec + 1, (STmp == null ? 0 : STmp.length()));
                Sec = SBStrUtils.stringIndexOf(STmp, ' ');
                SYear = SBStrUtils.stringSubstring(STmp, 1, Sec - 1);
                Year = SBStrUtils.strToIntDef(SYear, -1);
                if (Year == -1)
                    throw new EElHTTPSError("Invalid date/time parameter", 100356);
                // Two-digit years pivot at 50: "07" becomes 2007, and "94" becomes 1994.
                if ((SYear == null ? 0 : SYear.length()) == 2)
                {
                    if (Year <= 50)
                        Year = Year + 2000;
                    else
                        Year = Year + 1900;
                }
                STmp = SBStrUtils.stringSubstring(STmp, Sec + 1, (STmp == null ? 0 : STmp.length()));
                Sec = SBStrUtils.stringIndexOf(STmp, ' ');
                Tm = SBHTTPSCommon.strToTimeEx(SBStrUtils.stringSubstring(STmp, 1, Sec - 1));
                STmp = SBStrUtils.stringSubstring(STmp, Sec + 1, (STmp == null ? 0 : STmp.length()));
                if (SBUtils.compareStr(STmp, "GMT") != 0)
                {
                    TzMod = readTimeZoneModifier(__locals, STmp);
                    Tm = Tm.subtract(TzMod);
                }
            }
            else
                throw new EElHTTPSError("Invalid date/time parameter", 100356);
        }
        else
        {
            // The three-character word is taken as a weekday and skipped only if getWkDay
            // recognises it, so an unknown one is re-read as the month.
            DayOfWeekInt = SBHTTPSCommon.getWkDay(SDayOfWeek);
            if (DayOfWeekInt != 0)
                STmp = SBStrUtils.stringSubstring(STmp, Sec + 1);
            Sec = SBStrUtils.stringIndexOf(STmp, ' ');
            SMon = SBStrUtils.stringSubstring(STmp, 1, Sec - 1);
            Mon = SBHTTPSCommon.getMon(SMon);
            if (Mon == 0)
                throw new EElHTTPSError("Invalid date/time parameter", 100356);
            STmp = SBStrUtils.stringSubstring(STmp, Sec + 1, (STmp == null ? 0 : STmp.length()));
            // Trimming absorbs the extra space before a single-digit day, as in "Jan  5".
            STmp = SBStrUtils.stringTrim(STmp);
            Sec = SBStrUtils.stringIndexOf(STmp, ' ');
            SDay = SBStrUtils.stringSubstring(STmp, 1, Sec - 1);
            Day = SBStrUtils.strToIntDef(SDay, -1);
            if (Day == -1)
                throw new EElHTTPSError("Invalid date/time parameter", 100356);
            STmp = SBStrUtils.stringSubstring(STmp, Sec + 1, (STmp == null ? 0 : STmp.length()));
            Sec = SBStrUtils.stringIndexOf(STmp, ' ');
            STime = SBStrUtils.stringSubstring(STmp, 1, Sec - 1);
            Tm = SBHTTPSCommon.strToTimeEx(STime);
            STmp = SBStrUtils.stringSubstring(STmp, Sec + 1, (STmp == null ? 0 : STmp.length()));
            Sec = SBStrUtils.stringIndexOf(STmp, ' ');
            // The year is the last field; any text after it and a space is dropped before parsing.
            if (Sec >= 1)
                STmp = SBStrUtils.stringSubstring(STmp, 1, Sec - 1);
            Year = SBStrUtils.strToIntDef(STmp, -1);
            if (Year == -1)
                throw new EElHTTPSError("Invalid date/time parameter", 100356);
        }
        // The date is built at midnight and the parsed time is then added. The weekday check
        // runs on the stated date, before the time and zone offset can move it to another day.
        __locals.result = Tm.addTo(new Date(Year - 1900, Mon - 1, Day));
        // The weekday of the stated date is recomputed and mapped to 1..7 the same way
        // dateTimeToHTTPTime maps it.
        Sec = new Date(Year - 1900, Mon - 1, Day).getDay();
        if (Sec == 0)
            Sec = 7;
        // A DayOfWeekInt of 0 means no weekday was recognised, so the check is skipped; otherwise
        // a mismatch such as "Mon" on a Tuesday is rejected.
        if (DayOfWeekInt != Sec && DayOfWeekInt != 0)
            throw new EElHTTPSError("Invalid date/time parameter", 100356);
        STmp = "";
        SDayOfWeek = "";
        SMon = "";
        SDay = "";
        STime = "";
        SYear = "";
        return __locals.result;
    }

    /**
     * Turns a five-character "+HHMM" or "-HHMM" suffix into a TimeSpan, which is negative for '-'.
     * Any other length or sign character, or non-numeric digits, raises EElHTTPSError.
     */
    public static final TimeSpan readTimeZoneModifier(HTTPTimeNestedVars __locals, String TZ)
    {
        String TZCopy = "";
        TimeSpan result = null;
        boolean Alt = false;
        int Bias = 0;
        TZCopy = TZ;
        if ((TZCopy == null ? 0 : TZCopy.length()) != 5 || (TZCopy.charAt(0) != '+' && TZCopy.charAt(0) != '-'))
            throw new EElHTTPSError("Invalid date/time parameter", 100356);
        try
        {
            if (TZCopy.charAt(0) == '+')
                Alt = true;
            else
                Alt = false;
            // The digits after the sign are read as one integer: "-0530" gives Bias 530, which is
            // 530 / 100 = 5 hours and 530 % 100 = 30 minutes, then negated.
            Bias = SBStrUtils.strToInt(SBStrUtils.stringSubstring(TZCopy, 2));
            if (!Alt)
                result = (new TimeSpan(Bias / 100, Bias % 100, 0)).negate();
            else
                result = new TimeSpan(Bias / 100, Bias % 100, 0);
        }
        catch (Exception e)
        {
            if (!SBUtils.defaultExceptionHandler(e))
                throw new EElHTTPSError("Invalid date/time parameter", 100356);
            else
                throw e;
        }
        return result;
    }

    /**
     * Replaces the first line whose name matches Header, ignoring case, with "Header: Value", or
     * appends that line if none matches. Later duplicates are left untouched.
     */
    public static void setHeaderByName(TElStringList Headers, String Header, String Value)
    {
        String Str = "";
        int I = 0;
        int Ind = 0;
        for (I = 0; I <= Headers.getCount() - 1; I++)
        {
            Str = Headers.getString(I);
            Ind = SBStrUtils.stringIndexOf(Str, ':');
            // Lines with no colon, or with a colon as their first character, have no name and are
            // skipped.
            if (Ind < 1)
                continue;
            // The name is compared untrimmed, so a line such as "Host :" does not match "Host".
            if (SBUtils.compareStr(SBStrUtils.upperCase(Header), SBStrUtils.upperCase(SBStrUtils.stringSubstring(Str, 1, Ind - 1))) == 0)
            {
                Headers.setString(I, Header + ": " + Value);
                return;
            }
        }
        Headers.add(Header + ": " + Value);
    }

    /**
     * Returns the value of the first header whose name matches ignoring case, or an empty string
     * if none does.
     */
    public static String getHeaderByName(TElStringList Headers, String Header)
    {
        String result = "";
        String Str = "";
        int I = 0;
        int Ind = 0;
        result = "";
        for (I = 0; I <= Headers.getCount() - 1; I++)
        {
            Str = Headers.getString(I);
            Ind = SBStrUtils.stringIndexOf(Str, ':');
            if (Ind < 1)
                continue;
            if (SBUtils.compareStr(SBStrUtils.upperCase(Header), SBStrUtils.upperCase(SBStrUtils.stringSubstring(Str, 1, Ind - 1))) == 0)
            {
                // Skips the colon and the one character after it, which is the space that
                // setHeaderByName writes.
                result = SBStrUtils.stringSubstring(Str, Ind + 2);
                return result;
            }
        }
        return result;
    }

    /**
     * Copies each "Name: Value" line of Source into Target through setHeaderByName. A name already
     * present in Target is overwritten in place, and a later Source line with the same name
     * overwrites an earlier one.
     */
    public static void mergeHeaders(TElStringList Source, TElStringList Target)
    {
        String Name = "";
        String Value = "";
        int I = 0;
        int P = 0;
        for (I = 0; I <= Source.getCount() - 1; I++)
        {
            P = SBStrUtils.stringIndexOf(Source.getString(I), ':');
            if (P < 1)
                continue;
            // The name is trimmed at its end and the value at its start, so "Host :  x" is stored
            // as "Host: x".
            Name = SBStrUtils.stringTrimEnd(SBStrUtils.stringSubstring(Source.getString(I), 1, P - 1));
            Value = SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(Source.getString(I), P + 1));
            setHeaderByName(Target, Name, Value);
            Name = "";
            Value = "";
        }
    }

    /**
     * Removes one leading '?' and appends each '&'-separated piece to Output as it stands, without
     * splitting at '='.
     */
    public static void parseHTTPParameters(Class<? extends TElHTTPUtils> cls, String S, TElStringList Output)
    {
        String Str = "";
        TElStringTokenizer St = null;
        if ((S == null ? 0 : S.length()) > 0 && S.charAt(0) == '?')
            S = SBStrUtils.stringRemove(S, 1, 1);
        St = new TElStringTokenizer();
        try
        {
            St.setDelimiters("&");
            St.setSourceString(S);
            String[] StrRef = new String[] { Str };
            while (St.getNext(StrRef))
            {
                Str = StrRef[0];
                Output.add(Str);
            }
        }
        finally
        {
            // The tokenizer is freed in the finally block, so it is released even if adding to
            // Output throws.
            Object[] StRef = new Object[] { St };
            SBUtils.freeAndNil(StRef);
        }
    }

    /**
     * Drops the '?' and everything after it, and returns S unchanged when it contains no '?'.
     */
    public static String removeURLParams(Class<? extends TElHTTPUtils> cls, String S)
    {
        String result = "";
        int Idx = SBStrUtils.stringIndexOf(S, '?');
        if (Idx < 1)
            result = S;
        else
            result = SBStrUtils.stringRemove(S, Idx);
        return result;
    }

    /**
     * Returns the text after the first '?'. When there is no '?', the whole of S is returned
     * rather than an empty string.
     */
    public static String extractURLParams(Class<? extends TElHTTPUtils> cls, String S)
    {
        String result = "";
        int Idx = SBStrUtils.stringIndexOf(S, '?');
        if (Idx < 1)
            result = S;
        else
            result = SBStrUtils.stringSubstring(S, Idx + 1);
        return result;
    }

    /**
     * Joins with one slash by adding one to URL if it is missing and removing one leading slash
     * from Path, so "base" and "/x" give "base/x".
     */
    public static String urlConcat(Class<? extends TElHTTPUtils> cls, String URL, String Path)
    {
        String result = "";
        if (!SBStrUtils.stringEndsWith(URL, "/"))
            URL = URL + "/";
        if (SBStrUtils.stringStartsWith(Path, "/"))
            Path = SBStrUtils.stringRemove(Path, 1, 1);
        result = URL + Path;
        return result;
    }

    static
    {
        minsPerDay = 24 * 60;
    }
}
