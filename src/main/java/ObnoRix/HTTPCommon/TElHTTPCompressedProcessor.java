/*
 * Compresses and decompresses HTTP body data with deflate, optionally inside gzip framing. As a
 * decoder, each chunk first goes through a gzip header state machine: skipHeader feeds
 * skipGZHeader from a carry-over buffer. The rest then goes to a raw-deflate inflate stream, and
 * input it has not consumed is kept for the next call. As an encoder, each chunk is compressed
 * through one zlib context, with a gzip header before the first output and a running CRC32 and
 * length. An empty closing call flushes the compressor and appends the gzip trailer. initialize
 * must run before any data call, and reset or Destroy end the zlib state.
 */
package ObnoRix.HTTPCommon;

import ObnoRix.Base.SBCRC;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.SBZCommonUnit;
import ObnoRix.Base.SBZUncompressUnit;
import ObnoRix.Base.SBZlib;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TZStreamRec;
import ObnoRix.Base.TZlibContext;

import org.freepascal.rtl.system;

public class TElHTTPCompressedProcessor extends TElHTTPEncodingProcessor
{

	/**
	 * Inflate state, used only in decoder mode. Its next_in must be pointed at FZLibBuffer again
	 * whenever that array is replaced.
	 */
	protected TZStreamRec FZLibStream;

	/**
	 * Compressed input that inflate has not consumed yet, carried from one decodeData call to the
	 * next and placed in front of the new data.
	 */
	protected byte[] FZLibBuffer;

	/**
	 * Flag byte from the received gzip header. skipGZHeader clears each optional-part bit once
	 * that part has been skipped, so the bits left are the parts still pending.
	 */
	protected byte FGZipFlags;

	/**
	 * Position of the gzip header parser, from gzNone through gzAll. Once it reaches gzAll, the
	 * parser stops running on later calls.
	 */
	protected TGZHeaderSkipped FGZHeaderSkipped;

	/**
	 * FEXTRA payload bytes still to be dropped, set from the two-byte length that skipGZHeader
	 * reads.
	 */
	protected int FGZSkipBytes;

	/**
	 * Received gzip header bytes that could not be parsed yet. New input is appended here first,
	 * so its tail always matches the part of the input not yet consumed.
	 */
	protected byte[] FGZBuffer;

	/**
	 * Turns on gzip framing in both directions: header parsing when decoding, and header, CRC and
	 * trailer when encoding.
	 */
	protected boolean FGZipped;

	protected boolean FDeflated;

	/**
	 * Passed to initializeCompressionEx, so it must be set before initialize to take effect.
	 */
	protected int FCompLevel;

	protected boolean FInitialized;

	/**
	 * True when the zlib state has already been ended or flushed. Teardown in reset and Destroy
	 * runs only while this is false.
	 */
	protected boolean FFinalized;

	/**
	 * Encoder only: true until data or a gzip header has been emitted. An empty encodeData call
	 * uses it to choose between finishing the stream and emitting a bare header.
	 */
	protected boolean FFirstCall;

	/**
	 * Running CRC32 of the plain input. It starts at all ones (-1) and is inverted only when the
	 * trailer is written.
	 */
	protected int FCRC32Res;

	/**
	 * Count of plain bytes encoded. As an int it wraps past 2^32, which matches the 32-bit size
	 * field in the trailer.
	 */
	protected int FSize;

	/**
	 * Compressor context, created once per instance and reused by every initialize.
	 */
	protected TZlibContext FCtx = new TZlibContext();

	/**
	 * Decoder input of at most 10 bytes, held while the gzip header is not yet complete.
	 */
	protected byte[] FHeader;

	public TElHTTPCompressedProcessor()
	{
		super();
		FInitialized = false;
		// Starting as finalized means no inflateEnd or compressor flush is attempted before
		// initialize has run.
		FFinalized = true;
	}

