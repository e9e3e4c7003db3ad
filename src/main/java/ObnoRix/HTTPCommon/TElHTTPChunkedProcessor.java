/*
 * Implements the HTTP chunked transfer coding in both directions. decodeData is a resumable state
 * machine. FChunkState, FChunkLength and FChunkRead carry over between calls, so a body split
 * across several buffers can be fed in piece by piece. It moves from the size line, to the chunk
 * data, to the CRLF or trailer block after the data. encodeData wraps one buffer as a single
 * chunk, and encodeLastData adds the terminating zero-length chunk.
 */
package ObnoRix.HTTPCommon;

import ObnoRix.Base.TSBBoolean;

import org.freepascal.rtl.system;

/**
 Encoding processor for the HTTP chunked transfer encoding.
 */
public class TElHTTPChunkedProcessor extends TElHTTPEncodingProcessor {
	protected int FChunkLength;
	protected int FChunkRead;
	protected byte [] FChunkBuffer;
	protected TSBHTTPChunkState FChunkState;


	/**
	Frees class-specific resources.
	 */
	@Override
	public void Destroy() {
		
		{
		    // Releases the buffer through a one-element holder and stores back whatever
		    // releaseArray leaves there.
		    byte [][] temp0 = new byte[1][];
		    system.fpc_initialize_array_dynarr(temp0, 0);
		    temp0[0] = FChunkBuffer;
		    ObnoRix.Base.SBUtils.releaseArray(temp0);
		    FChunkBuffer = temp0[0];
		}
		super.Destroy();
	}

	/**
	Initializes the fields of the processor.
	 @param AsEncoder Is the encoding or decoding filter to be created
	 */
	@Override
	public void initialize(boolean AsEncoder) {
		// A length of -1 means no size line has been parsed yet, so decoding begins by expecting a
		// size line.
		FChunkLength = -1;
		FChunkRead = 0;
		FChunkState = TSBHTTPChunkState.chSize;
		FChunkBuffer = new byte[0];
		super.FIsEncoder = AsEncoder;
	}

	/**
	Decodes the passed chunked data.
	 @param EndReached Set when the terminating zero-length chunk has been read.
	 @return Contains the decoded data.
	 */
	@Override
	public byte [] decodeData(byte[] Buffer, int Position, int Size, int[] Processed, TSBBoolean EndReached) {
		byte [] result = new byte[0];
		byte [] ChunkString = new byte[0];
		int ChunkFinish = 0;
		int OldSize = 0;
		int ToRead = 0;
		int HeaderSize = 0;
		TSBBoolean.assign(false).fpcDeepCopy(EndReached);
		Processed[0] = 0;
		ChunkString = ObnoRix.Base.SBUtils.emptyArray();
		result = new byte[0];
		// Processed[0] counts the bytes consumed since the original Position, while Position
		// itself moves forward. A case that lacks its delimiter returns without consuming it and
		// keeps the state, so the caller can resend the unconsumed tail with more data appended.
		while (Processed[0] < Size) {
			switch (FChunkState) {
				case chSize :
					// The shortest possible size line is three bytes, one hex digit plus CRLF, so
					// fewer bytes cannot be a complete line.
					if ((Size - Processed[0]) < 3) return result;
					FChunkLength = -1;
					FChunkRead = 0;
					// ChunkFinish is an absolute index into Buffer, not an offset from Position,
					// which is why the consumed count below subtracts Position.
					ChunkFinish = ObnoRix.Base.SBStrUtils.sbPos(ObnoRix.Base.TByteArrayConst.assign(ObnoRix.Base.SBConstants.CRLFByteArray), 
							Buffer, Position);
					if (ChunkFinish == -1) return result;
					ChunkString = ObnoRix.Base.SBStrUtils.sbCopy(Buffer, Position, ChunkFinish - Position);
					{
					    String [] hexSize = new String[1];
					    // The "$" prefix makes strToIntDef read the trimmed text as hexadecimal,
					    // so "1A" becomes 26. Text that is not a bare hex number gives -1, which
					    // raises the exception below.
					    system.fpc_unicodestr_concat(hexSize, "$", ObnoRix.Base.SBStrUtils.stringTrim(
								ObnoRix.Base.SBUtils.stringOfBytes(ChunkString)));
					    FChunkLength = ObnoRix.Base.SBStrUtils.strToIntDef(hexSize[0], -1);
					}
					{
					    byte [][] temp0 = new byte[1][];
					    system.fpc_initialize_array_dynarr(temp0, 0);
					    temp0[0] = ChunkString;
					    ObnoRix.Base.SBUtils.releaseArray(temp0);
					    ChunkString = temp0[0];
					}
					if (FChunkLength < 0) throw new IllegalStateException("Invalid chunk size");
					// Consumes the size text and its CRLF. For "1A\r\n" at Position 0, ChunkFinish
					// is 2, so 4 bytes are counted.
					Processed[0]+= ChunkFinish - Position + 2;
					Position = ChunkFinish + 2;
					TSBBoolean.assign(FChunkLength == 0).fpcDeepCopy(EndReached);
					// A zero size ends the body, so the next state reads the optional trailer
					// instead of data.
					if (!TSBBoolean.not(EndReached)) FChunkState = TSBHTTPChunkState.chHeader;
					else FChunkState = TSBHTTPChunkState.chData;
					break;
				
				case chData :
					{
						// Copies the smaller of what remains of the chunk and what remains of the
						// input. With a 26-byte chunk and 10 input bytes left, 10 are copied now
						// and FChunkRead carries 10 into the next call.
						if ((FChunkLength - FChunkRead) >= (Size - Processed[0])) ToRead = (Size - Processed[0]);
						else ToRead = (FChunkLength - FChunkRead);
						{
							OldSize = (result != null)?result.length:0;
							result = (byte[])system.fpc_setlength_dynarr_generic(result,
									new byte[((result != null)?result.length:0) + ToRead], false, true);
						}
						ObnoRix.Base.SBUtils.sbMove(Buffer, Position, result, OldSize, ToRead);
						Position+= ToRead;
						Processed[0]+= ToRead;
						FChunkRead+= ToRead;
						// A chunk that is not yet complete stays in chData, and the loop ends
						// because all the input is consumed.
						if (FChunkLength != FChunkRead) break;
						FChunkState = TSBHTTPChunkState.chHeader;
						FChunkRead = 0;
						FChunkLength = -1;
					}
					break;
				case chHeader :
					{
						if ((Size - Processed[0]) < 2) return result;
						// Anything other than an immediate CRLF is treated as trailer header
						// lines, which are consumed up to and including the blank line. The +4
						// covers the CRLFCRLF itself.
						if (((0x000000FF & Buffer[Position]) != 13) || ((0x000000FF & Buffer[Position + 1]) != 10)) {
							HeaderSize = ObnoRix.Base.SBStrUtils.sbPos(ObnoRix.Base.TByteArrayConst.assign(ObnoRix.Base.SBConstants.CRLFCRLFByteArray), 
									Buffer, Position);
							if (HeaderSize == -1) return result;
							else HeaderSize = HeaderSize - Position + 4;
						}
						else {
							HeaderSize = 2;
						}
						Processed[0]+= HeaderSize;
						Position+= HeaderSize;
						FChunkState = TSBHTTPChunkState.chSize;
						FChunkRead = 0;
						FChunkLength = -1;
					}
					break;
				
			}
		}
		return result;
	}

