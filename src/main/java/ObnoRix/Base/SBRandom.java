package ObnoRix.Base;

import java.security.SecureRandom;

public class SBRandom
{
	private static final SecureRandom FRandom = new SecureRandom();

	/**
	 * Fills the first Count bytes of Buf with secure random bytes.
	 */
	public static void sbRndGenerate(byte[] Buf, int Count)
	{
		byte[] random = new byte[Count];
		FRandom.nextBytes(random);
		SBUtils.sbMove(random, 0, Buf, 0, Count);
	}
}
