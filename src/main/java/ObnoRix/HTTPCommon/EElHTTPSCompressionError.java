/*
 * An HTTP error raised for compression failures, carrying an error code.
 */
package ObnoRix.HTTPCommon;

public class EElHTTPSCompressionError extends EElHTTPSError
{
	public EElHTTPSCompressionError(String Message, int ErrorCode)
	{
		super(Message, ErrorCode);
	}
}
