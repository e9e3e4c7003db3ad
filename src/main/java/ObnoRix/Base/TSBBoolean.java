package ObnoRix.Base;

/**
 * A boxed boolean that carries an out-parameter: the callee copies a value into the caller's box.
 */
public class TSBBoolean
{
	protected boolean FValue;

	public static TSBBoolean assign(boolean Value)
	{
		TSBBoolean result = new TSBBoolean();
		result.FValue = Value;
		return result;
	}

	public void fpcDeepCopy(TSBBoolean dest)
	{
		dest.FValue = FValue;
	}

	public static boolean not(TSBBoolean Value)
	{
		boolean result;
		result = !Value.FValue;
		return result;
	}
}
