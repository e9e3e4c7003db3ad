package ObnoRix.HTTPCommon;

/**
 * How far the gzip header has been read. The ordinals are the ones the header reader switches on.
 */
public enum TGZHeaderSkipped
{
	gzNone(0), gzMagic(1), gzMethod(2), gzFlags(3), gzTimeXFlagsOSCode(4), gzExtra(5), gzAll(9);

	private final int FOrdinal;

	TGZHeaderSkipped(int AOrdinal)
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
