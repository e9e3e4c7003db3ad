/*
 * Shared text and byte constants: boolean names indexed by 0 and 1, and CRLF sequences.
 */
package ObnoRix.Base;

public class SBConstants
{
	public static final String[] BooleanStrings = new String[] {"False", "True"};
	public static final byte[] CRLFByteArray = new byte[] {13, 10};
	public static final byte[] CRLFCRLFByteArray = new byte[] {13, 10, 13, 10};
}
