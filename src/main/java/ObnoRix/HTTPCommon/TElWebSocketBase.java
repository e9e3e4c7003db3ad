/*
 * Implements the transport-independent core of a WebSocket endpoint that sits on a control object.
 * Bytes from the control's data event are appended to a buffer, cut into frames, passed through
 * the extensions' decode step, and dispatched by opcode to the text, binary, continuation, close,
 * ping and pong handlers, which fire user events. Outgoing data is split into frames of
 * FrameLength bytes, encoded by the extensions, serialized, and handed to the subclass's intDoSend
 * under the FCS write lock. Closing is a two-step exchange tracked by FClosing and FCloseDesc.
 * Peer sub-protocol and extension strings activate and rank the matching local entries, and a
 * static helper computes the handshake accept value.
 */
package ObnoRix.HTTPCommon;

import ObnoRix.Base.SBEncoding;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElHashFunction;
import ObnoRix.Base.TElMemoryStream;
import ObnoRix.Base.TElSharedResource;
import ObnoRix.Base.TElStream;
import ObnoRix.Base.TElStringTokenizer;
import ObnoRix.SSLCommon.TElSSLClass;
import ObnoRix.SSLCommon.TSBDataEvent;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public abstract
class TElWebSocketBase
	extends TObject
{
	/**
	 * Source of incoming bytes and of the active state; sendMsg refuses to send while it is null
	 * or inactive.
	 */
	protected TElSSLClass FControl;
	/**
	 * When true, Destroy frees FControl together with this object.
	 */
	protected boolean FOwnControl;
	protected TElWebSocketSubProtocols FSubProtocols;
	protected TElWebSocketSubProtocol FSubProtocol;
	protected TElWebSocketExtensions FExtensions;
	/**
	 * Set by a non-forced close after its close frame is sent. From then on sendMsg throws, and
	 * processClose treats an incoming close frame as the peer's reply.
	 */
	protected boolean FClosing;
	/**
	 * Close code this side sent, reported to the close event when the peer's reply arrives.
	 */
	protected short FCloseDesc;
	protected TObject FTag;
	protected boolean FOwnTag;
	
	/**
	 * Raw strings last passed to the peer setters, returned unchanged by the getters.
	 */
	protected String FPeerSubProtocolsStr;
	protected String FPeerExtensionsStr;

	protected TSBWSBeforeMsgSendEvent FOnBeforeMsgSend = new TSBWSBeforeMsgSendEvent();
	protected TSBWSMsgReceivedEvent FOnMsgReceived = new TSBWSMsgReceivedEvent();
	protected TSBWSBinaryDataEvent FOnBinaryData = new TSBWSBinaryDataEvent();
	protected TSBWSTextDataEvent FOnTextData = new TSBWSTextDataEvent();
	protected TSBWSPongEvent FOnPong = new TSBWSPongEvent();
	protected TSBWSCloseConnectionEvent FOnCloseConnection = new TSBWSCloseConnectionEvent();

	/**
	 * Type of the fragmented incoming message in progress, so that continuation frames are routed
	 * to the text or binary event; wmtNone when no fragmented message is open.
	 */
	protected TSBMsgType FCurrentMsgType;
	/**
	 * Received bytes not yet parsed into a complete frame. A partial frame stays here until more
	 * data arrives.
	 */
	protected byte[] FBuffer;
	/**
	 * Write lock that serializes frame sending and destruction.
	 */
	protected TElSharedResource FCS;

	/**
	 * Subclass hook that writes one fully serialized frame to the transport.
	 */
	protected abstract void intDoSend(byte[] Buf);
	protected abstract void intCloseControl(boolean Forced);
	/**
	 * Endpoint role; 0 makes every outgoing frame masked, as createSimpleMsg, createCloseMsg and
	 * sendData show.
	 */
	protected int FMode;
	/**
	 * Maximum payload bytes per outgoing frame in sendData; defaults to 1024.
	 */
	protected int FFrameLength;

	public final boolean getActive()
	{
		boolean result = false;
		if (FControl == null) 
		{
			result = false;
		} else 
		{
			result = FControl.getActive();
		}
		return result;
	}

	protected int getMode() 
	{
		int result = 0;
		result = FMode;
		return result;
	}

	protected void setMode(int newValue) 
	{
		FMode = newValue;
	}

	protected final
	void doBeforeMsgSend(TElWebSocketMessage Msg)
	{
		if (FOnBeforeMsgSend.method.code != null)
			FOnBeforeMsgSend.invoke(this, Msg);
	}

	/**
	 * Fires the user event first and then notifies the active sub-protocol, if any. It runs for
	 * every decoded frame, control frames included, before opcode dispatch.
	 */
	protected final
	void doMsgReceived(TElWebSocketMessage Msg)
	{
		TElWebSocketSubProtocol Proto = null;

		if (FOnMsgReceived.method.code != null)
			FOnMsgReceived.invoke(this, Msg);

		Proto = getSubProtocol();

		if (Proto != null)
			Proto.doMsgReceived(Msg);
	}

	protected final
	void doBinaryData(byte[] Buffer, boolean Aggregated)
	{
		if (FOnBinaryData.method.code != null)
			FOnBinaryData.invoke(this, Buffer, Aggregated);
	}

	/**
	 * The UTF-8 decoding is skipped when no handler is set. Each fragment is decoded on its own,
	 * with Aggregated telling whether it is the final piece.
	 */
	protected final
	void doTextData(byte[] Buffer, boolean Aggregated)
	{
		String S = "";

		if (FOnTextData.method.code != null)
		{
			S = SBStrUtils.utf8ToStr(Buffer);
			FOnTextData.invoke(this, S, Aggregated);
		}
	}

	protected final
	void doCloseConnection(boolean Remote, int CloseDesc)
	{
		if (FOnCloseConnection.method.code != null)
			FOnCloseConnection.invoke(this, Remote, CloseDesc);
	}

	/**
	 * Called for each name in a peer list that matches no local entry. It does nothing here, so
	 * unknown names are skipped unless a subclass overrides it.
	 */
	protected void optionNotFound()
	{
		
	}

	/**
	 * Registered by name as the control's data handler in setControl, so renaming it breaks the
	 * wiring. It grows FBuffer by the new bytes, copies them after the old tail, and parses.
	 */
	protected final
	void intDoData(TObject Sender, byte[] Buffer)
	{
		int offset = 0;
		// Old length is the copy target offset; a null Buffer adds nothing.
		offset = (FBuffer != null ? FBuffer.length : 0);
		FBuffer = (byte[])system.fpc_setlength_dynarr_generic(
			FBuffer, new byte[((FBuffer != null ? FBuffer.length : 0) + (Buffer != null ? Buffer.length : 0))],
			false, true);
		SBUtils.sbMove(Buffer, 0, FBuffer, offset, (Buffer != null ? Buffer.length : 0));
		analyzeBuffer();
	}

	/**
	 * Builds a single final frame with no payload. Callers such as ping and pong either send it as
	 * is or fill in the payload.
	 */
	protected final
	TElWebSocketMessage createSimpleMsg(int OpCode)
	{
		TElWebSocketMessage result = null;

		result = new TElWebSocketMessage();
		result.setIsFinal(true);
		result.setOpCode((byte)(OpCode & 0xFF));
		// Masked in client mode (mode 0)
		result.setMask((FMode == 0));
		return result;
	}

	/**
	 * Builds a close frame. When CloseDesc is given it becomes a two-byte payload written by
	 * swapUInt16, and processClose reads a status back with the same helper.
	 */
	protected final
	TElWebSocketMessage createCloseMsg(int CloseDesc)
	{
		byte[] Buf = null;
		TElWebSocketMessage result = null;

		Buf = new byte[0];
		// -1 means no close description in the payload
		if (CloseDesc == -1)
		{
			Buf = new byte[0];
		} else
		{
			Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[2], false, true);
			{
				byte[][] tmpBuf0 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpBuf0, 0);
				tmpBuf0[0] = Buf;
				SBUtils.swapUInt16((short)(CloseDesc & 0xFFFF), tmpBuf0);
				Buf = tmpBuf0[0];
			}
		}

		result = new TElWebSocketMessage();
		result.setIsFinal(true);
		result.setOpCode((byte)0x8);
		// Masked in client mode (mode 0)
		result.setMask((FMode == 0));
		result.setPayloadData(Buf);
		return result;
	}

	/**
	 * Answers a ping by echoing a copy of its payload in a pong frame. The copy is needed because
	 * sendMsg frees the message it sends, while the ping is freed separately by its own caller
	 * chain.
	 */
	protected final
	void pong(TElWebSocketMessage Msg)
	{
		TElWebSocketMessage Resp = null;

		Resp = createSimpleMsg(0xA);
		Resp.setPayloadData(SBStrUtils.sbCopy(Msg.getPayloadData()));
		sendMsg(Resp);
	}

	/**
	 * Takes ownership of Msg: the finally block frees both Msg and the extension-encoded RMsg, so
	 * callers must not use Msg after this call. It throws if the control is inactive, or once
	 * FClosing is set.
	 */
	protected final
	void sendMsg(TElWebSocketMessage Msg)
	{
		byte[] Buf = null;
		int Size = 0;
		TElWebSocketMessage RMsg = null;

		if (!getActive())
		{
			throw new EElWebSocketException("Connection is already closed");
		}

		if (!FClosing)
		{
			Buf = new byte[0];
			RMsg = null;
			// Lock held for the hook, encoding and transport write, so frames from concurrent
			// senders do not interleave. FCS.done in finally releases it on every exit.
			FCS.waitToWrite();

			try {
				doBeforeMsgSend(Msg);
				RMsg = FExtensions.encode(Msg);
				Size = 0;
				Buf = new byte[0];
				{
					byte[][] tmpBuf0 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmpBuf0, 0);
					tmpBuf0[0] = Buf;
					int[] tmpBuf1 = new int[1];
					tmpBuf1[0] = Size;
					// First pass with an empty buffer only reports the needed Size, which sizes
					// the buffer for the second pass that writes the bytes.
					RMsg.saveToBuffer(tmpBuf0, tmpBuf1);
					Buf = tmpBuf0[0];
					Size = tmpBuf1[0];
				}
				Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[Size], false, true);
				{
					byte[][] tmpBuf0 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmpBuf0, 0);
					tmpBuf0[0] = Buf;
					int[] tmpBuf1 = new int[1];
					tmpBuf1[0] = Size;
					RMsg.saveToBuffer(tmpBuf0, tmpBuf1);
					Buf = tmpBuf0[0];
					Size = tmpBuf1[0];
				}
				intDoSend(Buf);
			} finally {
				Object[] tmpBuf0 = new Object[1];
				tmpBuf0[0] = Msg;
				SBUtils.freeAndNil(tmpBuf0);
				Msg = (TElWebSocketMessage)tmpBuf0[0];
				tmpBuf0 = new Object[1];
				tmpBuf0[0] = RMsg;
				SBUtils.freeAndNil(tmpBuf0);
				RMsg = (TElWebSocketMessage)tmpBuf0[0];
				{
					byte[][] tmpBuf1 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmpBuf1, 0);
					tmpBuf1[0] = Buf;
					SBUtils.releaseArray(tmpBuf1);
					Buf = tmpBuf1[0];
				}
				FCS.done();
			}
		} else
		{
			throw new EElWebSocketException("The connection is being closed");
		}
	}

	/**
	 * Decodes Msg through the extensions and dispatches the result by opcode. Unknown opcodes fire
	 * only the received event. Only RMsg is freed here; the raw Msg belongs to analyzeBuffer.
	 */
	protected void processMsg(TElWebSocketMessage Msg)
	{
		TElWebSocketMessage RMsg = null;

		RMsg = FExtensions.decode(Msg);
		doMsgReceived(RMsg);
		try {
			switch ((byte)(RMsg.getOpCode() & 0xFF))
			{
				case 0x0:
					// Continuation frame.
					processContinuation(RMsg);
					break;
				case 0x1:
					// Text frame.
					processText(RMsg);
					break;
				case 0x2:
					// Binary frame.
					processBinary(RMsg);
					break;
				case 0x8:
					// Close frame.
					processClose(RMsg);
					break;
				case 0x9:
					// Ping frame.
					processPing(RMsg);
					break;
				case 0xA:
					// Pong frame.
					processPong(RMsg);
					break;
			}
		} finally {
			Object[] tmpBuf0 = new Object[1];
			tmpBuf0[0] = RMsg;
			SBUtils.freeAndNil(tmpBuf0);
			RMsg = (TElWebSocketMessage)tmpBuf0[0];
		}
	}

	/**
	 * Parses as many complete frames from FBuffer as it holds, processing each and advancing
	 * offset by its full size. The loop ends on the first frame that cannot be loaded. Example:
	 * with 10 buffered bytes and a 6-byte first frame, offset reaches 6, the 4-byte remainder
	 * fails to parse, and FBuffer is cut to those 4 bytes.
	 */
	protected final
	void analyzeBuffer()
	{
		TElWebSocketMessage Msg = null;
		boolean parsed = false;
		int offset = 0;

		do {
			Msg = new TElWebSocketMessage();

			try {
				parsed = Msg.loadFromBuffer(FBuffer, offset, (FBuffer != null ? FBuffer.length : 0) - (offset));
				if (parsed)
				{
					processMsg(Msg);
					offset += Msg.getFullSize();
				}
			} finally {
				Object[] tmpBuf0 = new Object[1];
				tmpBuf0[0] = Msg;
				SBUtils.freeAndNil(tmpBuf0);
				Msg = (TElWebSocketMessage)tmpBuf0[0];
			}
		} while (parsed);
		// Keeps only the unparsed tail; an empty tail leaves an empty buffer.
		FBuffer = SBStrUtils.sbCopy(FBuffer, offset, (FBuffer != null ? FBuffer.length : 0) - (offset));
	}

	/**
	 * Routes a continuation frame by the type its opening frame recorded. With wmtNone the payload
	 * is dropped. A final continuation ends the fragmented message.
	 */
	protected final
	void processContinuation(TElWebSocketMessage Msg)
	{
		switch (FCurrentMsgType)
		{
			case wmtBinary:
				doBinaryData(Msg.getPayloadData(), Msg.getIsFinal());
				break;
			case wmtText:
				doTextData(Msg.getPayloadData(), Msg.getIsFinal());
				break;
		}
		if (Msg.getIsFinal())
			FCurrentMsgType = TSBMsgType.wmtNone;
	}

	/**
	 * A non-final text frame opens a fragmented message, so that the following continuation frames
	 * are reported as text.
	 */
	protected final
	void processText(TElWebSocketMessage Msg)
	{
		if (!Msg.getIsFinal())
			FCurrentMsgType = TSBMsgType.wmtText;
		doTextData(Msg.getPayloadData(), Msg.getIsFinal());
	}

	protected final
	void processBinary(TElWebSocketMessage Msg)
	{
		if (!Msg.getIsFinal())
			FCurrentMsgType = TSBMsgType.wmtBinary;
		doBinaryData(Msg.getPayloadData(), Msg.getIsFinal());
	}

	/**
	 * Handles a close frame only when checkControl accepts it. If this side had not started
	 * closing, the peer did: its status is read from the first two payload bytes, or 1005 when
	 * fewer are present. This side then answers with 1000, closes the control, and reports a
	 * remote close. Otherwise the frame is the reply to this side's close, and the stored
	 * FCloseDesc is reported as a local close.
	 */
	protected final
	void processClose(TElWebSocketMessage Msg)
	{
		byte[] Buf = null;
		int CloseDesc = 0;

		if (checkControl(Msg))
		{
			Buf = new byte[0];
			if (!FClosing)
			{
				// 1005: no status code received
				CloseDesc = 1005;
				if (Msg.getPayloadLen() >= 2)
				{
					Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[2], false, true);
					Buf[0] = (byte)(Msg.getPayloadData()[0] & 0xFF);
					Buf[1] = (byte)(Msg.getPayloadData()[1] & 0xFF);
					CloseDesc = SBUtils.swapUInt16(Buf, 0) & 0xFFFF;
					{
						byte[][] tmpBuf0 = new byte[1][];
						system.fpc_initialize_array_dynarr(tmpBuf0, 0);
						tmpBuf0[0] = Buf;
						SBUtils.releaseArray(tmpBuf0);
						Buf = tmpBuf0[0];
					}
				}

				// The reply must go out while FClosing is still false, since sendMsg refuses to
				// send once it is set.
				sendMsg(createCloseMsg(1000));
				intCloseControl(false);
				doCloseConnection(true, CloseDesc);
			} else
			{
				intCloseControl(false);
				doCloseConnection(false, FCloseDesc & 0xFFFF);
			}
		}
	}

	protected final
	void processPing(TElWebSocketMessage Msg)
	{
		if (checkControl(Msg))
			pong(Msg);
	}

	protected final
	void processPong(TElWebSocketMessage Msg)
	{
		if (checkControl(Msg) && FOnPong.method.code != null)
			FOnPong.invoke(this);
	}

	/**
	 * Returns false for a fragmented control frame and then starts a non-forced close with 1002,
	 * so the caller skips the frame.
	 */
	protected final
	boolean checkControl(TElWebSocketMessage Msg)
	{
		boolean result = false;

		result = !(Msg.getFragmented());
		// 1002: protocol error
		if (!result)
			close(false, 1002);
		return result;
	}

	/**
	 * Lazily caches the first active entry of FSubProtocols. Once cached, later calls return it
	 * without rescanning, and null is returned while none is active.
	 */
	public final
	TElWebSocketSubProtocol getSubProtocol()
	{
		TElWebSocketSubProtocol result = null;
		TElWebSocketSubProtocol Proto = null;
		int i;
		int stop;

		if (FSubProtocol == null)
		{
			stop = FSubProtocols.getCount() - 1;
			for (i = 0; i <= stop; i++)
			{
				Proto = FSubProtocols.getItem(i);
				if (Proto.getActive())
				{
					FSubProtocol = Proto;
					break;
				}
			}
		}
		result = FSubProtocol;
		return result;
	}

	public final
	String getProtocolStr()
	{
		String result = "";
		TElWebSocketSubProtocol Proto = null;

		Proto = getSubProtocol();
		if (Proto == null)
		{
			result = "";
		} else
		{
			result = Proto.getName();
		}
		return result;
	}

	public final
	String getExtensionsStr()
	{
		String result = "";
		result = FExtensions.getName();
		return result;
	}

	public final
	String getPeerExtensionsStr()
	{
		String result = "";
		result = FPeerExtensionsStr;
		return result;
	}

	/**
	 * Disables all extensions, then splits S on commas, trimming spaces and skipping empty tokens.
	 * Each token's text before ';' is the name and the trimmed rest is its parameters, and known
	 * names are activated with priorities 1, 2, 3 in list order before sorting. Example: "a; x=1,
	 * b" makes a priority 1 with params "x=1" and b priority 2. An empty S leaves every extension
	 * disabled.
	 */
	public final
	void setPeerExtensionsStr(String S)
	{
		String Value = "";
		String Name = "";
		String Params = "";
		TElStringTokenizer Tok = null;
		TElWebSocketExtension Ext = null;
		int p = 0;
		int Priority = 0;

		disableExtensions();
		Priority = 1;
		FPeerExtensionsStr = S;
		if ((S == null ? 0 : S.length()) != 0)
		{
			Tok = new TElStringTokenizer();

			try {
				Tok.setSourceString(S);
				Tok.setDelimiters(",");
				Tok.setTrimSpaces(true);
				Tok.setReturnEmptyTokens(false);
				Value = "";
				while (true)
				{
					String[] tmpBuf1 = new String[]{Value};
					boolean next = Tok.getNext(tmpBuf1);
					Value = tmpBuf1[0];
					if (!next)
						break;

					p = SBStrUtils.stringIndexOf(Value, ';');
					// No ';', or one at the very start, makes the whole token the name with no
					// parameters.
					if (p <= 1)
					{
						Name = Value;
						Params = "";
					} else
					{
						Name = SBStrUtils.stringSubstring(Value, 1, p - 1);
						Params = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(Value, p + 1));
					}

					Ext = extensionByName(Name);
					if (Ext == null)
					{
						optionNotFound();
					} else
					{
						Ext.setActive(true);
						Ext.setPriority(Priority);
						Ext.setParamStr(Params);
						Priority++;
					}
				}
			} finally {
				Object[] tmpBuf0 = new Object[1];
				tmpBuf0[0] = Tok;
				SBUtils.freeAndNil(tmpBuf0);
				Tok = (TElStringTokenizer)tmpBuf0[0];
			}
			FExtensions.sort();
		}
	}

	protected final
	String getPeerSubProtocolsStr()
	{
		String result = "";
		result = FPeerSubProtocolsStr;
		return result;
	}

	/**
	 * Same parsing as setPeerExtensionsStr, applied to sub-protocols: all are disabled, the listed
	 * known ones are activated and ranked in order, and the list is sorted.
	 */
	protected final
	void setPeerSubProtocolsStr(String S)
	{
		String Value = "";
		String Name = "";
		String Params = "";
		TElStringTokenizer Tok = null;
		TElWebSocketSubProtocol Proto = null;
		int p = 0;
		int Priority = 0;

		disableSubProtocols();
		Priority = 1;
		FPeerSubProtocolsStr = S;
		if ((S == null ? 0 : S.length()) != 0)
		{
			Tok = new TElStringTokenizer();

			try {
				Tok.setSourceString(S);
				Tok.setDelimiters(",");
				Tok.setTrimSpaces(true);
				Tok.setReturnEmptyTokens(false);
				Value = "";
				while (true)
				{
					String[] tmpBuf1 = new String[]{Value};
					boolean next = Tok.getNext(tmpBuf1);
					Value = tmpBuf1[0];
					if (!next)
						break;

					p = SBStrUtils.stringIndexOf(Value, ';');
					if (p <= 1)
					{
						Name = Value;
						Params = "";
					} else
					{
						Name = SBStrUtils.stringSubstring(Value, 1, p - 1);
						Params = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(Value, p + 1));
					}

					Proto = subProtocolByName(Name);
					if (Proto == null)
					{
						optionNotFound();
					} else
					{
						Proto.setActive(true);
						Proto.setPriority(Priority);
						Proto.setParamStr(Params);
						Priority++;
					}
				}
			} finally {
				Object[] tmpBuf0 = new Object[1];
				tmpBuf0[0] = Tok;
				SBUtils.freeAndNil(tmpBuf0);
				Tok = (TElStringTokenizer)tmpBuf0[0];
			}
			FSubProtocols.sort();
		}
	}

	/**
	 * Case-insensitive linear search; returns the first match or null. Duplicate names resolve to
	 * the earliest entry.
	 */
	protected final
	TElWebSocketSubProtocol subProtocolByName(String Name)
	{
		TElWebSocketSubProtocol result = null;
		TElWebSocketSubProtocol Proto = null;
		int i;
		int stop;

		result = null;
		stop = FSubProtocols.getCount() - 1;
		for (i = 0; i <= stop; i++)
		{
			Proto = FSubProtocols.getItem(i);
			if (system.fpc_unicodestr_compare_equal(SBStrUtils.lowerCase(Proto.getName()), SBStrUtils.lowerCase(Name)) == 0)
			{
				result = Proto;
				break;
			}
		}
		return result;
	}

	/**
	 * Case-insensitive linear search over the extensions; returns the first match or null.
	 */
	protected final
	TElWebSocketExtension extensionByName(String Name)
	{
		TElWebSocketExtension result = null;
		TElWebSocketExtension Ext = null;
		int i;
		int stop;

		result = null;
		stop = FExtensions.getCount() - 1;
		for (i = 0; i <= stop; i++)
		{
			Ext = FExtensions.getItem(i);
			if (system.fpc_unicodestr_compare_equal(SBStrUtils.lowerCase(Ext.getName()), SBStrUtils.lowerCase(Name)) == 0)
			{
				result = Ext;
				break;
			}
		}
		return result;
	}

	protected final
	void disableSubProtocols()
	{
		TElWebSocketSubProtocol Proto = null;
		int i;
		int stop;

		stop = FSubProtocols.getCount() - 1;
		for (i = 0; i <= stop; i++)
		{
			Proto = FSubProtocols.getItem(i);
			Proto.setActive(false);
		}
	}

	protected final
	void disableExtensions()
	{
		TElWebSocketExtension Ext = null;
		int i;
		int stop;

		stop = FExtensions.getCount() - 1;
		for (i = 0; i <= stop; i++)
		{
			Ext = FExtensions.getItem(i);
			Ext.setActive(false);
		}
	}

	protected boolean getOwnControl() 
	{
		boolean result = false;
		result = FOwnControl;
		return result;
	}

	protected void setOwnControl(boolean newValue) 
	{
		FOwnControl = newValue;
	}

	/**
	 * Ignores null, keeping any previous control. Otherwise it points the control's data event at
	 * intDoData through a reflective method reference, so incoming bytes reach analyzeBuffer.
	 */
	public final
	void setControl(TElSSLClass Control)
	{
		if (Control != null)
		{
			FControl = Control;
			FControl.setOnData(new TSBDataEvent(this, "intDoData", new Class[] {TObject.class, byte[].class}));
		}
	}

	/**
	 * Sets defaults: 1024-byte frames, no cached sub-protocol, an empty receive buffer, no message
	 * in progress, not closing. The sub-protocol list is given this object as its owner.
	 */
	public
	TElWebSocketBase()
	{
		super();
		FSubProtocols = new TElWebSocketSubProtocols();
		FSubProtocols.FOwner = this;
		FSubProtocol = null;
		FExtensions = new TElWebSocketExtensions();
		FFrameLength = 1024;
		FPeerSubProtocolsStr = "";
		FPeerExtensionsStr = "";
		FCurrentMsgType = TSBMsgType.wmtNone;
		FBuffer = new byte[0];
		FClosing = false;
		FCloseDesc = 0;
		FCS = new TElSharedResource();
		FOwnTag = false;
	}

	public
	TElWebSocketBase(TElSSLClass Control)
	{
		super();
		FSubProtocols = new TElWebSocketSubProtocols();
		FSubProtocols.FOwner = this;
		FSubProtocol = null;
		FExtensions = new TElWebSocketExtensions();
		FFrameLength = 1024;
		FPeerSubProtocolsStr = "";
		FPeerExtensionsStr = "";
		FCurrentMsgType = TSBMsgType.wmtNone;
		FBuffer = new byte[0];
		FClosing = false;
		FCloseDesc = 0;
		FCS = new TElSharedResource();
		setControl(Control);
		FOwnTag = false;
	}

	/**
	 * Takes the write lock so no frame is mid-send. It then frees the control and tag only when
	 * their own flags are set, and releases the buffers, strings, lists and the lock object.
	 */
	@Override
	public
	void Destroy()
	{
		FCS.waitToWrite();
		if (FOwnControl)
		{
			Object[] tmpBuf0 = new Object[1];
			tmpBuf0[0] = FControl;
			SBUtils.freeAndNil(tmpBuf0);
			FControl = (TElSSLClass)tmpBuf0[0];
		}
		if (FOwnTag)
		{
			Object[] tmpBuf0 = new Object[1];
			tmpBuf0[0] = FTag;
			SBUtils.freeAndNil(tmpBuf0);
			FTag = (TObject)tmpBuf0[0];
		}
		String[] tmpBuf0 = new String[1];
		system.fpc_initialize_array_unicodestring(tmpBuf0, 0);
		tmpBuf0[0] = FPeerSubProtocolsStr;
		SBUtils.releaseString(tmpBuf0);
		FPeerSubProtocolsStr = tmpBuf0[0];
		tmpBuf0 = new String[1];
		system.fpc_initialize_array_unicodestring(tmpBuf0, 0);
		tmpBuf0[0] = FPeerExtensionsStr;
		SBUtils.releaseString(tmpBuf0);
		FPeerExtensionsStr = tmpBuf0[0];
		{
			byte[][] tmpBuf1 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpBuf1, 0);
			tmpBuf1[0] = FBuffer;
			SBUtils.releaseArray(tmpBuf1);
			FBuffer = tmpBuf1[0];
		}
		Object[] tmpBuf1 = new Object[1];
		tmpBuf1[0] = FSubProtocols;
		SBUtils.freeAndNil(tmpBuf1);
		FSubProtocols = (TElWebSocketSubProtocols)tmpBuf1[0];
		tmpBuf1 = new Object[1];
		tmpBuf1[0] = FExtensions;
		SBUtils.freeAndNil(tmpBuf1);
		FExtensions = (TElWebSocketExtensions)tmpBuf1[0];
		tmpBuf1 = new Object[1];
		tmpBuf1[0] = FCS;
		SBUtils.freeAndNil(tmpBuf1);
		FCS = (TElSharedResource)tmpBuf1[0];
		super.Destroy();
	}

	/**
	 * Computes the handshake accept value: Key is concatenated with the fixed WebSocket GUID,
	 * encoded as UTF-8, hashed, and the digest base64-encoded. The temporary byte arrays are
	 * released before returning.
	 */
	public static
	String createWebSocketAccept(Class<? extends TElWebSocketBase> cls, String Key)
	{
		String result = "";
		byte[] Buf = null;
		byte[] Hash = null;
		String s = "";

		Buf = new byte[0];
		Hash = new byte[0];
		s = "";
		String[] tmpStr0 = new String[1];
		system.fpc_initialize_array_unicodestring(tmpStr0, 0);
		tmpStr0[0] = s;
		system.fpc_unicodestr_concat(tmpStr0, Key, "258EAFA5-E914-47DA-95CA-C5AB0DC85B11");
		Buf = SBStrUtils.strToUTF8(tmpStr0[0]);
		// 28929: SHA-1
		Hash = TElHashFunction.hash(TElHashFunction.class, 28929, Buf, 0, (Buf != null ? Buf.length : 0));
		{
			byte[][] tmpBuf0 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpBuf0, 0);
			tmpBuf0[0] = Buf;
			SBUtils.releaseArray(tmpBuf0);
			Buf = tmpBuf0[0];
		}
		result = SBEncoding.base64EncodeArray(Hash, false);
		{
			byte[][] tmpBuf0 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpBuf0, 0);
			tmpBuf0[0] = Hash;
			SBUtils.releaseArray(tmpBuf0);
			Hash = tmpBuf0[0];
		}
		return result;
	}

	public final
	void close(boolean Forced)
	{
		close(Forced, 1000);
	}

	/**
	 * A non-forced close sends a close frame with CloseDesc, then records the closing state so the
	 * peer's reply is recognized in processClose. A forced close drops the control at once and
	 * sends no frame.
	 */
	public final
	void close(boolean Forced, int CloseDesc)
	{
		if (!Forced)
		{
			sendMsg(createCloseMsg(CloseDesc));
			FClosing = true;
			FCloseDesc = (short)(CloseDesc & 0xFFFF);
		} else
			intCloseControl(true);
	}

	public final
	void sendData(byte[] Buffer)
	{
		sendData(Buffer, 0, (Buffer != null ? Buffer.length : 0));
	}

	/**
	 * Copies the given slice into a memory stream and sends it as binary frames.
	 */
	public final
	void sendData(byte[] Buffer, int StartIndex, int Count)
	{
		TElMemoryStream MS = null;

		MS = new TElMemoryStream();
		try {
			MS.write(Buffer, StartIndex, Count);
			MS.setPosition(0);
			sendData(MS);
		} finally {
			Object[] tmpBuf0 = new Object[1];
			tmpBuf0[0] = MS;
			SBUtils.freeAndNil(tmpBuf0);
			MS = (TElMemoryStream)tmpBuf0[0];
		}
	}

	public final
	void sendData(TElStream Strm)
	{
		sendData(Strm, 0x2);
	}

	/**
	 * Reads the stream in chunks of up to FFrameLength bytes and sends each as a frame. Only the
	 * first frame sets OpCode, and a frame is final when the stream position reaches its size.
	 * Example: 2500 bytes with length 1024 give frames of 1024, 1024 and 452, the last one final.
	 * An empty stream sends nothing.
	 */
	public final
	void sendData(TElStream Strm, int OpCode)
	{
		byte[] Buf = null;
		TElWebSocketMessage Msg = null;
		int R = 0;
		int Cnt = 0;

		Buf = new byte[0];
		Cnt = 0;
		Buf = (byte[])system.fpc_setlength_dynarr_generic(Buf, new byte[FFrameLength], false, true);

		try {
			do {
				R = Strm.read(Buf, 0, (Buf != null ? Buf.length : 0));
				if (R > 0)
				{
					{
						Msg = new TElWebSocketMessage();
						if (Cnt == 0)
							Msg.setOpCode((byte)(OpCode & 0xFF));
						Msg.setIsFinal((Strm.getSize() == Strm.getPosition()));
						Msg.setMask((FMode == 0));
						Msg.setPayloadData(SBStrUtils.sbCopy(Buf, 0, R));
						sendMsg(Msg);
						Cnt++;
					}
				}
			} while (R > 0 && getActive());
		} finally {
			{
				byte[][] tmpBuf0 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpBuf0, 0);
				tmpBuf0[0] = Buf;
				SBUtils.releaseArray(tmpBuf0);
				Buf = tmpBuf0[0];
			}
		}
	}

	/**
	 * Encodes the text as UTF-8 and sends it through sendData with opcode 1, so long texts are
	 * fragmented like binary data.
	 */
	public final
	void sendText(String Text)
	{
		byte[] Buf = null;
		TElMemoryStream MS = null;

		Buf = new byte[0];
		MS = new TElMemoryStream();
		try {
			Buf = SBStrUtils.strToUTF8(Text);
			MS.write(Buf, 0, (Buf != null ? Buf.length : 0));
			MS.setPosition(0);
			sendData(MS, 0x1);
		} finally {
			Object[] tmpBuf0 = new Object[1];
			tmpBuf0[0] = MS;
			SBUtils.freeAndNil(tmpBuf0);
			MS = (TElMemoryStream)tmpBuf0[0];
			{
				byte[][] tmpBuf1 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpBuf1, 0);
				tmpBuf1[0] = Buf;
				SBUtils.releaseArray(tmpBuf1);
				Buf = tmpBuf1[0];
			}
		}
	}

	public final
	void ping()
	{
		sendMsg(createSimpleMsg(0x9));
	}

	public TElWebSocketSubProtocols getSubProtocols() 
	{
		TElWebSocketSubProtocols result = null;
		result = FSubProtocols;
		return result;
	}

	public TElWebSocketExtensions getExtensions() 
	{
		TElWebSocketExtensions result = null;
		result = FExtensions;
		return result;
	}

	public TObject getTag() 
	{
		TObject result = null;
		result = FTag;
		return result;
	}

	public void setTag(TObject newValue) 
	{
		FTag = newValue;
	}

	public boolean getOwnTag() 
	{
		boolean result = false;
		result = FOwnTag;
		return result;
	}

	public void setOwnTag(boolean newValue) 
	{
		FOwnTag = newValue;
	}

	public final String getPeerSubProtocolStr() 
	{
		String result = "";
		result = getPeerSubProtocolsStr();
		return result;
	}

	public final void setPeerSubProtocolStr(String S) 
	{
		setPeerSubProtocolsStr(S);
	}

	public int getFrameLength() 
	{
		int result = 0;
		result = FFrameLength;
		return result;
	}

	public void setFrameLength(int newValue) 
	{
		FFrameLength = newValue;
	}

	/**
	 * Event getters return a fresh copy of the stored handler, and setters copy the given value
	 * in. Changing a returned object does not change the registered handler.
	 */
	public TSBWSBeforeMsgSendEvent getOnBeforeMessageSend() 
	{
		TSBWSBeforeMsgSendEvent result = new TSBWSBeforeMsgSendEvent();
		FOnBeforeMsgSend.fpcDeepCopy(result);
		return result;
	}

	public void setOnBeforeMessageSend(TSBWSBeforeMsgSendEvent newValue) 
	{
		newValue.fpcDeepCopy(FOnBeforeMsgSend);
	}

	public TSBWSMsgReceivedEvent getOnMessageReceived() 
	{
		TSBWSMsgReceivedEvent result = new TSBWSMsgReceivedEvent();
		FOnMsgReceived.fpcDeepCopy(result);
		return result;
	}

	public void setOnMessageReceived(TSBWSMsgReceivedEvent newValue) 
	{
		newValue.fpcDeepCopy(FOnMsgReceived);
	}

	public TSBWSBinaryDataEvent getOnBinaryData() 
	{
		TSBWSBinaryDataEvent result = new TSBWSBinaryDataEvent();
		FOnBinaryData.fpcDeepCopy(result);
		return result;
	}

	public void setOnBinaryData(TSBWSBinaryDataEvent newValue) 
	{
		newValue.fpcDeepCopy(FOnBinaryData);
	}

	public TSBWSTextDataEvent getOnTextData() 
	{
		TSBWSTextDataEvent result = new TSBWSTextDataEvent();
		FOnTextData.fpcDeepCopy(result);
		return result;
	}

	public void setOnTextData(TSBWSTextDataEvent newValue) 
	{
		newValue.fpcDeepCopy(FOnTextData);
	}

	public TSBWSPongEvent getOnPong() 
	{
		TSBWSPongEvent result = new TSBWSPongEvent();
		FOnPong.fpcDeepCopy(result);
		return result;
	}

	public void setOnPong(TSBWSPongEvent newValue) 
	{
		newValue.fpcDeepCopy(FOnPong);
	}

	public TSBWSCloseConnectionEvent getOnCloseConnection() 
	{
		TSBWSCloseConnectionEvent result = new TSBWSCloseConnectionEvent();
		FOnCloseConnection.fpcDeepCopy(result);
		return result;
	}

	public void setOnCloseConnection(TSBWSCloseConnectionEvent newValue) 
	{
		newValue.fpcDeepCopy(FOnCloseConnection);
	}

	private static final class VirtualCreate extends FpcBaseProcVarType {
		public VirtualCreate(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}
		public VirtualCreate(TMethod meth) {
		    super(meth);
		}
		public VirtualCreate() {
		    super();
		}


		public final TElWebSocketBase invoke() {
			TElWebSocketBase result = null;
			Object[] args = new Object[] {};
			result = (TElWebSocketBase) invokeObjectFunc(args);
			return result;
		}
	}
	public static TElWebSocketBase create__fpcvirtualclassmethod__(Class<? extends TElWebSocketBase> cls) {
    	TElWebSocketBase result = null;
    	return result;
	}
	/**
	 * Looks up the static method named create__fpcvirtualclassmethod__ on cls by reflection and
	 * calls it through VirtualCreate, returning its result cast to this type.
	 */
	public static TElWebSocketBase create(Class<? extends TElWebSocketBase> cls) {
		VirtualCreate pv = new VirtualCreate();
		
		new VirtualCreate(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(pv);
		TElWebSocketBase result = pv.invoke();
		return result;
	}

	private static final class VirtualCreateWithControl extends FpcBaseProcVarType {
		public VirtualCreateWithControl(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}
		public VirtualCreateWithControl(TMethod meth) {
		    super(meth);
		}
		public VirtualCreateWithControl() {
		    super();
		}


		public final TElWebSocketBase invoke(TElSSLClass Control) {
			TElWebSocketBase result = null;
			Object[] args = new Object[] {Control};
			result = (TElWebSocketBase) invokeObjectFunc(args);
			return result;
		}
	}
	public static TElWebSocketBase create__fpcvirtualclassmethod__(Class<? extends TElWebSocketBase> cls,  TElSSLClass Control) {
    	TElWebSocketBase result = null;
    	return result;
	}
	/**
	 * Same reflective dispatch as the other create overload, passing Control as the extra
	 * argument.
	 */
	public static TElWebSocketBase create(Class<? extends TElWebSocketBase> cls, TElSSLClass Control) {
		VirtualCreateWithControl pv = new VirtualCreateWithControl();
		
		new VirtualCreateWithControl(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElSSLClass.class}).fpcDeepCopy(pv);
		TElWebSocketBase result = pv.invoke(Control);
		return result;
	}
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static
	void fpc_init_typed_consts_helper()
	{
	}
}
