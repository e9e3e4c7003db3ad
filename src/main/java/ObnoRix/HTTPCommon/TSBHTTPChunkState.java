package ObnoRix.HTTPCommon;

/**
 * Where the chunked decoder stands. The ordinals are the ones the decoder switches on.
 */
public enum TSBHTTPChunkState
{
	chSize(0), chData(2), chHeader(3);

	private final int FOrdinal;

	TSBHTTPChunkState(int AOrdinal)
	{
		FOrdinal = AOrdinal;
	}

	public int fpcOrdinal()
	{
		int result;
		result = FOrdinal;
		return result;
	}
}
