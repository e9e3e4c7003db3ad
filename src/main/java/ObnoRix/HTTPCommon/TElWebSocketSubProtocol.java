/*
 * Adds an owner socket and a message-received handler to an option. doMsgReceived forwards a
 * message only when a handler is assigned. The handler getter and setter exchange deep copies of
 * the event record, so the stored handler is never the caller's own object.
 */
package ObnoRix.HTTPCommon;

public class TElWebSocketSubProtocol extends TElWebSocketOption
{
	protected TElWebSocketBase FOwner;
	protected TSBWSMsgReceivedEvent FOnMsgReceived = new TSBWSMsgReceivedEvent();
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	protected final void doMsgReceived(TElWebSocketMessage Msg)
	{
		if (FOnMsgReceived.method.code!=null) FOnMsgReceived.invoke(this, Msg);
	}
	
	/**
	 * The clone shares the owner and the option fields but starts with an empty handler, because
	 * assign does not touch it.
	 */
	public TElWebSocketSubProtocol clone_3()
	{
		TElWebSocketSubProtocol result;
		result = new TElWebSocketSubProtocol();
		result.assign(this);
		result.FOwner = FOwner;
		return result;
	}
	
	public TElWebSocketBase getOwner()
	{
		TElWebSocketBase result;
		result = FOwner;
		return result;
	}
	
	public TSBWSMsgReceivedEvent getOnMessageReceived()
	{
		TSBWSMsgReceivedEvent result = new TSBWSMsgReceivedEvent();
		FOnMsgReceived.fpcDeepCopy(result);
		return result;
	}
	
	public void setOnMessageReceived(TSBWSMsgReceivedEvent __fpc_newval__)
	{
		__fpc_newval__.fpcDeepCopy(FOnMsgReceived);
	}
	
	public TElWebSocketSubProtocol()
	{
	}
	
	public TElWebSocketSubProtocol(int APriority)
	{
		super(APriority);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
