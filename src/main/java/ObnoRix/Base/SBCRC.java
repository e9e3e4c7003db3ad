package ObnoRix.Base;

public class SBCRC
{
	private static final int[] FTable = new int[256];

	static
	{
		for (int n = 0; n < 256; n++)
		{
			int c = n;
			for (int k = 0; k < 8; k++)
				c = ((c & 1) != 0) ? (0xEDB88320 ^ (c >>> 1)) : (c >>> 1);
			FTable[n] = c;
		}
	}

	/**
	 * The raw CRC-32 register update from Crc over Count bytes of Buf from Start, without the
	 * start and end inversion: the caller seeds -1 and inverts the final value.
	 */
	public static int crc32(byte[] Buf, int Start, int Count, int Crc)
	{
		int result = Crc;
		for (int i = Start; i < Start + Count; i++)
			result = FTable[(result ^ Buf[i]) & 0xFF] ^ (result >>> 8);
		return result;
	}
}
