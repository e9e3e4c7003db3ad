package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A list of objects with the indexed calls the library uses; add returns the new item's index.
 */
public class ArrayList extends java.util.ArrayList<Object>
{
	public int getCount()
	{
		int result;
		result = size();
		return result;
	}

	public Object getItem(int Index)
	{
		Object result;
		result = get(Index);
		return result;
	}

	public void setItem(int Index, Object Value)
	{
		set(Index, Value);
	}

	public void insert(int Index, Object Value)
	{
		add(Index, Value);
	}

	public void removeAt(int Index)
	{
		remove(Index);
	}

	public int add(TObject Value)
	{
		int result;
		super.add(Value);
		result = size() - 1;
		return result;
	}
}
