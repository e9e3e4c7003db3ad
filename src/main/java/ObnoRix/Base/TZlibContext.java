package ObnoRix.Base;

import java.util.zip.Deflater;

/**
 * The state of one compression stream of SBZlib.
 */
public class TZlibContext
{
	Deflater FDeflater;
}
