/*
 * Holds the result Date that httpTimeToDateTime shares with readTimeZoneModifier.
 */
package ObnoRix.HTTPCommon;

import java.util.Date;

class HTTPTimeNestedVars
{
	public HTTPTimeNestedVars()
	{

	}
    public Date result = null;
}
