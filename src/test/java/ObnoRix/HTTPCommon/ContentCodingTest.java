/*
 * Checks the chunked transfer coder and the gzip and raw-deflate content coders. Their output is
 * compared with the JDK's GZIP streams, Deflater and Inflater. Input arrives whole and also split
 * at every byte or in small pieces, and the tests check that the decoders report how much they
 * consumed. The remaining cases cover extra gzip header fields and the errors raised for bad chunk
 * sizes, bad magic and bad deflate data.
 */
package ObnoRix.HTTPCommon;

import static org.junit.jupiter.api.Assertions.*;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TSBBoolean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

import org.junit.jupiter.api.Test;

class ContentCodingTest
{
	static final byte[] ALPHABET = "abcdefghijklmnopqrstuvwxyz".getBytes(StandardCharsets.US_ASCII);
	/**
	 * A chunk of hex 1A (26) bytes, a chunk of 3, the zero chunk, one trailer line and the closing
	 * blank line; the decoded body is the 29 payload bytes.
	 */
	static final byte[] CHUNKED = "1A\r\nabcdefghijklmnopqrstuvwxyz\r\n3\r\n123\r\n0\r\nTrailer: 1\r\n\r\n".getBytes(StandardCharsets.US_ASCII);

	/**
	 * Letters come from a Random seeded with Size, so each size always yields the same body.
	 */
	static byte[] text(int Size)
	{
		byte[] result = new byte[Size];
		Random random = new Random(Size);
		for (int i = 0; i < Size; i++)
			result[i] = (byte)('a' + random.nextInt(26));
		return result;
	}

	static byte[] jdkGzip(byte[] Body) throws Exception
	{
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		// Closing the stream is what writes the gzip trailer, so the bytes are read only after the
		// try block.
		try (GZIPOutputStream gz = new GZIPOutputStream(result))
		{
			gz.write(Body);
		}
		return result.toByteArray();
	}

	static TElHTTPCompressedProcessor processor(boolean Gzipped, boolean AsEncoder)
	{
		TElHTTPCompressedProcessor result = new TElHTTPCompressedProcessor();
		result.setGzipped(Gzipped);
		result.setCompressionLevel(6);
		// Gzipped and level are set before initialize, the order every caller here uses.
		result.initialize(AsEncoder);
		return result;
	}

	static byte[] decode(TElHTTPEncodingProcessor Decoder, byte[] Data, TSBBoolean EndReached)
	{
		int[] processed = new int[1];
		byte[] result = Decoder.decodeData(Data, 0, Data.length, processed, EndReached);
		// Each decode call here must consume its whole input.
		assertEquals(Data.length, processed[0]);
		return result;
	}

	@Test
	void encodesChunks()
	{
		TElHTTPChunkedProcessor encoder = new TElHTTPChunkedProcessor();
		encoder.initialize(true);
		byte[] chunk = encoder.encodeData(ALPHABET, 0, 26);
		// 4 bytes of "1A\r\n", 26 of data and 2 of CRLF make 32.
		assertEquals(32, chunk.length);
		assertEquals("1A\r\nabcdefghijklmnopqrstuvwxyz\r\n", new String(chunk, StandardCharsets.US_ASCII));
		// encodeLastData appends the zero chunk and empty trailer after the data; with Size 0 only
		// that terminator is written.
		assertEquals("3\r\nxyz\r\n0\r\n\r\n", new String(encoder.encodeLastData(ALPHABET, 23, 3), StandardCharsets.US_ASCII));
		assertEquals("0\r\n\r\n", new String(encoder.encodeLastData(ALPHABET, 0, 0), StandardCharsets.US_ASCII));
	}

