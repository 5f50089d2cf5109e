/*
 * Stand-in for the ICE browser's URL stream handler factory: makes the handler
 * registered for a protocol, and none for the other protocols, which the JDK's
 * own handlers serve.
 */
package ice.util.net;

import java.net.URLStreamHandler;
import java.util.Hashtable;

public class URLStreamHandlerFactory implements java.net.URLStreamHandlerFactory
{
	private static Hashtable handlers = new Hashtable();

/**
 * Registers the handler class of the protocol; the class is loaded at once, so
 * that it can take what it needs of the JDK before the factory is installed.
 */
	public static void addStreamHandler(String protocol, String handlerClassName)
	{
		try
		{
			handlers.put(protocol, Class.forName(handlerClassName));
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalArgumentException(handlerClassName);
		}
	}

	public URLStreamHandler createURLStreamHandler(String protocol)
	{
		Class handler = (Class) handlers.get(protocol);
		try
		{
			return handler == null ? null : (URLStreamHandler) handler.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
