// Plain stand-in for the TLS engine (ObnoRix.SSLCommon), which is not rebuilt here: the event
// type of its data handler.
package ObnoRix.SSLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TSBDataEvent extends FpcBaseProcVarType
{
	public TSBDataEvent()
	{
		super();
	}

	public TSBDataEvent(TMethod meth)
	{
		super(meth);
	}

	public TSBDataEvent(Object inst, String methodName, Class[] argTypes)
	{
		super(inst, methodName, argTypes);
	}

	public final void invoke(TObject Sender, byte[] Buffer)
	{
		invokeObjectFunc(new Object[] {Sender, Buffer});
	}
}