	@Test
	void decodesChunkedBodyWholeAndSplitAtEveryByte()
	{
		byte[] expected = "abcdefghijklmnopqrstuvwxyz123".getBytes(StandardCharsets.US_ASCII);
		// The split runs through 0 and the full length, so every cut point, including an empty
		// first call and an empty second call, is tried.
		for (int split = 0; split <= CHUNKED.length; split++)
		{
			TElHTTPChunkedProcessor decoder = new TElHTTPChunkedProcessor();
			decoder.initialize(false);
			TSBBoolean end = TSBBoolean.assign(false);
			int[] processed = new int[1];
			byte[] first = decoder.decodeData(Arrays.copyOf(CHUNKED, split), 0, split, processed, end);
			boolean endSeen = !TSBBoolean.not(end);
			// The second call starts at processed[0], so bytes the first call left unconsumed (for
			// example a half-read size line) are sent again.
			byte[] rest = Arrays.copyOfRange(CHUNKED, processed[0], CHUNKED.length);
			byte[] second = decoder.decodeData(rest, 0, rest.length, processed, end);
			assertArrayEquals(expected, SBUtils.sbConcatArrays(first, second), "split at " + split);
			assertEquals(rest.length, processed[0]);
			// The two readings of the end flag must differ: the end is reported by one of the two
			// calls and not by both.
			assertTrue(endSeen ^ !TSBBoolean.not(end), "split at " + split);
		}
	}

	@Test
	void rejectsBadChunkSize()
	{
		TElHTTPChunkedProcessor decoder = new TElHTTPChunkedProcessor();
		decoder.initialize(false);
		byte[] bad = "zz\r\nabc\r\n".getBytes(StandardCharsets.US_ASCII);
		// "zz" is not a hex chunk size.
		assertThrows(IllegalStateException.class, () -> decoder.decodeData(bad, 0, bad.length, new int[1], TSBBoolean.assign(false)));
	}