	@Override
	public void Destroy()
	{
		byte[] Buf = new byte[0];
		int Len = 0;
		// reset ends the inflate stream or flushes the compressor if still open, and it clears
		// FInitialized, so the teardown below runs only when reset did not do it.
		reset();
		try
		{
			if (FInitialized)
			{
				FInitialized = false;
				if (!FFinalized)
				{
					if (!super.FIsEncoder)
					{
						TZStreamRec[] streamRef = new TZStreamRec[] { FZLibStream };
						SBZUncompressUnit.inflateEnd(streamRef);
						FZLibStream = streamRef[0];
					}
					else
					{
						Len = 65535;
						Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[Len], false, true);
						{
							byte[][] bufRef = new byte[][] { Buf };
							int[] lenRef = new int[] { Len };
							SBZlib.finalizeCompressionEx(FCtx, bufRef, lenRef);
							Buf = bufRef[0];
							Len = lenRef[0];
						}
					}
				}
			}
		}
		catch (Exception __e)
		{
			// An exception goes to the shared handler and is thrown again only when the handler
			// returns true. Either way the buffers below are still released.
			if (SBUtils.defaultExceptionHandler(__e))
				throw __e;
		}
		{
			byte[][] gzBufRef = new byte[][] { FGZBuffer };
			SBUtils.releaseArray(gzBufRef);
			FGZBuffer = gzBufRef[0];
		}
		{
			byte[][] zlibBufRef = new byte[][] { FZLibBuffer };
			SBUtils.releaseArray(zlibBufRef);
			FZLibBuffer = zlibBufRef[0];
		}
		super.Destroy();
	}

	@Override
	public void initialize(boolean AsEncoder)
	{
		if (FInitialized)
		{
			// Tears down the previous zlib state first. reset also clears FGZipped and FDeflated,
			// so on a processor that was already initialized, those modes must be set again after
			// this call.
			reset();
		}
		super.FIsEncoder = AsEncoder;
		FGZHeaderSkipped = TGZHeaderSkipped.gzNone;
		FZLibBuffer = new byte[0];
		FGZBuffer = new byte[0];
		if (!super.FIsEncoder)
		{
			FZLibStream = new TZStreamRec();
			TZStreamRec[] streamRef = new TZStreamRec[] { FZLibStream };
			// raw deflate stream (negative window bits), no zlib wrapper
			SBZUncompressUnit.inflateInit2_(streamRef, -15, SBZCommonUnit.zlibVersion(), 4);
			FZLibStream = streamRef[0];
		}
		else
		{
			// Window bits 15 are passed here, while the decoder uses -15 for raw deflate. The gzip
			// header and trailer are built by encodeData itself.
			SBZlib.initializeCompressionEx(FCtx, FCompLevel, 15);
			FFirstCall = true;
			// -1 is the all-ones starting value that the CRC32 update needs. It is inverted again
			// in the trailer.
			FCRC32Res = -1;
			FSize = 0;
		}
		FInitialized = true;
		FFinalized = false;
	}

	public final void reset()
	{
		byte[] Buf = new byte[0];
		int Len = 0;
		// Clears all per-stream state, including the gzip mode. The zlib teardown below runs only
		// once per initialize, guarded by FInitialized and FFinalized.
		FGZBuffer = new byte[0];
		FZLibBuffer = new byte[0];
		FHeader = new byte[0];
		FGZipped = false;
		FDeflated = false;
		FGZHeaderSkipped = TGZHeaderSkipped.gzNone;
		FGZSkipBytes = 0;
		FFirstCall = true;
		FCRC32Res = -1;
		FSize = 0;
		if (FInitialized)
		{
			FInitialized = false;
			if (!FFinalized)
			{
				if (!super.FIsEncoder)
				{
					TZStreamRec[] streamRef = new TZStreamRec[] { FZLibStream };
					SBZUncompressUnit.inflateEnd(streamRef);
					FZLibStream = streamRef[0];
				}
				else
				{
					// The compressor is flushed into a scratch buffer of 65535 bytes, and its
					// output is thrown away: reset only needs the context ended.
					Len = 65535;
					Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[Len], false, true);
					{
						byte[][] bufRef = new byte[][] { Buf };
						int[] lenRef = new int[] { Len };
						SBZlib.finalizeCompressionEx(FCtx, bufRef, lenRef);
						Buf = bufRef[0];
						Len = lenRef[0];
					}
				}
				FFinalized = true;
			}
		}
	}

	@Override
	public byte[] decodeData(byte[] Buffer, int Position, int Size, int[] Processed, TSBBoolean EndReached)
	{
		// Returns the plain bytes that this chunk yields. Processed is set to Size only after a
		// successful inflate; it stays 0 when input is only buffered for the header or is empty
		// after the header.
		byte[] Result = new byte[0];
		byte[] OutBuf, InBuf;
		OutBuf = new byte[0];
		InBuf = new byte[0];
		int BufInc, OldSize, InflateRes;
		InflateRes = 0;
		Result = SBUtils.emptyArray();
		Processed[0] = 0;
		// EndReached is only ever raised here, never lowered. Once the end of the stream has been
		// seen, it stays true for the caller's object.
		if (TSBBoolean.not(EndReached))
			TSBBoolean.assign(false).fpcDeepCopy(EndReached);
		InBuf = SBStrUtils.sbCopy(Buffer, Position, Size);
		// In gzip mode, while the header is not read, input that with what is kept comes to up to
		// 10 bytes is not parsed yet. It is prepended to the next call's data.
		if (FGZipped && FGZHeaderSkipped != TGZHeaderSkipped.gzAll && (FHeader == null ? 0 : FHeader.length) + (InBuf == null ? 0 : InBuf.length) <= 10)
		{
			// too short to hold the gzip header yet; keep it for the next call
			FHeader = SBUtils.sbConcatArrays(FHeader, InBuf);
		}
		else
		{
			// The held header bytes go in front of the new data, so skipHeader sees the stream in
			// order. For example, 4 held bytes and 8 new ones are 12 bytes, over the limit of 10,
			// and are parsed together.
			if (FGZipped && (FHeader == null ? 0 : FHeader.length) > 0)
			{
				InBuf = SBUtils.sbConcatArrays(FHeader, InBuf);
				FHeader = new byte[0];
			}
			if (FGZipped)
			{
				{
					byte[][] inBufRef = new byte[][] { InBuf };
					boolean headerSkipped = skipHeader(inBufRef);
					InBuf = inBufRef[0];
					// The header is still incomplete and its bytes are now kept in FGZBuffer, so
					// nothing is decoded this time.
					if (!headerSkipped)
					{
						return Result;
					}
				}
			}
			if ((InBuf == null ? 0 : InBuf.length) != 0)
			{
				Result = new byte[0];
				OldSize = (FZLibBuffer == null ? 0 : FZLibBuffer.length);
				// Unconsumed input from earlier calls stays in front of the new bytes, so a
				// deflate block split across chunks is decoded as one.
				FZLibBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FZLibBuffer, new byte[(FZLibBuffer == null ? 0 : FZLibBuffer.length) + (InBuf == null ? 0 : InBuf.length)], false, true);
				SBUtils.sbMove(InBuf, 0, FZLibBuffer, OldSize, (InBuf == null ? 0 : InBuf.length));
				// Output goes through a window of 128 KiB. Each inflate pass appends what it wrote
				// to Result, and the window is then reused.
				BufInc = 131072;
				OutBuf = (byte[]) system.fpc_setlength_dynarr_generic(OutBuf, new byte[BufInc], false, true);
				FZLibStream.next_in = FZLibBuffer;
				FZLibStream.next_in_index = 0;
				FZLibStream.avail_in = (FZLibBuffer == null ? 0 : FZLibBuffer.length);
				FZLibStream.next_out = OutBuf;
				FZLibStream.next_out_index = 0;
				FZLibStream.avail_out = BufInc;
				do
				{
					{
						TZStreamRec[] streamRef = new TZStreamRec[] { FZLibStream };
						InflateRes = SBZUncompressUnit.inflate(streamRef, 2);
						FZLibStream = streamRef[0];
					}
					// 0 = ok, 1 = end of stream
					if (InflateRes == 0 || InflateRes == 1)
					{
						// Bytes produced equal the window length minus avail_out. For example,
						// 131072 - 100000 = 31072 bytes are appended.
						if ((OutBuf == null ? 0 : OutBuf.length) > FZLibStream.avail_out)
						{
							OldSize = (Result == null ? 0 : Result.length);
							Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[OldSize + (OutBuf == null ? 0 : OutBuf.length) - FZLibStream.avail_out], false, true);
							SBUtils.sbMove(OutBuf, 0, Result, OldSize, (OutBuf == null ? 0 : OutBuf.length) - FZLibStream.avail_out);
						}
					}
					if (FZLibStream.avail_in <= 0)
					{
						FZLibBuffer = new byte[0];
					}
					else
					{
						// Input not yet consumed is moved to the front and the buffer is cut to
						// its length. This makes a new array, which is why next_in is pointed at
						// it again below.
						SBUtils.sbMove(FZLibBuffer, (FZLibBuffer == null ? 0 : FZLibBuffer.length) - FZLibStream.avail_in, FZLibBuffer, 0, FZLibStream.avail_in);
						FZLibBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FZLibBuffer, new byte[FZLibStream.avail_in], false, true);
					}
					// Only a plain OK result with input left keeps going, and then the output
					// window is reset. End of stream stops the loop, and any bytes after it stay
					// in FZLibBuffer.
					if (InflateRes == 0)
					{
						if (FZLibStream.avail_in <= 0)
						{
							FZLibBuffer = new byte[0];
						}
						else
						{
							FZLibStream.next_out = OutBuf;
							FZLibStream.avail_out = BufInc;
							FZLibStream.next_out_index = 0;
							FZLibStream.next_in = FZLibBuffer;
							FZLibStream.next_in_index = 0;
						}
					}
				}
				while (InflateRes == 0 && FZLibStream.avail_in != 0);
				{
					byte[][] outBufRef = new byte[][] { OutBuf };
					SBUtils.releaseArray(outBufRef);
					OutBuf = outBufRef[0];
				}
				{
					byte[][] inBufRef = new byte[][] { InBuf };
					SBUtils.releaseArray(inBufRef);
					InBuf = inBufRef[0];
				}
				if (InflateRes == 0 || InflateRes == 1)
				{
					if (TSBBoolean.not(EndReached))
						TSBBoolean.assign(InflateRes == 1).fpcDeepCopy(EndReached);
					// The whole chunk is reported as consumed, including bytes that stay in
					// FZLibBuffer for the next call.
					Processed[0] = Size;
				}
				else
					throw new EElHTTPSCompressionError("Cannot inflate compressed data.", 100357);
			}
		}
		return Result;
	}

	@Override
	public byte[] encodeData(byte[] Buffer, int Position, int Size)
	{
		// A non-zero Size compresses that chunk. Size 0 is the closing call, which flushes the
		// compressor and, in gzip mode, adds the trailer.
		EncodeDataNestedVars __locals = new EncodeDataNestedVars();
		byte[] Result = new byte[0];
		byte[] OutBuf, InBuf;
		OutBuf = new byte[0];
		InBuf = new byte[0];
		int OutSize, OldLen, Len;
		OldLen = 0;
		OutSize = 0;
		InBuf = SBUtils.emptyArray();
		if (Size != 0)
		{
			InBuf = SBStrUtils.sbCopy(Buffer, Position, Size);
			if ((InBuf == null ? 0 : InBuf.length) == 0)
				return Result;
			Result = new byte[0];
			if (FGZipped)
			{
				// CRC and length cover the plain input, and they are kept across calls for the
				// trailer.
				FCRC32Res = SBCRC.crc32(InBuf, 0, InBuf == null ? 0 : InBuf.length, FCRC32Res);
				FSize = FSize + (InBuf == null ? 0 : InBuf.length);
				if (FFirstCall)
				{
					// minimal gzip header: magic, deflate method, no flags, no mtime, OS unknown
					Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[10], false, true);
					Result[0] = (byte) 31;
					Result[1] = (byte) 139;
					Result[2] = (byte) 8;
					Result[3] = (byte) 0;
					Result[4] = (byte) 0;
					Result[5] = (byte) 0;
					Result[6] = (byte) 0;
					Result[7] = (byte) 0;
					Result[8] = (byte) 0;
					Result[9] = (byte) 255;
				}
			}
			// Any data marks the stream as begun, so the closing call ends it in raw mode too.
			FFirstCall = false;
			OutSize = outputEstimation(__locals, (InBuf == null ? 0 : InBuf.length));
			OutBuf = (byte[]) system.fpc_setlength_dynarr_generic(OutBuf, new byte[OutSize], false, true);
			{
				byte[][] outBufRef = new byte[][] { OutBuf };
				int[] outSizeRef = new int[] { OutSize };
				SBZlib.compress(FCtx, InBuf, (InBuf == null ? 0 : InBuf.length), outBufRef, outSizeRef);
				OutBuf = outBufRef[0];
				OutSize = outSizeRef[0];
			}
			// OldLen is 10 when a gzip header was just written and 0 otherwise, so the compressed
			// bytes land after the header.
			OldLen = (Result == null ? 0 : Result.length);
			Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[OldLen + OutSize], false, true);
			SBUtils.sbMove(OutBuf, 0, Result, OldLen, OutSize);
		}
		else
		{
			if (!FFirstCall)
			{
				{
					// Flushes into a buffer of 65535 bytes. Len comes back as the number of bytes
					// to keep, and Result is cut to that length.
					Len = 65535;
					Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[Len], false, true);
					{
						byte[][] resultRef = new byte[][] { Result };
						int[] lenRef = new int[] { Len };
						SBZlib.finalizeCompressionEx(FCtx, resultRef, lenRef);
						Result = resultRef[0];
						Len = lenRef[0];
					}
					FFinalized = true;
					OutSize = Len;
				}
				Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[OutSize], false, true);
				if (FGZipped)
				{
					// gzip trailer: CRC32 and uncompressed size, little-endian
					Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[OutSize + 8], false, true);
					// Inverting the running value gives the final CRC. For example, if no data was
					// ever encoded, -1 becomes 0, and the size field is 0 as well.
					FCRC32Res ^= 0xFFFFFFFF;
					SBUtils.sbMove(SBUtils.getByteArrayFromDWordLE(FCRC32Res), 0, Result, OutSize, 4);
					SBUtils.sbMove(SBUtils.getByteArrayFromDWordLE(FSize), 0, Result, OutSize + 4, 4);
				}
			}
			else
			{
				// Nothing was ever encoded. In gzip mode only the header is emitted and FFirstCall
				// is cleared, so a later empty call writes the flush and trailer. In raw mode the
				// result stays empty.
				if (FGZipped)
				{
					Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[10], false, true);
					Result[0] = (byte) 31;
					Result[1] = (byte) 139;
					Result[2] = (byte) 8;
					Result[3] = (byte) 0;
					Result[4] = (byte) 0;
					Result[5] = (byte) 0;
					Result[6] = (byte) 0;
					Result[7] = (byte) 0;
					Result[8] = (byte) 0;
					Result[9] = (byte) 255;
					FFirstCall = false;
				}
			}
		}
		{
			byte[][] inBufRef = new byte[][] { InBuf };
			byte[][] outBufRef = new byte[][] { OutBuf };
			SBUtils.releaseArrays(inBufRef, outBufRef);
			InBuf = inBufRef[0];
			OutBuf = outBufRef[0];
		}
		return Result;
	}

	/**
	 * Output buffer size for compressing Sz bytes: Sz plus Sz/16384, plus Sz/4096, plus 11. For
	 * example, Sz=65536 gives 4 + 65536 + 16 + 11 = 65567.
	 */
	public static final int outputEstimation(EncodeDataNestedVars __locals, int Sz)
	{
		int Result = 0;
		Result = (Sz >>> 14) + (Sz + (Sz >>> 12)) + 11;
		return Result;
	}
	
	public boolean getDeflated()
	{
		boolean result;
		result = FDeflated;
		return result;
	}
	
	public void setDeflated(boolean __fpc_newval__)
	{
		FDeflated = __fpc_newval__;
	}
	
	public boolean getGzipped()
	{
		boolean result;
		result = FGZipped;
		return result;
	}
	
	public void setGzipped(boolean __fpc_newval__)
	{
		FGZipped = __fpc_newval__;
	}
	
	
	public int getCompressionLevel()
	{
		int result;
		result = FCompLevel;
		return result;
	}
	
	public void setCompressionLevel(int __fpc_newval__)
	{
		FCompLevel = __fpc_newval__;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}

    /**
     * Parses one gzip header field from the front of Buffer. It returns the new state and puts the
     * bytes used in Processed. When too few bytes are present, it returns the same state with
     * Processed 0. From gzMagic onward it reads Buffer[0] without checking the length, so the
     * caller passes a non-empty buffer.
     */
    protected final TGZHeaderSkipped skipGZHeader(byte[] Buffer, int[] Processed, int[] ToSkip, TGZHeaderSkipped GZSkipped)
    {
        TGZHeaderSkipped result = TGZHeaderSkipped.gzNone;
        int Size = 0;
        int zp = 0;

        if (Buffer != null) {
            Size = Buffer.length;
        } else {
            Size = 0;
        }

        Processed[0] = 0;
        result = GZSkipped;
        ToSkip[0] = 0;

        if (GZSkipped == TGZHeaderSkipped.gzNone) {
            // Both magic bytes are needed before they are checked. A single byte leaves the state
            // at gzNone.
            if (Size > 1) {
                if ((Buffer[0] & 0xFF) != 31 || (Buffer[1] & 0xFF) != 139) {
                    throw new EElHTTPSCompressionError("Invalid GZIP header.", 100357);
                }
                result = TGZHeaderSkipped.gzMagic;
                Processed[0] = 2;
            }
            return result;
        }

        if (GZSkipped != TGZHeaderSkipped.gzMagic) {
            if (GZSkipped != TGZHeaderSkipped.gzMethod) {
                if (GZSkipped != TGZHeaderSkipped.gzFlags) {
                    // Each optional part clears its flag bit once consumed. The state stays at
                    // gzTimeXFlagsOSCode (gzExtra after the extra field) until no flag is left, and only
                    // then becomes gzAll.
                    if (GZSkipped == TGZHeaderSkipped.gzTimeXFlagsOSCode || GZSkipped == TGZHeaderSkipped.gzExtra) {
                        // optional header parts: FEXTRA (4), FNAME (8), FCOMMENT (16), FHCRC (2)
                        if ((FGZipFlags & 0xFF & 4) == 0) {
                            if ((FGZipFlags & 0xFF & 8) == 0) {
                                if ((FGZipFlags & 0xFF & 16) == 0) {
                                    if ((FGZipFlags & 0xFF & 2) == 0) {
                                        result = TGZHeaderSkipped.gzAll;
                                    } else if (Size >= 2) {
                                        Processed[0] = 2;
                                        FGZipFlags = (byte) (FGZipFlags & 0xFF & ~2 & 0xFF);
                                        result = TGZHeaderSkipped.gzAll;
                                    }
                                } else {
                                    // If findZero's result equals Size, the whole buffer is
                                    // consumed and the flag bit kept, so the zero-terminated
                                    // comment carries on in the next data. For example, "ab"
                                    // followed by a zero gives Processed 3.
                                    zp = SBHTTPSCommon.findZero(Buffer, 0);
                                    if (Size != zp) {
                                        Processed[0] = zp + 1;
                                        FGZipFlags = (byte) (FGZipFlags & 0xFF & ~16 & 0xFF);
                                    } else {
                                        Processed[0] = Size;
                                    }
                                    result = TGZHeaderSkipped.gzTimeXFlagsOSCode;
                                }
                            } else {
                                // Same as for the comment: with "a.html" and its zero byte, zp is
                                // 6 and Processed is 7, which clears FNAME. Otherwise all bytes
                                // are dropped and the name continues later.
                                zp = SBHTTPSCommon.findZero(Buffer, 0);
                                if (Size != zp) {
                                    Processed[0] = zp + 1;
                                    FGZipFlags = (byte) (FGZipFlags & 0xFF & ~8 & 0xFF);
                                } else {
                                    Processed[0] = Size;
                                }
                                result = TGZHeaderSkipped.gzTimeXFlagsOSCode;
                            }
                        } else if (Size >= 2) {
                            int extraHigh = (Buffer[1] & 0xFF) << 8;
                            // The extra length is little-endian. For example, bytes 0x10 and 0x01
                            // give 16 + 256 = 272 bytes for skipHeader to drop.
                            ToSkip[0] = (Buffer[0] & 0xFF) + extraHigh;
                            Processed[0] = 2;
                            result = TGZHeaderSkipped.gzExtra;
                            FGZipFlags = (byte) (FGZipFlags & 0xFF & ~4 & 0xFF);
                        }
                    }
                } else if (Size > 6) {
                    // Drops mtime (4 bytes), XFL and OS, 6 bytes in all, but only once more than 6
                    // bytes are buffered.
                    result = TGZHeaderSkipped.gzTimeXFlagsOSCode;
                    Processed[0] = 6;
                }
            } else {
                FGZipFlags = (byte) (Buffer[0] & 0xFF);
                // Any of the top three flag bits being set rejects the stream.
                if ((Buffer[0] & 0xFF & 0xE0) != 0) {
                    throw new EElHTTPSCompressionError("Invalid GZIP header.", 100357);
                }
                result = TGZHeaderSkipped.gzFlags;
                Processed[0] = 1;
            }
        } else {
            // Method byte 8 (deflate) is the only one accepted.
            if ((Buffer[0] & 0xFF) != 8) {
                throw new EElHTTPSCompressionError("Invalid GZIP header.", 100357);
            }
            result = TGZHeaderSkipped.gzMethod;
            Processed[0] = 1;
        }

        return result;
    }

    /**
     * Runs the header parser over FGZBuffer plus the new input in Buffer[0], and returns true once
     * the header is complete. Buffer[0] is then cut down to the input bytes that come after the
     * header. If the header is still incomplete, all input is kept in FGZBuffer and Buffer[0]
     * becomes empty.
     */
    protected final boolean skipHeader(byte[][] Buffer)
    {
        boolean result = false;
        int processed = 0;
        int inputProcessed = 0;
        int bufLen = 0;
        int pos = 0;
        int Size = 0;

        processed = 0;
        Size = Buffer[0] != null ? Buffer[0].length : 0;
        pos = 0;

        // The loop keeps feeding the header state machine until the whole header is consumed
        // (gzAll) or a pass makes no progress.
        while (FGZHeaderSkipped != TGZHeaderSkipped.gzAll) {
            // processed is 0 only on the first pass, since later passes that make no progress end
            // the loop. So the new input is appended to FGZBuffer only once.
            if (processed == 0) {
                bufLen = FGZBuffer != null ? FGZBuffer.length : 0;
                FGZBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FGZBuffer, new byte[bufLen + Size], false, true);
                SBUtils.sbMove(Buffer[0], pos, FGZBuffer, bufLen, Size);
            }

            if ((FGZBuffer != null ? FGZBuffer.length : 0) <= 0) {
                processed = 0;
            } else if (FGZSkipBytes > 0) {
                // FGZSkipBytes holds the FEXTRA payload length still to be skipped. It is taken
                // from the front of FGZBuffer like a header field and may span several calls.
                processed = Math.min(FGZSkipBytes, FGZBuffer.length);
                FGZSkipBytes -= processed;
            } else {
                int[] processedOut = new int[1];
                processedOut[0] = processed;
                int[] toSkipOut = new int[1];
                toSkipOut[0] = FGZSkipBytes;
                TGZHeaderSkipped skipped = skipGZHeader(FGZBuffer, processedOut, toSkipOut, FGZHeaderSkipped);
                processed = processedOut[0];
                FGZSkipBytes = toSkipOut[0];
                FGZHeaderSkipped = skipped;
            }

            if (processed != 0 || FGZHeaderSkipped == TGZHeaderSkipped.gzAll) {
                // FGZBuffer length minus Size is the number of older carry-over bytes still in
                // front. Only consumed bytes beyond those come from this call's input. For
                // example, 10 buffered bytes with Size 9 and processed 2 mean 1 input byte was
                // used.
                inputProcessed = processed - ((FGZBuffer != null ? FGZBuffer.length : 0) - Size);
                SBUtils.sbMove(FGZBuffer, processed, FGZBuffer, 0, (FGZBuffer != null ? FGZBuffer.length : 0) - processed);
                FGZBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FGZBuffer, new byte[(FGZBuffer != null ? FGZBuffer.length : 0) - processed], false, true);
                if (inputProcessed > 0) {
                    Size -= inputProcessed;
                    pos += inputProcessed;
                }
            } else {
                // No progress was made, so all remaining input counts as held in FGZBuffer, and
                // Buffer[0] is left empty.
                pos = 0;
                Size = 0;
            }

            if (processed == 0) {
                break;
            }
        }

        if (FGZHeaderSkipped != TGZHeaderSkipped.gzAll) {
            result = false;
        } else {
            result = true;
        }

        // The Size input bytes left after the header are the start of the deflate data. They are
        // moved to the front of the caller's buffer for inflate.
        SBUtils.sbMove(Buffer[0], (Buffer[0] != null ? Buffer[0].length : 0) - Size, Buffer[0], 0, Size);
        Buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(Buffer[0], new byte[Size], false, true);
        return result;
    }
}
