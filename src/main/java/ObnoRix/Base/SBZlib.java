package ObnoRix.Base;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * Raw deflate compression over java.util.zip; the caller writes any gzip header and trailer.
 */
public class SBZlib
{
	public static void initializeCompressionEx(TZlibContext Ctx, int Level, int WindowBits)
	{
		Ctx.FDeflater = new Deflater(Level, true);
	}

	/**
	 * Compresses InLen bytes of In and puts all of this call's output, flushed, into Out[0], with
	 * its length in OutSize[0].
	 */
	public static void compress(TZlibContext Ctx, byte[] In, int InLen, byte[][] Out, int[] OutSize)
	{
		Ctx.FDeflater.setInput(In, 0, InLen);
		drain(Ctx, Deflater.SYNC_FLUSH, Out, OutSize);
	}

	/**
	 * Ends the stream: its last block goes into Out[0], with its length in OutSize[0].
	 */
	public static void finalizeCompressionEx(TZlibContext Ctx, byte[][] Out, int[] OutSize)
	{
		Ctx.FDeflater.finish();
		drain(Ctx, Deflater.NO_FLUSH, Out, OutSize);
		Ctx.FDeflater.end();
	}

	private static void drain(TZlibContext Ctx, int Flush, byte[][] Out, int[] OutSize)
	{
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buf = new byte[65536];
		int len;
		do
		{
			len = Ctx.FDeflater.deflate(buf, 0, buf.length, Flush);
			result.write(buf, 0, len);
		}
		while (len == buf.length || (!Ctx.FDeflater.finished() && Flush == Deflater.NO_FLUSH));
		Out[0] = result.toByteArray();
		OutSize[0] = Out[0].length;
	}
}
