/*
 * Defines a WebSocket extension that leaves messages unchanged: encode and decode each return a
 * clone of the input message, and clone_3 copies this option's settings into a new instance
 * through assign.
 */
package ObnoRix.HTTPCommon;

public class TElWebSocketExtension extends TElWebSocketOption
{
	public TElWebSocketExtension clone_3()
	{
		TElWebSocketExtension result = null;
		result = new TElWebSocketExtension();
		result.assign(this);
		return result;
	}

	public TElWebSocketMessage encode(TElWebSocketMessage Msg)
	{
		TElWebSocketMessage result = null;
		result = Msg.clone_2();
		return result;
	}
	public TElWebSocketMessage decode(TElWebSocketMessage Msg)
	{
		TElWebSocketMessage result = null;
		result = Msg.clone_2();
		return result;
	}

	public TElWebSocketExtension()
	{
		super();
	}

	public TElWebSocketExtension(int APriority)
	{
		super(APriority);
	}
}
