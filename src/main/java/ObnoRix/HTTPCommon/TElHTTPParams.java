package ObnoRix.HTTPCommon;

import org.freepascal.rtl.TObject;

/**
 * Base of the HTTP parameter sets.
 */
public class TElHTTPParams extends TObject
{
	/**
	 * This base holds no values of its own, so there is nothing of Source to copy here; each
	 * subclass copies its own.
	 */
	public void assign(TObject Source)
	{
	}
}
