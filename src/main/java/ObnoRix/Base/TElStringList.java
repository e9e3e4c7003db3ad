/*
 * Keeps an ordered list of strings with indexed access; indexes are 0-based, and out-of-range ones
 * throw from the underlying ArrayList.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElStringList extends TObject
{
	protected java.util.ArrayList<String> FStrings = new java.util.ArrayList<String>();

	public int getCount()
	{
		int result;
		result = FStrings.size();
		return result;
	}

	public String getString(int Index)
	{
		String result;
		result = FStrings.get(Index);
		return result;
	}

	public void setString(int Index, String Value)
	{
		FStrings.set(Index, Value);
	}

	/**
	 * Returns the index of the appended string, which is its new last position.
	 */
	public int add(String Value)
	{
		int result;
		FStrings.add(Value);
		result = FStrings.size() - 1;
		return result;
	}
}
