package ObnoRix.Base;

import java.util.zip.Inflater;

/**
 * zlib's stream record: the input and output windows that inflate advances.
 */
public class TZStreamRec
{
	public byte[] next_in;
	public int next_in_index;
	public int avail_in;
	public byte[] next_out;
	public int next_out_index;
	public int avail_out;
	/**
	 * The inflater behind the stream, set by inflateInit2_.
	 */
	Inflater state;
}
