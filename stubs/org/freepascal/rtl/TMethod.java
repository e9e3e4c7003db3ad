// Stand-in for Free Pascal's runtime (org.freepascal.rtl): a small working replacement written
// for this library, not the runtime itself.
package org.freepascal.rtl;

import java.lang.reflect.Method;

/**
 * A method pointer: code is the method (null when unset), data the instance, or the class for a
 * class method.
 */
public class TMethod
{
	public Method code;
	public Object data;
}
