package ObnoRix.HTTPCommon;

import ObnoRix.Base.TSBBoolean;

import org.freepascal.rtl.TObject;

/**
 * Base of the content and transfer coding processors.
 */
public abstract class TElHTTPEncodingProcessor extends TObject
{
	protected boolean FIsEncoder;
	/**
	 * Payload bytes encoded so far.
	 */
	protected long FBytesEncoded;

	/**
	 * Readies the processor to encode (AsEncoder) or to decode.
	 */
	public abstract void initialize(boolean AsEncoder);

	public abstract byte[] encodeData(byte[] Buffer, int Position, int Size);

	/**
	 * Decodes Size bytes of Buffer from Position: Processed[0] tells how many were taken, and
	 * EndReached is set at the end of the body.
	 */
	public abstract byte[] decodeData(byte[] Buffer, int Position, int Size, int[] Processed, TSBBoolean EndReached);
}
