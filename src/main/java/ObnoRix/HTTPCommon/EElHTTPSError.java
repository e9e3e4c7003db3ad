/*
 * An unchecked HTTP error with an optional integer code, which stays 0 when the one-argument
 * constructor is used.
 */
package ObnoRix.HTTPCommon;

public class EElHTTPSError extends RuntimeException
{
	protected int FErrorCode;

	public EElHTTPSError(String Message)
	{
		super(Message);
	}

	public EElHTTPSError(String Message, int ErrorCode)
	{
		super(Message);
		FErrorCode = ErrorCode;
	}

	public int getErrorCode()
	{
		int result;
		result = FErrorCode;
		return result;
	}
}
