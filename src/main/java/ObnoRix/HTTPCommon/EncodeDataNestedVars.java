package ObnoRix.HTTPCommon;

/**
 * The locals that TElHTTPCompressedProcessor.encodeData shares with its nested function; it
 * shares none.
 */
class EncodeDataNestedVars
{
}
