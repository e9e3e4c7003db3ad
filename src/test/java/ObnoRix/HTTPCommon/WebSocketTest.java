/*
 * Runs two WebSocket endpoints against each other without a network. Each Endpoint queues what it
 * sends, and deliver hands the queued bytes to the other side's control until neither side has
 * anything left to send. The tests encode and decode frames, including masked frames and extended
 * lengths, and check the handshake accept value. They also cover fragmented text, ping, pong and
 * close, a protocol error, and extension and sub-protocol negotiation.
 */
package ObnoRix.HTTPCommon;

import static org.junit.jupiter.api.Assertions.*;

import ObnoRix.SSLCommon.TElSSLClass;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.freepascal.rtl.TObject;
import org.junit.jupiter.api.Test;

class WebSocketTest
{
	/**
	 * The caller's endpoint: what it sends is queued and handed to the peer's control afterwards.
	 */
	static class Endpoint extends TElWebSocketBase
	{
		/**
		 * The side that deliver hands this endpoint's bytes to; set by deliver itself.
		 */
		Endpoint FPeer;
		ArrayDeque<byte[]> FOutgoing = new ArrayDeque<byte[]>();
		/**
		 * Handler calls are logged as strings, so whole sequences can be compared.
		 */
		List<String> FEvents = new ArrayList<String>();

		Endpoint(TElSSLClass Control)
		{
			super(Control);
		}

		/**
		 * TElWebSocketBase.create calls this class method, so it returns an Endpoint and the cast
		 * in endpoint() holds.
		 */
		public static TElWebSocketBase create__fpcvirtualclassmethod__(Class<? extends TElWebSocketBase> cls, TElSSLClass Control)
		{
			return new Endpoint(Control);
		}

		/**
		 * Sent bytes are queued rather than written, so they are only seen once deliver runs.
		 */
		protected void intDoSend(byte[] Buf)
		{
			FOutgoing.add(Buf);
		}

		/**
		 * Forced and unforced closes both just deactivate the control.
		 */
		protected void intCloseControl(boolean Forced)
		{
			FControl.setActive(false);
		}

		void onText(TObject Sender, String Text, boolean Last)
		{
			FEvents.add("text " + Text + (Last ? " last" : ""));
		}

		void onBinary(TObject Sender, byte[] Data, boolean Last)
		{
			FEvents.add("binary " + Data.length + (Last ? " last" : ""));
		}

		void onMessage(TObject Sender, TElWebSocketMessage Msg)
		{
			// A sub-protocol raises this with itself as sender, which tells its frames apart from
			// the endpoint's own.
			FEvents.add((Sender == this ? "received " : "protocol received ") + Msg.getOpCode());
		}

		void onSend(TObject Sender, TElWebSocketMessage Msg)
		{
			FEvents.add("sending " + Msg.getOpCode());
		}

		void onPong(TObject Sender)
		{
			FEvents.add("pong");
		}

		void onClose(TObject Sender, boolean Remote, int CloseDesc)
		{
			FEvents.add("close " + (Remote ? "remote " : "local ") + CloseDesc);
		}
	}

	/**
	 * Mode 0 is used for the client side and 1 for the server side.
	 */
	static Endpoint endpoint(int Mode)
	{
		TElSSLClass control = new TElSSLClass();
		control.setActive(true);
		Endpoint result = (Endpoint)TElWebSocketBase.create(Endpoint.class, control);
		result.setMode(Mode);
		// The argument types must match the handler signature exactly, primitive boolean and int
		// included, for the reflective lookup to find it.
		result.setOnTextData(new TSBWSTextDataEvent(result, "onText", new Class[] {TObject.class, String.class, boolean.class}));
		result.setOnBinaryData(new TSBWSBinaryDataEvent(result, "onBinary", new Class[] {TObject.class, byte[].class, boolean.class}));
		result.setOnPong(new TSBWSPongEvent(result, "onPong", new Class[] {TObject.class}));
		result.setOnCloseConnection(new TSBWSCloseConnectionEvent(result, "onClose", new Class[] {TObject.class, boolean.class, int.class}));
		return result;
	}

