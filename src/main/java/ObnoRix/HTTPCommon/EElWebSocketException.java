/*
 * An unchecked exception for WebSocket failures, holding only a message.
 */
package ObnoRix.HTTPCommon;

public class EElWebSocketException extends RuntimeException
{
	public EElWebSocketException(String Message)
	{
		super(Message);
	}
}
