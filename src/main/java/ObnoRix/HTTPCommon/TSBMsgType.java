package ObnoRix.HTTPCommon;

/**
 * The type of the fragmented WebSocket message in progress.
 */
public enum TSBMsgType
{
	wmtNone(0), wmtBinary(1), wmtText(2);

	private final int FOrdinal;

	TSBMsgType(int AOrdinal)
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
