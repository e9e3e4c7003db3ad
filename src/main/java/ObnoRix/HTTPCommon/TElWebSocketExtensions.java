/*
 * Holds an ordered list of WebSocket extensions and also acts as one composite extension over
 * them. Every add re-sorts the list with TElOptionsSortFunc, so indexes can shift after any
 * insertion. encode passes a message through the active entries front to back, and decode passes
 * it back to front. Each step yields a new message and frees the previous intermediate. The
 * collection frees its entries in Destroy.
 */
package ObnoRix.HTTPCommon;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBUtils;

import java.util.Collections;

public class TElWebSocketExtensions extends TElWebSocketExtension
{
	ArrayList FList;
	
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
	
	public final TElWebSocketExtension getItem(int Index)
	{
		TElWebSocketExtension result;
		result = (TElWebSocketExtension)(FList.getItem(Index));
		return result;
	}
	
	/**
	 * Builds a header-style string from active entries only. Names are joined by ", ", and each
	 * name is followed by "; " and its parameter string when that is non-empty. For entries a
	 * (params x=1) and b (no params) the result is "a; x=1, b". With no active entries it is
	 * empty.
	 */
	public String getName()
	{
		String result;
		int index = 0;
		result = "";
		
		int last = FList.getCount() - 1;
		index = 0;
		if (last>=index)
		{
			index--;
			do
			{
				index++;
				if (((TElWebSocketExtension)(FList.getItem(index))).getActive())
				{
					result = result + (result.length() > 0 ? ", " : "") + ((TElWebSocketExtension)(FList.getItem(index))).getName();
					if ((((TElWebSocketExtension)(FList.getItem(index))).getParamStr()==null ? 0 : ((TElWebSocketExtension)(FList.getItem(index))).getParamStr().length()) > 0)
						result = result + "; "+((TElWebSocketExtension)(FList.getItem(index))).getParamStr();
				}
				
			}
			while (!(last<=index));
		}
		return result;
	}
	
	public TElWebSocketExtensions()
	{
		FList = new ArrayList();
	}
	
	/**
	 * Frees every entry first, then the list, then the inherited state.
	 */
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
				((TElWebSocketExtension)(FList.getItem(index))).Free();
			}
			while (last > index);
		}
		Object[] listBox = new Object[]{FList};
		SBUtils.freeAndNil(listBox);
		FList = (ArrayList)listBox[0];
		super.Destroy();
	}
	
	/**
	 * Appends a clone of each entry to Exts. Because Exts.add re-sorts, the copies take Exts's own
	 * sorted positions rather than landing at the end.
	 */
	public final void copyTo(TElWebSocketExtensions Exts)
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
				Exts.add(((TElWebSocketExtension)(FList.getItem(index))).clone_3());
			}
			while (last > index);
		}
	}
	
	public TElWebSocketMessage encode(TElWebSocketMessage Msg)
	{
		TElWebSocketMessage result;
		TElWebSocketMessage Next = null;
		int index = 0;
		// Works on a clone so the caller keeps ownership of Msg. The returned message is a new
		// object the caller must free, even when no extension is active.
		TElWebSocketMessage Current = Msg.clone_2();
		
		int last = FList.getCount() - 1;
		index = 0;
		if (last>=index)
		{
			index--;
			do
			{
				index++;
				if (((TElWebSocketExtension)(FList.getItem(index))).getActive())
				{
					Next = ((TElWebSocketExtension)(FList.getItem(index))).encode(Current);
					// Each extension returns a new message, so the previous intermediate,
					// including the initial clone, is freed here.
					SBUtils.freeAndNil(new Object[]{Current});
					Current = Next;
				}
				
			}
			while (!(last<=index));
		}
		result = Current;
		return result;
	}
	
	/**
	 * Same chaining and ownership as encode, walking the list in reverse order so that the
	 * extensions are undone last applied first.
	 */
	public TElWebSocketMessage decode(TElWebSocketMessage Msg)
	{
		TElWebSocketMessage result;
		TElWebSocketMessage Next = null;
		int index = 0;
		TElWebSocketMessage Current = Msg.clone_2();
		
		int last = FList.getCount() - 1;
		index = 0;
		if (last>=index)
		{
			index--;
			do
			{
				index++;
				if (((TElWebSocketExtension)(FList.getItem(last - index))).getActive())
				{
					Next = ((TElWebSocketExtension)(FList.getItem(last - index))).decode(Current);
					SBUtils.freeAndNil(new Object[]{Current});
					Current = Next;
				}
				
			}
			while (!(last<=index));
		}
		result = Current;
		return result;
	}
	
	/**
	 * Returns the entry's index after sorting, which need not be the last position.
	 */
	public final int add(TElWebSocketExtension Ext)
	{
		int result;
		FList.add(Ext);
		sort();
		result = FList.indexOf(Ext);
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
	
	public TElWebSocketExtensions(int APriority)
	{
		super(APriority);
		FList = new ArrayList();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
