/*
 * Stand-in for the ICE browser's proxy manager: chooses the proxies of the
 * client's HTTP connections as the JDK's proxy selector does (the system
 * properties http.proxyHost, http.nonProxyHosts ...).
 */
package ice.net.proxy;

import java.io.IOException;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

public class ProxyManager extends ProxySelector
{
	private ProxySelector system = ProxySelector.getDefault();

	public List select(URI uri)
	{
		return system.select(uri);
	}

	public void connectFailed(URI uri, SocketAddress address, IOException failure)
	{
		system.connectFailed(uri, address, failure);
	}
}
