/*
 * Stand-in for the ICE browser's HTTP connection class, through which the client
 * sets the cookie, authentication and proxy managers of its browser view. The
 * JDK's HTTP protocol handler does the work: the managers are installed as the
 * JDK's default cookie handler, authenticator and proxy selector.
 */
package ice.net;

import ice.net.proxy.ProxyManager;

import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.ProxySelector;

public class HttpURLConnection
{
	public static void setGlobalCookieManager(CookieManager manager)
	{
		CookieHandler.setDefault(manager);
	}

	public static void setGlobalAuthenticationManager(AuthenticationManager manager)
	{
		Authenticator.setDefault(manager);
	}

	public static void setGlobalProxyManager(ProxyManager manager)
	{
		ProxySelector.setDefault(manager);
	}
}
