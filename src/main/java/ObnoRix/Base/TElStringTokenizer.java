package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Splits a string at any of its delimiter chars. Between an opening and a closing quote,
 * delimiters do not split. Each token may be trimmed of spaces and then of its quotes; empty tokens
 * are skipped unless ReturnEmptyTokens is set. Nothing is trimmed, and no char quotes, until set.
 */
public class TElStringTokenizer extends TObject
{
	protected String FSourceString = "";
	protected String FDelimiters = " ";
	protected char FOpeningQuote = 0;
	protected char FClosingQuote = 0;
	protected boolean FTrimQuotes;
	protected boolean FTrimSpaces;
	protected boolean FReturnEmptyTokens;
	/**
	 * 0-based start of the next token; past the length when nothing is left.
	 */
	protected int FPosition;

	public void setSourceString(String Value)
	{
		FSourceString = (Value == null ? "" : Value);
		reset();
	}

	public void setDelimiters(String Value)
	{
		FDelimiters = Value;
	}

	public void setOpeningQuote(char Value)
	{
		FOpeningQuote = Value;
	}

	public void setClosingQuote(char Value)
	{
		FClosingQuote = Value;
	}

	public void setTrimQuotes(boolean Value)
	{
		FTrimQuotes = Value;
	}

	public void setTrimSpaces(boolean Value)
	{
		FTrimSpaces = Value;
	}

	public void setReturnEmptyTokens(boolean Value)
	{
		FReturnEmptyTokens = Value;
	}

	/**
	 * Goes back to the start of the source string; the settings stay.
	 */
	public void reset()
	{
		FPosition = FSourceString.isEmpty() ? 1 : 0;
	}

	private String trimToken(String Token)
	{
		String result = Token;
		if (FTrimSpaces)
			result = result.trim();
		if (FTrimQuotes && FOpeningQuote != 0 && result.length() >= 2 && result.charAt(0) == FOpeningQuote
			&& result.charAt(result.length() - 1) == FClosingQuote)
			result = result.substring(1, result.length() - 1);
		return result;
	}

	public boolean getNext(String[] Token)
	{
		boolean result = false;
		while (!result && FPosition <= FSourceString.length())
		{
			int i = FPosition;
			boolean quoted = false;
			for (; i < FSourceString.length(); i++)
			{
				char c = FSourceString.charAt(i);
				if (quoted)
					quoted = (c != FClosingQuote);
				else if (FOpeningQuote != 0 && c == FOpeningQuote)
					quoted = true;
				else if (FDelimiters.indexOf(c) >= 0)
					break;
			}
			String token = trimToken(FSourceString.substring(FPosition, i));
			FPosition = i + 1;
			if (FReturnEmptyTokens || !token.isEmpty())
			{
				Token[0] = token;
				result = true;
			}
		}
		return result;
	}

	/**
	 * All that is left after the current token, trimmed as a token is; false when nothing is left.
	 */
	public boolean getRest(String[] Token)
	{
		boolean result = FPosition <= FSourceString.length();
		if (result)
		{
			Token[0] = trimToken(FSourceString.substring(FPosition));
			FPosition = FSourceString.length() + 1;
		}
		return result;
	}

	public TElStringList getAll()
	{
		TElStringList result = new TElStringList();
		String[] token = new String[1];
		while (getNext(token))
			result.add(token[0]);
		return result;
	}
}
