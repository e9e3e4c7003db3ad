package ObnoRix.Base;

public class SBZCommonUnit
{
	/**
	 * The zlib interface version that SBZUncompressUnit follows.
	 */
	public static String zlibVersion()
	{
		String result = "1.2.13";
		return result;
	}
}