	/** Hands each side's queued bytes to the other side's control until both are quiet. */
	static void deliver(Endpoint A, Endpoint B)
	{
		A.FPeer = B;
		B.FPeer = A;
		// Delivering can produce replies such as pongs or close frames, so the loop repeats until
		// both queues are empty.
		while (!A.FOutgoing.isEmpty() || !B.FOutgoing.isEmpty())
			for (Endpoint from : new Endpoint[] {A, B})
				while (!from.FOutgoing.isEmpty())
					from.FPeer.FControl.dataReceived(from.FOutgoing.poll());
	}

	static byte[] bytes(int... Values)
	{
		byte[] result = new byte[Values.length];
		for (int i = 0; i < Values.length; i++)
			result[i] = (byte)Values[i];
		return result;
	}

	/**
	 * The first save into an empty buffer fails and reports the size needed; the second, with a
	 * buffer of exactly that size, succeeds.
	 */
	static byte[] frame(TElWebSocketMessage Msg)
	{
		int[] size = new int[1];
		byte[][] buf = new byte[][] {new byte[0]};
		assertFalse(Msg.saveToBuffer(buf, size));
		buf[0] = new byte[size[0]];
		assertTrue(Msg.saveToBuffer(buf, size));
		return buf[0];
	}

	@Test
	void savesAndLoadsFrames()
	{
		TElWebSocketMessage msg = new TElWebSocketMessage();
		// 0x81 is a final text frame and 0x05 an unmasked 5-byte length.
		assertTrue(msg.loadFromBuffer(bytes(0x81, 0x05, 0x48, 0x65, 0x6c, 0x6c, 0x6f), 0, 7));
		assertEquals("Hello", new String(msg.getPayloadData(), StandardCharsets.US_ASCII));
		assertTrue(msg.getIsFinal());
		assertEquals(1, msg.getOpCode());
		// 0x85 sets the mask bit with length 5, followed by a 4-byte key and the masked payload.
		byte[] masked = bytes(0x81, 0x85, 0x37, 0xfa, 0x21, 0x3d, 0x7f, 0x9f, 0x4d, 0x51, 0x58);
		assertTrue(msg.loadFromBuffer(masked, 0, 11));
		assertEquals("Hello", new String(msg.getPayloadData(), StandardCharsets.US_ASCII));
		// 2 header bytes, 4 key bytes and 5 payload bytes make 11.
		assertEquals(11, msg.getFullSize());
		// Saving again reproduces the input, so the loaded mask key is kept.
		assertArrayEquals(masked, frame(msg));

		TElWebSocketMessage big = new TElWebSocketMessage();
		big.setIsFinal(true);
		big.setOpCode((byte)2);
		big.setMask(true);
		big.setPayloadData(new byte[300]);
		// A 10-byte buffer is too small; the size is set to 308, which is 2 + 2 extended length +
		// 4 key + 300.
		int[] size = new int[] {10};
		assertFalse(big.saveToBuffer(new byte[][] {new byte[10]}, size));
		assertEquals(308, size[0]);
		byte[] bigFrame = frame(big);
		assertEquals(308, bigFrame.length);
		assertTrue(msg.loadFromBuffer(bigFrame, 0, 308));
		assertArrayEquals(new byte[300], msg.getPayloadData());
	}

