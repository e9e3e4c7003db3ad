/*
 * Drives two linked Endpoint objects through a text exchange, a ping and a close, then prints a
 * handshake accept value, a parsed Set-Cookie header, and gzip and chunked round trips of the same
 * text. Each endpoint queues its outgoing bytes in FOutgoing instead of writing them, and deliver
 * pumps each queue into the other side's control until both are empty, so a send shows no effect
 * until a deliver follows it. FPeer must be set on both sides before the first deliver. The
 * server's echo of the gathered text rides the same pump.
 */
import ObnoRix.Base.TSBBoolean;
import ObnoRix.HTTPCommon.TElCookie;
import ObnoRix.HTTPCommon.TElHTTPChunkedProcessor;
import ObnoRix.HTTPCommon.TElHTTPCompressedProcessor;
import ObnoRix.HTTPCommon.TElHTTPEncodingProcessor;
import ObnoRix.HTTPCommon.TElWebSocketBase;
import ObnoRix.HTTPCommon.TSBWSCloseConnectionEvent;
import ObnoRix.HTTPCommon.TSBWSPongEvent;
import ObnoRix.HTTPCommon.TSBWSTextDataEvent;
import ObnoRix.SSLCommon.TElSSLClass;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Date;

import org.freepascal.rtl.TObject;

/**
 * Uses the library as its callers do: a client and a server WebSocket endpoint exchange the text
 * given on the command line, a ping and a close; then a handshake accept, a Set-Cookie header and
 * a body sent through the gzip and the chunked processors and read back.
 * Run after the build: java -cp target/classes example/Conversation.java [text]
 */
public class Conversation
{
	/**
	 * The caller's endpoint over the stand-in TLS control. What it sends is queued, and handed to
	 * the peer's control after the call.
	 */
	public static class Endpoint extends TElWebSocketBase
	{
		String FName;
		Endpoint FPeer;
		/**
		 * Frames queued by intDoSend in send order; flush empties it into the peer's control.
		 */
		ArrayDeque<byte[]> FOutgoing = new ArrayDeque<byte[]>();
		/**
		 * Collects every text fragment received and is never cleared, so the echo of a later
		 * message would repeat earlier text too.
		 */
		StringBuilder FReceived = new StringBuilder();

		public Endpoint(TElSSLClass Control)
		{
			super(Control);
		}

		/**
		 * Ignores cls and always builds an Endpoint over Control, which open casts the result to.
		 */
		public static TElWebSocketBase create__fpcvirtualclassmethod__(Class<? extends TElWebSocketBase> cls, TElSSLClass Control)
		{
			return new Endpoint(Control);
		}

		/**
		 * Queues instead of writing, so nothing reaches the peer until flush runs.
		 */
		protected void intDoSend(byte[] Buf)
		{
			FOutgoing.add(Buf);
		}

		protected void setMode(int Mode)
		{
			super.setMode(Mode);
		}

		/**
		 * Only switches this side's control off; Forced is not looked at.
		 */
		protected void intCloseControl(boolean Forced)
		{
			FControl.setActive(false);
		}

		/** Hands what this side queued to the peer's control. */
		boolean flush()
		{
			// Reports whether anything was queued, which deliver uses to know when to stop.
			boolean result = !FOutgoing.isEmpty();
			while (!FOutgoing.isEmpty())
				FPeer.FControl.dataReceived(FOutgoing.poll());
			return result;
		}

		void onText(TObject Sender, String Text, boolean Last)
		{
			System.out.println(FName + " received text \"" + Text + "\"" + (Last ? " (last fragment)" : ""));
			FReceived.append(Text);
			// Only the server answers, and only once the last fragment is in; the reply goes into
			// its own queue for deliver to carry.
			if (Last && FName.equals("server"))
				sendText("echo: " + FReceived);
		}

		void onPong(TObject Sender)
		{
			System.out.println(FName + " received a pong");
		}

		void onClose(TObject Sender, boolean Remote, int CloseDesc)
		{
			System.out.println(FName + " closed, " + (Remote ? "by the peer" : "by itself") + ", code " + CloseDesc);
		}
	}

