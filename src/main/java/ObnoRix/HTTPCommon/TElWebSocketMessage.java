/*
 * Models one WebSocket frame: FIN and three reserved bits, a 4-bit opcode, an optional 4-byte mask
 * key and the payload. saveToBuffer writes these into a caller buffer and loadFromBuffer parses a
 * frame back. Both call performMasking to XOR the payload with the key when the mask flag is set,
 * so the same routine masks on write and unmasks on read. The constructor runs clear, which leaves
 * empty arrays rather than null. Only a successful load sets the full size, which then reports how
 * many input bytes the frame took.
 */
package ObnoRix.HTTPCommon;

import ObnoRix.Base.SBRandom;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElWebSocketMessage extends TObject
{
	protected boolean FFinal;
	protected boolean FRSV1;
	protected boolean FRSV2;
	protected boolean FRSV3;
	protected byte FOpCode;
	protected boolean FMask;
	protected byte[] FMaskKey;
	protected byte[] FPayloadData;
	/**
	 * Header plus payload length of the last successfully parsed frame; it is zero after clear.
	 */
	protected int FFullSize;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Buffer is a one-element box whose array is changed in place. Size bytes starting at Offset
	 * are masked, and nothing happens when the mask flag is off.
	 */
	protected final void performMasking(byte[][] Buffer, int Offset, int Size)
	{
		int index = 0;
		if (FMask)
		{
			int last = Size - 1;
			index = 0;
			if (last>=index)
			{
				index--;
				do
				{
					index++;
					// XOR each byte with the 4-byte mask key
					Buffer[0][Offset + index] = (byte)((Buffer[0][Offset + index] & 0xFF) ^ (FMaskKey[index % 4] & 0xFF));
				}
				while (!(last<=index));
			}
		}
		
	}
	
	public final long getPayloadLen()
	{
		long result;
		result = 0;
		if (FPayloadData!=null) result = FPayloadData.length;
		return result;
	}
	
	/**
	 * A message counts as unfragmented only when it is final, its payload fits the 7-bit length
	 * (at most 125 bytes) and its opcode is non-zero. Opcode 0 is therefore always reported as
	 * fragmented.
	 */
	public final boolean getFragmented()
	{
		boolean result;
		result = true;
		if ((FFinal)  &&  (FPayloadData==null ? 0 : FPayloadData.length) <= 125  &&  (FOpCode & 0xFF)!=0 )
			result = false;
		
		return result;
	}
	
	public TElWebSocketMessage()
	{
		clear();
	}
	
	public void Destroy()
	{
		byte[][] maskKeyBox = new byte[][]{FMaskKey};
		byte[][] payloadBox = new byte[][]{FPayloadData};
		SBUtils.releaseArrays(maskKeyBox, payloadBox);
		FMaskKey = maskKeyBox[0];
		FPayloadData = payloadBox[0];
		super.Destroy();
	}
	
	public TElWebSocketMessage clone_2()
	{
		TElWebSocketMessage result;
		result = new TElWebSocketMessage();
		result.FFinal = FFinal;
		result.FRSV1 = FRSV1;
		result.FRSV2 = FRSV2;
		result.FRSV3 = FRSV3;
		result.FOpCode = (byte)(FOpCode & 0xFF);
		result.FMask = FMask;
		result.FMaskKey = SBStrUtils.sbCopy(FMaskKey, 0, FMaskKey==null ? 0 : FMaskKey.length);
		result.FPayloadData = SBStrUtils.sbCopy(FPayloadData, 0, FPayloadData==null ? 0 : FPayloadData.length);
		result.FFullSize = FFullSize;
		return result;
	}
	
	public final void clear()
	{
		FFinal = false;
		FRSV1 = false;
		FRSV2 = false;
		FRSV3 = false;
		FOpCode = (byte)0;
		FMask = false;
		FFullSize = 0;
		FMaskKey = new byte[]{};
		FPayloadData = new byte[]{};
	}
	
	/**
	 * Size is in/out: on entry it is the capacity of Buffer[0], and on exit it is the frame length
	 * needed. If the capacity is too small, nothing is written and false is returned with the
	 * required size, so the caller can enlarge the buffer and call again.
	 */
	public boolean saveToBuffer(byte[][] Buffer, int[] Size)
	{
		boolean result;
		byte[] Buf = new byte[]{};
		short B1 = 0;
		short B2 = 0;
		short PLen = 0;
		int Len16 = 0;
		long Len64 = 0;
		int DataLen = 0;
		int Offset = 0;
		int Sz = 0;
		result = false;
		B1 = 0;
		B2 = 0;
		Len16 = 0;
		Len64 = 0;
		DataLen = FPayloadData==null ? 0 : FPayloadData.length;
		// The required size starts as the payload plus the two fixed header bytes, and the mask
		// key and extended length add to it below. Example: a 200-byte masked payload needs 200 +
		// 2 + 4 + 2 = 208 bytes.
		Sz = DataLen + 2;
		if (FFinal)
			B1 = (short)(B1 | 128);
		
		if (FRSV1)
			B1 = (short)((B1 | 64) & 0xFF);
		
		if (FRSV2)
			B1 = (short)((B1 | 32) & 0xFF);
		
		if (FRSV3)
			B1 = (short)((B1 | 16) & 0xFF);
		
		B1 = (short)(B1 | (FOpCode & 0xFF));
		if (FMask)
		{
			B2 = (short)(B2 | 128);
			Sz+= 4;
		}
		
		// Lengths up to 125 go straight into the 7-bit field. Lengths up to 65535 use marker 126
		// plus 2 length bytes, and larger ones use marker 127 plus 8 bytes.
		if (DataLen > 125  &&  DataLen <= 65535)
		{
			PLen = 126;
			Len16 = DataLen & 0xFFFF;
			Sz+= 2;
		}
		else if (DataLen > 65535)
		{
			PLen = 127;
			Len64 = DataLen;
			Sz+= 8;
		}
		else
			PLen = (short)(DataLen & 0xFF);
		
		if (Size[0] >= Sz)
		{
			B2 = (short)(B2 | PLen);
			if (FMask)
			{
				// An empty key with masking on gets 4 random bytes. The key stays stored on this
				// message and is reused by later saves.
				if ((FMaskKey==null ? 0 : FMaskKey.length)==0)
				{
					FMaskKey = (byte[])system.fpc_setlength_dynarr_generic(FMaskKey, new byte[4], false, true);
					SBRandom.sbRndGenerate(FMaskKey, FMaskKey==null ? 0 : FMaskKey.length);
				}
				
			}
			
			Buffer[0][0] = (byte)B1;
			Buffer[0][1] = (byte)B2;
			Offset = 2;
			if (PLen==126)
			{
				byte[][] bufBox = new byte[][]{Buffer[0]};
				int[] offBox = new int[]{Offset};
				SBUtils.swapUInt16((short)Len16, bufBox, offBox);
				Buffer[0] = bufBox[0];
				Offset = offBox[0];
				// The 16-bit length occupies bytes 2 and 3, so the key or payload starts at 4
				// regardless of what swapUInt16 left in offBox.
				Offset = 4;
			}
			else if (PLen==127)
			{
				// The 64-bit length is passed through swapInt64 and then written as little-endian
				// bytes into bytes 2 to 9.
				Len64 = SBUtils.swapInt64(Len64);
				Buf = SBUtils.getByteArrayFromInt64LE(Len64);
				SBUtils.sbMove(Buf, 0, Buffer[0], 2, Buf==null ? 0 : Buf.length);
				Offset = 10;
			}
			
			if (FMask)
			{
				SBUtils.sbMove(FMaskKey, 0, Buffer[0], Offset, FMaskKey==null ? 0 : FMaskKey.length);
				Offset+= FMaskKey==null ? 0 : FMaskKey.length;
			}
			
			// The payload is copied unmasked and then masked inside the output buffer, so
			// FPayloadData itself is left as it was.
			SBUtils.sbMove(FPayloadData, 0, Buffer[0], Offset, DataLen);
			
			byte[][] maskBufBox = new byte[][]{Buffer[0]};
			performMasking(maskBufBox, Offset, DataLen);
			Buffer[0] = maskBufBox[0];
			Size[0] = Sz;
			result = true;
		}
		else
		{
			Size[0] = Sz;
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Parses one frame from Buffer starting at Offset, with Size bytes available. Header fields
	 * are assigned before the length checks. A false return (too few bytes for the header, key or
	 * payload) can therefore leave them overwritten while the payload and full size keep their
	 * earlier values.
	 */
	public boolean loadFromBuffer(byte[] Buffer, int Offset, int Size)
	{
		boolean result;
		byte[] Buf = new byte[]{};
		short PLen = 0;
		int Len16 = 0;
		long Len64 = 0;
		long DataLen = 0;
		int Off = 0;
		result = false;
		if (Size >= 2)
		{
			FFinal = (Buffer[Offset] & 0xFF & 0x80) != 0;
			FRSV1 = (Buffer[Offset] & 0xFF & 0x40) != 0;
			FRSV2 = (Buffer[Offset] & 0xFF & 0x20) != 0;
			FRSV3 = (Buffer[Offset] & 0xFF & 0x10) != 0;
			FOpCode = (byte)((Buffer[Offset] & 0xFF & 0xF) & 0xFF);
			FMask = (Buffer[Offset + 1] & 0xFF & 0x80) != 0;
			PLen = (short)((Buffer[Offset + 1] & 0xFF & 0x7F) & 0xFF);
			Off = 2;
			if (PLen > 125)
			{
				if (PLen==126)
				{
					// Gives up when the extended length bytes do not fit within Size.
					if (Off + 2 >= Size)
					return result;
					
					Len16 = SBUtils.swapUInt16(Buffer, Offset + 2) & 0xFFFF;
					DataLen = Len16;
					Off = 4;
				}
				else if (PLen==127)
				{
					if (Off + 8 >= Size)
					return result;
					
					Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[8], false, true);
					SBUtils.sbMove(Buffer, Offset + 2, Buf, 0, 8);
					Len64 = SBUtils.getInt64(Buf, 0);
					DataLen = SBUtils.swapInt64(Len64);
					Off = 10;
				}
				
			}
			else
				DataLen = PLen;
			
			if (FMask)
			{
				if (Off + 4 > Size)
				return result;
				
				FMaskKey = (byte[])system.fpc_setlength_dynarr_generic(FMaskKey, new byte[4], false, true);
				SBUtils.sbMove(Buffer, Offset + Off, FMaskKey, 0, FMaskKey==null ? 0 : FMaskKey.length);
				Off+= FMaskKey==null ? 0 : FMaskKey.length;
			}
			
			// Accepts the frame only when the whole payload is present. Example: a masked frame
			// with 7-bit length 5 gives Off = 2 + 4 = 6, so Size must be at least 11 and FFullSize
			// becomes 11.
			if (DataLen >= 0  &&  DataLen <= (long)Size - Off)
			{
				FPayloadData = (byte[])system.fpc_setlength_dynarr_generic(FPayloadData, new byte[(int)DataLen], false, true);
				SBUtils.sbMove(Buffer, Offset + Off, FPayloadData, 0, (int)DataLen);
				
				byte[][] payloadBox = new byte[][]{FPayloadData};
				// XOR with the same key reverses the sender's masking and leaves the payload
				// unmasked.
				performMasking(payloadBox, 0, (int)DataLen);
				FPayloadData = payloadBox[0];
				FFullSize = (int)(DataLen + Off);
				result = true;
			}
			
		}
		
		return result;
	}
	
	public boolean getIsFinal()
	{
		boolean result;
		result = FFinal;
		return result;
	}
	
	public void setIsFinal(boolean __fpc_newval__)
	{
		FFinal = __fpc_newval__;
	}
	
	public boolean getRSV1()
	{
		boolean result;
		result = FRSV1;
		return result;
	}
	
	public void setRSV1(boolean __fpc_newval__)
	{
		FRSV1 = __fpc_newval__;
	}
	
	public boolean getRSV2()
	{
		boolean result;
		result = FRSV2;
		return result;
	}
	
	public void setRSV2(boolean __fpc_newval__)
	{
		FRSV2 = __fpc_newval__;
	}
	
	public boolean getRSV3()
	{
		boolean result;
		result = FRSV3;
		return result;
	}
	
	public void setRSV3(boolean __fpc_newval__)
	{
		FRSV3 = __fpc_newval__;
	}
	
	public byte getOpCode()
	{
		byte result;
		result = (byte)(FOpCode & 0xFF);
		return result;
	}
	
	public void setOpCode(byte __fpc_newval__)
	{
		FOpCode = (byte)(__fpc_newval__ & 0xFF);
	}
	
	public boolean getMask()
	{
		boolean result;
		result = FMask;
		return result;
	}
	
	public void setMask(boolean __fpc_newval__)
	{
		FMask = __fpc_newval__;
	}
	
	/**
	 * Returns the stored array itself, so changes made by the caller affect this message.
	 */
	public byte[] getMaskKey()
	{
		byte[] result;
		result = FMaskKey;
		return result;
	}
	
	public void setMaskKey(byte[] __fpc_newval__)
	{
		FMaskKey = __fpc_newval__;
	}
	
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getPayloadData()
	{
		byte[] result;
		result = FPayloadData;
		return result;
	}
	
	public void setPayloadData(byte[] __fpc_newval__)
	{
		FPayloadData = __fpc_newval__;
	}
	
	public int getFullSize()
	{
		int result;
		result = FFullSize;
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