	@Test
	void usesExtendedLengths()
	{
		for (int len : new int[] {256, 65536})
		{
			byte[] payload = new byte[len];
			Arrays.fill(payload, (byte)7);
			// 256 bytes need the 126 marker and a 16-bit length; 65536 need the 127 marker and a
			// 64-bit length.
			byte[] header = len == 256 ? bytes(0x82, 0x7E, 0x01, 0x00) : bytes(0x82, 0x7F, 0, 0, 0, 0, 0, 1, 0, 0);
			TElWebSocketMessage msg = new TElWebSocketMessage();
			msg.setIsFinal(true);
			msg.setOpCode((byte)2);
			msg.setPayloadData(payload);
			byte[] buf = frame(msg);
			assertArrayEquals(header, Arrays.copyOf(buf, header.length));
			assertEquals(header.length + len, buf.length);
			TElWebSocketMessage loaded = new TElWebSocketMessage();
			// Loading fails when the payload is one byte short or the header is incomplete.
			assertFalse(loaded.loadFromBuffer(buf, 0, buf.length - 1));
			assertFalse(loaded.loadFromBuffer(buf, 0, header.length - 1));
			assertTrue(loaded.loadFromBuffer(buf, 0, buf.length));
			assertArrayEquals(payload, loaded.getPayloadData());
		}
	}

	@Test
	void createsHandshakeAccept()
	{
		// The accept value is derived from the client's key, and here it must match a fixed
		// expected result.
		assertEquals("s3pPLMBiTxaQ9kYGzzhZRbK+xOo=", TElWebSocketBase.createWebSocketAccept(TElWebSocketBase.class, "dGhlIHNhbXBsZSBub25jZQ=="));
	}

	@Test
	void conversesBetweenClientAndServer()
	{
		Endpoint client = endpoint(0);
		Endpoint server = endpoint(1);
		client.setOnBeforeMessageSend(new TSBWSBeforeMsgSendEvent(client, "onSend", new Class[] {TObject.class, TElWebSocketMessage.class}));
		server.setOnMessageReceived(new TSBWSMsgReceivedEvent(server, "onMessage", new Class[] {TObject.class, TElWebSocketMessage.class}));
		// A frame length of 4 splits the 13 characters into 4, 4, 4 and 1, giving a text frame and
		// three continuation frames with opcode 0.
		client.setFrameLength(4);
		client.sendText("Hello, server");
		assertEquals(List.of("sending 1", "sending 0", "sending 0", "sending 0"), client.FEvents);
		// Client frames carry the mask bit.
		assertEquals(0x80, client.FOutgoing.peek()[1] & 0x80);
		deliver(client, server);
		// The server gets each frame as received, and after it the text piece; only the last is
		// flagged last.
		assertEquals(List.of("received 1", "text Hell", "received 0", "text o, s", "received 0", "text erve", "received 0", "text r last"), server.FEvents);
		server.FEvents.clear();
		server.sendData(new byte[1500]);
		server.ping();
		// Server frames are sent unmasked.
		assertEquals(0, server.FOutgoing.peek()[1] & 0x80);
		client.FEvents.clear();
		deliver(client, server);
		// The 1500-byte message reaches the client as 1024 and 476 bytes, and the client answers
		// the ping with a pong, opcode 10.
		assertEquals(List.of("binary 1024", "binary 476 last", "sending 10"), client.FEvents);
		client.ping();
		deliver(client, server);
		assertEquals("pong", client.FEvents.get(client.FEvents.size() - 1));
		client.close(false, 4000);
		// After close is called, sending a ping throws at once.
		assertThrows(EElWebSocketException.class, () -> client.ping());
		deliver(client, server);
		assertEquals("close local 4000", client.FEvents.get(client.FEvents.size() - 1));
		// The close code reaches both sides: the client reports it as local and the server as
		// remote.
		assertTrue(server.FEvents.contains("close remote 4000"));
		assertFalse(client.getActive() || server.getActive());
		assertThrows(EElWebSocketException.class, () -> server.sendText("late"));
	}

	@Test
	void answersFragmentedPingWithProtocolError()
	{
		Endpoint client = endpoint(0);
		Endpoint server = endpoint(1);
		// Opcode 9 without the final bit is a fragmented ping, which control frames may not be.
		client.FOutgoing.add(bytes(0x09, 0x00));
		deliver(client, server);
		// The server closes with 1002, and the client sees that close as remote.
		assertEquals(List.of("close local 1002"), server.FEvents);
		assertEquals(List.of("close remote 1002"), client.FEvents);
	}

