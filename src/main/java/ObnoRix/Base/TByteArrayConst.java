package ObnoRix.Base;

/**
 * A constant byte pattern, as sbPos searches for it.
 */
public class TByteArrayConst
{
	protected byte[] FData;

	public static TByteArrayConst assign(byte[] Data)
	{
		TByteArrayConst result = new TByteArrayConst();
		result.FData = Data;
		return result;
	}
}
