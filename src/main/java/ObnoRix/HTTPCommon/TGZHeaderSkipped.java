package ObnoRix.HTTPCommon;

/**
 * How far the gzip header has been read.
 */
public enum TGZHeaderSkipped
{
	gzNone, gzMagic, gzMethod, gzFlags, gzTimeXFlagsOSCode, gzExtra, gzAll
}
