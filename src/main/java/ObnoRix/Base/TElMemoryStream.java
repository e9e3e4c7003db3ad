package ObnoRix.Base;

/**
 * A stream held in memory; writing at the end makes it grow.
 */
public class TElMemoryStream extends TElStream
{
	protected byte[] FData = new byte[0];
	protected int FSize;
	protected int FPosition;

	public int read(byte[] Buffer, int Offset, int Count)
	{
		int result = Math.max(0, Math.min(Count, FSize - FPosition));
		SBUtils.sbMove(FData, FPosition, Buffer, Offset, result);
		FPosition += result;
		return result;
	}

	/**
	 * Writes Count bytes of Buffer from Offset at the position and returns Count.
	 */
	public int write(byte[] Buffer, int Offset, int Count)
	{
		int result = Count;
		if (FPosition + Count > FData.length)
			FData = (byte[])org.freepascal.rtl.system.fpc_setlength_dynarr_generic(FData, new byte[Math.max(FPosition + Count, FData.length * 2)], false, true);
		SBUtils.sbMove(Buffer, Offset, FData, FPosition, Count);
		FPosition += Count;
		FSize = Math.max(FSize, FPosition);
		return result;
	}

	public long getSize()
	{
		long result;
		result = FSize;
		return result;
	}

	public long getPosition()
	{
		long result;
		result = FPosition;
		return result;
	}

	public void setPosition(long Value)
	{
		FPosition = (int)Value;
	}
}
