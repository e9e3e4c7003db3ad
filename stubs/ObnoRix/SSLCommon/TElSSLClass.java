// Plain stand-in for the TLS engine (ObnoRix.SSLCommon), which is not rebuilt here: no TLS and no
// socket. Its owner switches it active and inactive and hands it the bytes the connection
// received, which it passes on to the OnData handler.
package ObnoRix.SSLCommon;

import org.freepascal.rtl.TObject;

public class TElSSLClass extends TObject
{
	protected boolean FActive;
	protected TSBDataEvent FOnData = new TSBDataEvent();

	public boolean getActive()
	{
		boolean result;
		result = FActive;
		return result;
	}

	public void setActive(boolean Value)
	{
		FActive = Value;
	}

	public void setOnData(TSBDataEvent Value)
	{
		Value.fpcDeepCopy(FOnData);
	}

	/**
	 * Hands received bytes to the OnData handler, when one is set.
	 */
	public void dataReceived(byte[] Buffer)
	{
		if (FOnData.method.code != null)
			FOnData.invoke(this, Buffer);
	}
}
