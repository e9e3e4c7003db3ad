/*
 * Computes a digest with the JDK's SHA-1 and rejects every other algorithm code with
 * IllegalArgumentException.
 */
package ObnoRix.Base;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.freepascal.rtl.TObject;

public class TElHashFunction extends TObject
{
	private static final int SB_ALGORITHM_DGST_SHA1 = 28929;

	/**
	 * The digest of Count bytes of Buf from Start. Only SHA-1 (28929) is known here.
	 */
	public static byte[] hash(Class<? extends TElHashFunction> cls, int Algorithm, byte[] Buf, int Start, int Count)
	{
		byte[] result;
		if (Algorithm != SB_ALGORITHM_DGST_SHA1)
			throw new IllegalArgumentException("Unsupported hash algorithm " + Algorithm);
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(Buf, Start, Count);
			result = digest.digest();
		}
		catch (NoSuchAlgorithmException e)
		{
			// Java platforms must provide SHA-1, so this only wraps the checked exception.
			throw new IllegalStateException(e);
		}
		return result;
	}
}
