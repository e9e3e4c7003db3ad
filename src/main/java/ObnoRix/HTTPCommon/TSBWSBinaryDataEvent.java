package ObnoRix.HTTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Fired with the payload of a binary frame; Last marks the message's final frame.
 */
public class TSBWSBinaryDataEvent extends FpcBaseProcVarType
{
	public TSBWSBinaryDataEvent()
	{
		super();
	}

	public TSBWSBinaryDataEvent(TMethod meth)
	{
		super(meth);
	}

	public TSBWSBinaryDataEvent(Object inst, String methodName, Class[] argTypes)
	{
		super(inst, methodName, argTypes);
	}

	public final void invoke(TObject Sender, byte[] Data, boolean Last)
	{
		invokeObjectFunc(new Object[] {Sender, Data, Last});
	}
}