	@Test
	void gzipEncodesInSeveralCalls() throws Exception
	{
		byte[] body = text(200000);
		TElHTTPCompressedProcessor encoder = processor(true, true);
		// The bodies 70000 and 130000 bytes long make two encode calls; the empty third call
		// finishes the stream and yields the last block and the trailer.
		byte[][] pieces = {encoder.encodeData(body, 0, 70000), encoder.encodeData(body, 70000, 130000), encoder.encodeData(body, 0, 0)};
		byte[] gzip = SBUtils.sbConcatArrays(SBUtils.sbConcatArrays(pieces[0], pieces[1]), pieces[2]);
		// The JDK must read the concatenated output as one valid gzip stream.
		assertArrayEquals(body, new GZIPInputStream(new ByteArrayInputStream(gzip)).readAllBytes());
		TSBBoolean end = TSBBoolean.assign(false);
		assertArrayEquals(body, decode(processor(true, false), gzip, end));
		assertFalse(TSBBoolean.not(end));
		// Read back in the pieces it gave; the last holds only the final block and the trailer.
		TElHTTPCompressedProcessor decoder = processor(true, false);
		TSBBoolean pieceEnd = TSBBoolean.assign(false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// One decoder and one end flag serve all three pieces, so its state must carry over
		// between calls.
		for (byte[] piece : pieces)
			out.write(decode(decoder, piece, pieceEnd));
		assertArrayEquals(body, out.toByteArray());
		assertFalse(TSBBoolean.not(pieceEnd));
	}

	@Test
	void gzipDecodesJdkOutputAcrossCalls() throws Exception
	{
		byte[] body = text(5000);
		byte[] gzip = jdkGzip(body);
		TElHTTPCompressedProcessor decoder = processor(true, false);
		TSBBoolean end = TSBBoolean.assign(false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Seven bytes a call: the header's first calls are kept, each new read is fed once.
		for (int pos = 0; pos < gzip.length; pos += 7)
			out.write(decoder.decodeData(gzip, pos, Math.min(7, gzip.length - pos), new int[1], end));
		assertArrayEquals(body, out.toByteArray());
		assertFalse(TSBBoolean.not(end));
	}

	@Test
	void gzipSkipsExtraNameAndHeaderCrcFields() throws Exception
	{
		byte[] body = text(3000);
		byte[] plain = jdkGzip(body);
		// Byte 3 holds the gzip flags; here only the extra field is flagged, and it is 4 bytes
		// long as stated in little-endian just before it.
		byte[] extraOnly = {31, (byte)139, 8, 4, 0, 0, 0, 0, 0, (byte)255, 4, 0, 1, 2, 3, 4};
		// Flags 4|8|2 add an extra field, a zero-ended file name and a header CRC.
		byte[] all = {31, (byte)139, 8, 4 | 8 | 2, 0, 0, 0, 0, 0, (byte)255, 4, 0, 1, 0, 3, 4, 'b', 'o', 'd', 'y', '.', 't', 'x', 't', 0};
		for (byte[] header : new byte[][] {all, extraOnly})
		{
			// With the header CRC flag set, the low 16 bits of a CRC32 over the header are
			// appended low byte first.
			if ((header[3] & 2) != 0)
			{
				CRC32 crc = new CRC32();
				crc.update(header);
				header = SBUtils.sbConcatArrays(header, new byte[] {(byte)crc.getValue(), (byte)(crc.getValue() >> 8)});
			}
			// The JDK writes a 10-byte header with no flags, so skipping 10 bytes keeps just its
			// deflate data and trailer after the custom header.
			byte[] gzip = SBUtils.sbConcatArrays(header, Arrays.copyOfRange(plain, 10, plain.length));
			assertArrayEquals(body, new GZIPInputStream(new ByteArrayInputStream(gzip)).readAllBytes());
			assertArrayEquals(body, decode(processor(true, false), gzip, TSBBoolean.assign(false)));
			// 14 bytes end inside the extra field in both headers: 10 fixed bytes, the 2-byte
			// length and 2 of the 4 extra bytes.
			TElHTTPCompressedProcessor decoder = processor(true, false);
			// The header's first part is kept for the next call, which brings only the new bytes.
			byte[] first = decoder.decodeData(gzip, 0, 14, new int[1], TSBBoolean.assign(false));
			byte[] second = decode(decoder, Arrays.copyOfRange(gzip, 14, gzip.length), TSBBoolean.assign(false));
			assertArrayEquals(body, SBUtils.sbConcatArrays(first, second));
		}
	}

	@Test
	void rawDeflateBothWays() throws Exception
	{
		byte[] body = text(10000);
		// nowrap true makes raw deflate with no zlib header or checksum, which is what the
		// non-gzip processor reads and writes.
		Deflater deflater = new Deflater(9, true);
		deflater.setInput(body);
		deflater.finish();
		byte[] raw = new byte[20000];
		// The 20000-byte buffer is cut to the count deflate actually wrote.
		raw = Arrays.copyOf(raw, deflater.deflate(raw));
		TSBBoolean end = TSBBoolean.assign(false);
		assertArrayEquals(body, decode(processor(false, false), raw, end));
		assertFalse(TSBBoolean.not(end));
		TElHTTPCompressedProcessor encoder = processor(false, true);
		// The second, empty encode call ends the deflate stream; without it the Inflater would not
		// report finished.
		byte[] encoded = SBUtils.sbConcatArrays(encoder.encodeData(body, 0, body.length), encoder.encodeData(body, 0, 0));
		Inflater inflater = new Inflater(true);
		inflater.setInput(encoded);
		// One spare byte lets the assertion catch any output beyond the body.
		byte[] inflated = new byte[body.length + 1];
		assertEquals(body.length, inflater.inflate(inflated));
		assertTrue(inflater.finished());
		assertArrayEquals(body, Arrays.copyOf(inflated, body.length));
	}

	@Test
	void rejectsBadGzipMagicAndBadDeflateData()
	{
		// The second magic byte is 140 where gzip requires 139.
		byte[] bad = {31, (byte)140, 8, 0, 0, 0, 0, 0, 0, (byte)255, 1, 2, 3};
		assertThrows(EElHTTPSCompressionError.class, () -> decode(processor(true, false), bad, TSBBoolean.assign(false)));
		byte[] junk = {(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};
		// The raw decoder rejects this data with error code 100357.
		assertEquals(100357, assertThrows(EElHTTPSCompressionError.class, () -> decode(processor(false, false), junk, TSBBoolean.assign(false))).getErrorCode());
	}
}
