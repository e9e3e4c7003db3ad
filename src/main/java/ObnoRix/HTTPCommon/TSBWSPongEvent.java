/*
 * Wraps a method reference called with only the sender when a pong arrives; built empty, from a
 * TMethod or reflectively.
 */
package ObnoRix.HTTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Fired when a pong arrives.
 */
public class TSBWSPongEvent extends FpcBaseProcVarType
{
	public TSBWSPongEvent()
	{
		super();
	}

	public TSBWSPongEvent(TMethod meth)
	{
		super(meth);
	}

	public TSBWSPongEvent(Object inst, String methodName, Class[] argTypes)
	{
		super(inst, methodName, argTypes);
	}

	/**
	 * The argument array holds the sender only.
	 */
	public final void invoke(TObject Sender)
	{
		invokeObjectFunc(new Object[] {Sender});
	}
}
