package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A readable stream with a size and a position.
 */
public abstract class TElStream extends TObject
{
	/**
	 * Reads up to Count bytes into Buffer at Offset and returns how many were read, 0 at the end.
	 */
	public abstract int read(byte[] Buffer, int Offset, int Count);

	public abstract long getSize();

	public abstract long getPosition();
}
