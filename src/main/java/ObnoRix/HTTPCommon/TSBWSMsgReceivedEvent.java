/*
 * Wraps a method reference called with the sender and a received, decoded WebSocket frame; the
 * constructors take no target, a TMethod or a reflective target.
 */
package ObnoRix.HTTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Fired with every WebSocket frame received, after the extensions decoded it.
 */
public class TSBWSMsgReceivedEvent extends FpcBaseProcVarType
{
	public TSBWSMsgReceivedEvent()
	{
		super();
	}

	public TSBWSMsgReceivedEvent(TMethod meth)
	{
		super(meth);
	}

	public TSBWSMsgReceivedEvent(Object inst, String methodName, Class[] argTypes)
	{
		super(inst, methodName, argTypes);
	}

	/**
	 * The handler's Sender may differ from the wrapped instance: a sub-protocol raises it with
	 * itself as sender.
	 */
	public final void invoke(TObject Sender, TElWebSocketMessage Msg)
	{
		invokeObjectFunc(new Object[] {Sender, Msg});
	}
}
