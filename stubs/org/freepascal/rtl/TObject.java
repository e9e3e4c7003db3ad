// Stand-in for Free Pascal's runtime (org.freepascal.rtl): a small working replacement written
// for this library, not the runtime itself.
package org.freepascal.rtl;

/**
 * Base of every class. Free calls Destroy, which subclasses override and chain with super.Destroy().
 */
public class TObject
{
	public void Free()
	{
		Destroy();
	}

	public void Destroy()
	{
	}
}
