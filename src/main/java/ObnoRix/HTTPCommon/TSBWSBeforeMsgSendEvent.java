/*
 * Wraps a method reference called with the sender and the outgoing WebSocket message; the
 * constructors take no target, a TMethod or a reflective target.
 */
package ObnoRix.HTTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Fired with a WebSocket message before it is encoded and sent.
 */
public class TSBWSBeforeMsgSendEvent extends FpcBaseProcVarType
{
	public TSBWSBeforeMsgSendEvent()
	{
		super();
	}

	public TSBWSBeforeMsgSendEvent(TMethod meth)
	{
		super(meth);
	}

	public TSBWSBeforeMsgSendEvent(Object inst, String methodName, Class[] argTypes)
	{
		super(inst, methodName, argTypes);
	}

	/**
	 * Both arguments go to the target as one array, in the order the reflective argument types
	 * list them.
	 */
	public final void invoke(TObject Sender, TElWebSocketMessage Msg)
	{
		invokeObjectFunc(new Object[] {Sender, Msg});
	}
}
