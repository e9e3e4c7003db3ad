/*
 * Base state for a negotiable WebSocket option: an active flag that starts true, an integer
 * priority and a parameter string that starts empty. assign copies all three fields from another
 * option. clone_2 builds a fresh instance through assign, so subclasses that add state must copy
 * it themselves, as clone_3 in the subclasses does for the owner.
 */
package ObnoRix.HTTPCommon;

import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TObject;

public class TElWebSocketOption extends TObject
{
	boolean FActive = true;
	int FPriority;
	String FParamStr;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public String getName()
	{
		String result;
		result = "";
		return result;
	}
	
	public String getParamStr()
	{
		String result;
		result = FParamStr;
		return result;
	}
	
	public void setParamStr(String S)
	{
		FParamStr = S;
	}
	
	public TElWebSocketOption()
	{
		FPriority = 0;
		
		FParamStr = "";
	}
	
	public TElWebSocketOption(int APriority)
	{
		FPriority = APriority;
		
		FParamStr = "";
	}
	
	public void Destroy()
	{
		String[] paramStrBox = new String[]{FParamStr};
		SBUtils.releaseString(paramStrBox);
		FParamStr = paramStrBox[0];
		super.Destroy();
	}
	
	/**
	 * Copies the string reference, and Java strings cannot change afterwards. The active flag is
	 * copied too, so a clone of an inactive option is also inactive.
	 */
	public void assign(TElWebSocketOption Option)
	{
		FActive = Option.FActive;
		FPriority = Option.FPriority;
		
		FParamStr = Option.FParamStr;
	}
	
	public TElWebSocketOption clone_2()
	{
		TElWebSocketOption result;
		result = new TElWebSocketOption();
		result.assign(this);
		return result;
	}
	
	public boolean getActive()
	{
		boolean result;
		result = FActive;
		return result;
	}
	
	public void setActive(boolean __fpc_newval__)
	{
		FActive = __fpc_newval__;
	}
	
	public int getPriority()
	{
		int result;
		result = FPriority;
		return result;
	}
	
	public void setPriority(int __fpc_newval__)
	{
		FPriority = __fpc_newval__;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
