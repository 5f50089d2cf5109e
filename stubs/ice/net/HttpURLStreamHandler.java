/*
 * Stand-in for the ICE browser's handler of http: URLs: opens the connections
 * with the JDK's own http handler, taken before the client installs its
 * handler factory.
 */
package ice.net;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class HttpURLStreamHandler extends URLStreamHandler
{
	/* a URL made with the JDK's handler, whose handler new URLs share */
	private static URL jdkURL;

	static
	{
		try
		{
			jdkURL = new URL("http://localhost/");
		}
		catch (MalformedURLException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	protected URLConnection openConnection(URL url) throws IOException
	{
		return new URL(jdkURL, url.toExternalForm()).openConnection();
	}
}
