package ObnoRix.HTTPCommon;

/**
 * The type of the fragmented WebSocket message in progress.
 */
public enum TSBMsgType
{
	wmtNone, wmtBinary, wmtText
}
