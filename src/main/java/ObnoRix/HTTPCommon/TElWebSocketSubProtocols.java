/*
 * Holds an ordered list of sub-protocols tied to one owner socket. add stamps the collection's
 * owner onto each protocol and re-sorts with TElOptionsSortFunc, then returns the protocol's index
 * after sorting, so earlier indexes can shift. copyTo appends clones to another collection, where
 * they take that collection's owner and order. Destroy frees each entry, then the list.
 */
package ObnoRix.HTTPCommon;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBUtils;

import java.util.Collections;

import org.freepascal.rtl.TObject;

public class TElWebSocketSubProtocols extends TObject
{
	protected TElWebSocketBase FOwner;
	ArrayList FList = new ArrayList();
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public final int getCount()
	{
		int result;
		result = FList.getCount();
		return result;
	}
	
	public final TElWebSocketSubProtocol getItem(int Index)
	{
		TElWebSocketSubProtocol result;
		result = (TElWebSocketSubProtocol)(FList.getItem(Index));
		return result;
	}
	
	public void Destroy()
	{
		int index = 0;
		
		int last = FList.getCount() - 1;
		index = 0;
		if (last>=index)
		{
			index--;
			do
			{
				index++;
				((TElWebSocketSubProtocol)(FList.getItem(index))).Free();
			}
			while (last > index);
		}
		Object[] listBox = new Object[]{FList};
		SBUtils.freeAndNil(listBox);
		FList = (ArrayList)listBox[0];
		super.Destroy();
	}
	
	public final void copyTo(TElWebSocketSubProtocols Protos)
	{
		int index = 0;
		
		int last = FList.getCount() - 1;
		index = 0;
		if (last>=index)
		{
			index--;
			do
			{
				index++;
				Protos.add(((TElWebSocketSubProtocol)(FList.getItem(index))).clone_3());
			}
			while (last > index);
		}
	}
	
	public final int add(TElWebSocketSubProtocol Proto)
	{
		int result;
		// Set before insertion, so an entry taken from another collection through clone_3 ends up
		// reporting this collection's owner.
		Proto.FOwner = FOwner;
		FList.add(Proto);
		sort();
		result = FList.indexOf(Proto);
		return result;
	}
	
	public final void remove(int Index)
	{
		FList.removeAt(Index);
	}
	
	public final void sort()
	{
		Collections.sort(FList, new TElOptionsSortFunc());
	}
	
	public TElWebSocketBase getOwner()
	{
		TElWebSocketBase result;
		result = FOwner;
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
