package ObnoRix.HTTPCommon;

import java.util.Comparator;

/**
 * Orders WebSocket options by priority, lowest first: the peer's first choice gets priority 1.
 */
public class TElOptionsSortFunc implements Comparator<Object>
{
	public int compare(Object A, Object B)
	{
		int result;
		result = Integer.compare(((TElWebSocketOption)A).getPriority(), ((TElWebSocketOption)B).getPriority());
		return result;
	}
}
