package ObnoRix.HTTPCommon;

/**
 * Where the chunked decoder stands.
 */
public enum TSBHTTPChunkState
{
	chSize, chData, chHeader
}