	static Endpoint open(String Name, int Mode)
	{
		// The control is made active before the endpoint is built over it.
		TElSSLClass control = new TElSSLClass();
		control.setActive(true);
		Endpoint result = (Endpoint)TElWebSocketBase.create(Endpoint.class, control);
		result.FName = Name;
		result.setMode(Mode);
		// Handlers are bound by method name and parameter types, which must match onText, onPong
		// and onClose exactly.
		result.setOnTextData(new TSBWSTextDataEvent(result, "onText", new Class[] {TObject.class, String.class, boolean.class}));
		result.setOnPong(new TSBWSPongEvent(result, "onPong", new Class[] {TObject.class}));
		result.setOnCloseConnection(new TSBWSCloseConnectionEvent(result, "onClose", new Class[] {TObject.class, boolean.class, int.class}));
		return result;
	}

	/** Hands each side's queued bytes to the other side's control until both queues are empty. */
	static void deliver(Endpoint A, Endpoint B)
	{
		// The single | runs both flushes on each pass, and the loop stops only after a pass in
		// which neither side had anything queued, so replies caused by a delivery are carried too.
		while (A.flush() | B.flush())
			;
	}

	static byte[] roundTrip(TElHTTPEncodingProcessor Encoder, TElHTTPEncodingProcessor Decoder, byte[] Body)
	{
		// Encoder and decoder are initialized with opposite flags before each use.
		Encoder.initialize(true);
		byte[] first = Encoder.encodeData(Body, 0, Body.length);
		// An empty second call ends the encoding: the chunked processor has its own last-data
		// call, and the others get a zero-length encodeData.
		byte[] last = (Encoder instanceof TElHTTPChunkedProcessor)
			? ((TElHTTPChunkedProcessor)Encoder).encodeLastData(Body, 0, 0)
			: Encoder.encodeData(Body, 0, 0);
		byte[] encoded = new byte[first.length + last.length];
		System.arraycopy(first, 0, encoded, 0, first.length);
		System.arraycopy(last, 0, encoded, first.length, last.length);
		Decoder.initialize(false);
		// Both encoded parts are decoded in one call; the count and flag out-values are ignored.
		byte[] decoded = Decoder.decodeData(encoded, 0, encoded.length, new int[1], TSBBoolean.assign(false));
		System.out.println("  " + Body.length + " bytes encoded to " + encoded.length + ", read back: \"" + new String(decoded, StandardCharsets.UTF_8) + "\"");
		return decoded;
	}

	public static void main(String[] args)
	{
		String text = args.length > 0 ? String.join(" ", args) : "Hello from the client endpoint";
		Endpoint client = open("client", 0);
		Endpoint server = open("server", 1);
		client.FPeer = server;
		server.FPeer = client;
		// Set only on the client and before sending, so only the client's outgoing text is split.
		client.setFrameLength(16);

		System.out.println("client sends \"" + text + "\" in frames of 16 bytes");
		client.sendText(text);
		deliver(client, server);
		System.out.println("client pings");
		client.ping();
		deliver(client, server);
		System.out.println("client closes");
		client.close(false);
		deliver(client, server);

		String key = "dGhlIHNhbXBsZSBub25jZQ==";
		System.out.println("handshake accept for " + key + ": " + TElWebSocketBase.createWebSocketAccept(TElWebSocketBase.class, key));

		// The Domain has mixed case and a leading dot; the printed fields show what the parser
		// keeps.
		String header = "sid=42; Path=/a; Domain=.Example.com; Secure; Expires=Wed, 09 Jun 2021 10:18:14 GMT";
		TElCookie cookie = new TElCookie();
		cookie.parseServerCookie(header, new Date(), TSBBoolean.assign(false));
		System.out.println("Set-Cookie: " + header);
		System.out.println("  name " + cookie.getName() + ", value " + cookie.getValue() + ", domain " + cookie.getDomain()
			+ ", path " + cookie.getPath() + ", secure " + cookie.getSecure() + ", expires " + cookie.getExpires()
			+ "; Cookie header: " + cookie.assembleClientCookie(cookie.getFormat()));

		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		System.out.println("gzip content coding:");
		TElHTTPCompressedProcessor gzipEncoder = new TElHTTPCompressedProcessor();
		TElHTTPCompressedProcessor gzipDecoder = new TElHTTPCompressedProcessor();
		gzipEncoder.setGzipped(true);
		// The level is set only on the encoder; both sides are switched to gzip framing.
		gzipEncoder.setCompressionLevel(6);
		gzipDecoder.setGzipped(true);
		roundTrip(gzipEncoder, gzipDecoder, body);
		System.out.println("chunked transfer coding:");
		roundTrip(new TElHTTPChunkedProcessor(), new TElHTTPChunkedProcessor(), body);
	}
}
