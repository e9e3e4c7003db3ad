package ObnoRix.HTTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Fired when the connection closes: Remote tells whether the peer began it, CloseDesc is the close code.
 */
public class TSBWSCloseConnectionEvent extends FpcBaseProcVarType
{
	public TSBWSCloseConnectionEvent()
	{
		super();
	}

	public TSBWSCloseConnectionEvent(TMethod meth)
	{
		super(meth);
	}

	public TSBWSCloseConnectionEvent(Object inst, String methodName, Class[] argTypes)
	{
		super(inst, methodName, argTypes);
	}

	public final void invoke(TObject Sender, boolean Remote, int CloseDesc)
	{
		invokeObjectFunc(new Object[] {Sender, Remote, CloseDesc});
	}
}
