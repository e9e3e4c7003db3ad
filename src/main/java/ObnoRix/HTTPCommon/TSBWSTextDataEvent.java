package ObnoRix.HTTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Fired with the text of a text frame; Last marks the message's final frame.
 */
public class TSBWSTextDataEvent extends FpcBaseProcVarType
{
	public TSBWSTextDataEvent()
	{
		super();
	}

	public TSBWSTextDataEvent(TMethod meth)
	{
		super(meth);
	}

	public TSBWSTextDataEvent(Object inst, String methodName, Class[] argTypes)
	{
		super(inst, methodName, argTypes);
	}

	public final void invoke(TObject Sender, String Text, boolean Last)
	{
		invokeObjectFunc(new Object[] {Sender, Text, Last});
	}
}
