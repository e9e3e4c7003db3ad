package ObnoRix.Base;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * zlib's inflate calls over java.util.zip.
 */
public class SBZUncompressUnit
{
	public static final int Z_OK = 0;
	public static final int Z_STREAM_END = 1;
	public static final int Z_DATA_ERROR = -3;

	/**
	 * Negative WindowBits give a raw deflate stream with no wrapper; positive ones a zlib stream.
	 */
	public static int inflateInit2_(TZStreamRec[] Strm, int WindowBits, String Version, int StreamSize)
	{
		Strm[0].state = new Inflater(WindowBits < 0);
		return Z_OK;
	}

	/**
	 * Inflates from the input window into the output window and advances both, as zlib does:
	 * Z_STREAM_END at the end of the stream, Z_DATA_ERROR on bad data, else Z_OK.
	 */
	public static int inflate(TZStreamRec[] Strm, int Flush)
	{
		int result = Z_OK;
		TZStreamRec z = Strm[0];
		z.state.setInput(z.next_in, z.next_in_index, z.avail_in);
		try
		{
			int written = z.state.inflate(z.next_out, z.next_out_index, z.avail_out);
			z.next_out_index += written;
			z.avail_out -= written;
		}
		catch (DataFormatException e)
		{
			result = Z_DATA_ERROR;
		}
		int consumed = z.avail_in - z.state.getRemaining();
		z.next_in_index += consumed;
		z.avail_in -= consumed;
		if (result == Z_OK && z.state.finished())
			result = Z_STREAM_END;
		else if (result == Z_OK && z.state.needsDictionary())
			result = Z_DATA_ERROR;
		return result;
	}

	public static int inflateEnd(TZStreamRec[] Strm)
	{
		Strm[0].state.end();
		return Z_OK;
	}
}