	/**
	Encodes the passed data as a single chunk.
	 @return Contains the encoded data.
	 */
	@Override
	public byte [] encodeData(byte[] Buffer, int Position, int Size) {
		byte [] result = new byte[0];
		byte [] LenBuf = new byte[0];
		int pos = 0;
		// A chunk is the hex length, CRLF, the data, then CRLF. For Size 26 the hex text has two
		// digits, so the result is 2+2+26+2 = 32 bytes.
		LenBuf = ObnoRix.Base.SBUtils.bytesOfString(ObnoRix.Base.SBUtils.intToHex(Size, 0));
		{
		    result = (byte [])system.fpc_setlength_dynarr_generic(result,
		    		new byte[((LenBuf != null)?LenBuf.length:0) + 2 + Size + 2], false, true);
		}
		ObnoRix.Base.SBUtils.sbMove(LenBuf, 0, result, 0, (LenBuf != null)?LenBuf.length:0);
		pos = (LenBuf != null)?LenBuf.length:0;
		result[pos] = (byte) 13;
		result[pos + 1] = (byte) 10;
		ObnoRix.Base.SBUtils.sbMove(Buffer, Position, result, 
				((LenBuf != null)?LenBuf.length:0) + 2, Size);
		pos = ((LenBuf != null)?LenBuf.length:0) + (Size + 2);
		result[pos] = (byte) 13;
		result[pos + 1] = (byte) 10;
		// Only payload bytes are counted here, not the framing.
		super.FBytesEncoded+= Size;
		{
		    byte [][] temp0 = new byte[1][];
		    system.fpc_initialize_array_dynarr(temp0, 0);
		    temp0[0] = LenBuf;
		    ObnoRix.Base.SBUtils.releaseArray(temp0);
		    LenBuf = temp0[0];
		}
		return result;
	}

	/**
	Encodes last portion of the passed data.
	 One can use this method in order to prepare last packet of the data to be transfered.
	 @return Contains the encoded data.
	 */
	public final byte [] encodeLastData(byte[] Buffer, int Position, int Size) {
		byte [] result = new byte[0];
		byte [] EmptyChunk = new byte[0];
		// Size 0 here would itself produce a terminating chunk, so no data chunk is made for it.
		if (Size > 0)
			result = encodeData(Buffer, Position, Size);
		// With a zero Size, encodeData produces the zero-length chunk that ends the body.
		EmptyChunk = encodeData(Buffer, 0, 0);
		{
		    result = (byte [])system.fpc_setlength_dynarr_generic(result, new byte[((result != null)?result.length:0) + ((EmptyChunk != null)?EmptyChunk.length:0)], false, true);
		}
		ObnoRix.Base.SBUtils.sbMove(EmptyChunk, 0, result, 
				((result != null)?result.length:0) - ((EmptyChunk != null)?EmptyChunk.length:0), (EmptyChunk != null)?EmptyChunk.length:0);
		return result;
	}

	
	public TElHTTPChunkedProcessor() {
		super();

	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}


}