	/**
	 * Appends its name to the payload when encoding, and decoding does the same, so the order in
	 * which extensions run shows in the result.
	 */
	static class Named extends TElWebSocketExtension
	{
		String FName;

		Named(String Name)
		{
			FName = Name;
		}

		public String getName()
		{
			return FName;
		}

		public TElWebSocketMessage encode(TElWebSocketMessage Msg)
		{
			// Works on a clone, so the message passed in keeps its payload.
			TElWebSocketMessage result = Msg.clone_2();
			result.setPayloadData((new String(Msg.getPayloadData(), StandardCharsets.UTF_8) + FName).getBytes(StandardCharsets.UTF_8));
			return result;
		}

		public TElWebSocketMessage decode(TElWebSocketMessage Msg)
		{
			return encode(Msg);
		}
	}

	static class Protocol extends TElWebSocketSubProtocol
	{
		String FName;

		Protocol(String Name)
		{
			FName = Name;
		}

		public String getName()
		{
			return FName;
		}
	}

	@Test
	void negotiatesExtensionsAndSubProtocols()
	{
		Endpoint server = endpoint(1);
		server.getExtensions().add(new Named("a"));
		server.getExtensions().add(new Named("b"));
		server.getExtensions().add(new Named("c"));
		// The unknown extension is dropped, and the rest are answered in the peer's order with
		// their parameters.
		server.setPeerExtensionsStr("b; x=1, unknown, a");
		assertEquals("b; x=1, a", server.getExtensionsStr());
		// The list is re-sorted by priority: the inactive c comes first, then b and a in the
		// peer's order.
		assertEquals("b", server.getExtensions().getItem(1).getName());
		assertFalse(server.getExtensions().getItem(0).getActive());

		TElWebSocketMessage msg = new TElWebSocketMessage();
		msg.setPayloadData("m".getBytes(StandardCharsets.UTF_8));
		// Encoding runs the active extensions in list order, b then a; decoding runs them in
		// reverse.
		assertEquals("mba", new String(server.getExtensions().encode(msg).getPayloadData(), StandardCharsets.UTF_8));
		assertEquals("mab", new String(server.getExtensions().decode(msg).getPayloadData(), StandardCharsets.UTF_8));

		Protocol chat = new Protocol("chat");
		server.getSubProtocols().add(new Protocol("mqtt"));
		server.getSubProtocols().add(chat);
		// The chosen protocol is the peer's first choice that the server supports, and it takes
		// the server as owner.
		server.setPeerSubProtocolStr("chat, mqtt");
		assertEquals("chat", server.getProtocolStr());
		assertSame(server, chat.getOwner());
		chat.setOnMessageReceived(new TSBWSMsgReceivedEvent(server, "onMessage", new Class[] {TObject.class, TElWebSocketMessage.class}));
		// The text "z" is decoded to "zab", raised through the protocol's handler and then passed
		// on as text.
		server.FControl.dataReceived(bytes(0x81, 0x01, 0x7A));
		assertEquals(List.of("protocol received 1", "text zab last"), server.FEvents);

		TElWebSocketExtensions exts = new TElWebSocketExtensions(5);
		server.getExtensions().copyTo(exts);
		// Raising item 0 from 0 to 9 sorts it last, leaving b and its x=1 parameter first.
		exts.getItem(0).setPriority(9);
		exts.sort();
		assertEquals(3, exts.getCount());
		assertEquals(9, exts.getItem(2).getPriority());
		assertEquals("x=1", exts.getItem(0).getParamStr());
		TElWebSocketSubProtocols protos = new TElWebSocketSubProtocols();
		server.getSubProtocols().copyTo(protos);
		// Item 0 had priority 1; raised to 7, it sorts after the protocol with priority 2.
		protos.getItem(0).setPriority(7);
		protos.sort();
		assertEquals(2, protos.getItem(0).getPriority());
		assertEquals(7, protos.getItem(1).getPriority());

		// A new peer list replaces the earlier negotiation entirely.
		server.setPeerExtensionsStr("c");
		assertEquals("c", server.getExtensionsStr());
	}
}
