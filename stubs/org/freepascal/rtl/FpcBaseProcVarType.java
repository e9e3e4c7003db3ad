// Stand-in for Free Pascal's runtime (org.freepascal.rtl): a small working replacement written
// for this library, not the runtime itself.
package org.freepascal.rtl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Base of the procedural variable (event) types. The method is looked up by name and parameter
 * types on the instance's class and its superclasses, protected and private ones included. When the
 * instance is a Class, the target is a static class method of it, called with the class first.
 */
public class FpcBaseProcVarType
{
	public TMethod method = new TMethod();

	public FpcBaseProcVarType()
	{
	}

	public FpcBaseProcVarType(TMethod meth)
	{
		method.code = meth.code;
		method.data = meth.data;
	}

	public FpcBaseProcVarType(Object inst, String methodName, Class[] argTypes)
	{
		Class<?> cls = (inst instanceof Class) ? (Class<?>)inst : inst.getClass();
		while (cls != null && method.code == null)
		{
			try
			{
				method.code = cls.getDeclaredMethod(methodName, argTypes);
				method.code.setAccessible(true);
			}
			catch (NoSuchMethodException e)
			{
				cls = cls.getSuperclass();
			}
		}
		if (method.code == null)
			throw new IllegalArgumentException("Method not found: " + methodName);
		method.data = inst;
	}

	public void fpcDeepCopy(FpcBaseProcVarType dest)
	{
		dest.method.code = method.code;
		dest.method.data = method.data;
	}

	protected Object invokeObjectFunc(Object[] args)
	{
		Object result = null;
		Object target = method.data;
		Object[] callArgs = args;
		if (Modifier.isStatic(method.code.getModifiers()))
		{
			target = null;
			callArgs = new Object[args.length + 1];
			callArgs[0] = method.data;
			System.arraycopy(args, 0, callArgs, 1, args.length);
		}
		try
		{
			result = method.code.invoke(target, callArgs);
		}
		catch (InvocationTargetException e)
		{
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException)cause;
			if (cause instanceof Error)
				throw (Error)cause;
			throw new RuntimeException(cause);
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
		return result;
	}
}
