// Stands in for the web browser, with its Java plug-in, that shows the CNP page and runs the
// client's applet on it (no browser runs applets today): it gives the applet the page's URL,
// code base and parameters through its AppletStub, puts it in a window, and takes it through
// its life cycle: init and start as the page is shown, stop and destroy as it is left. A page
// that the applet asks for (AppletContext.showDocument) is loaded in the same window.
package browser;

import candle.fw.pres.CMWApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JFrame;

/**
 * <code>java browser.AppletPage URL [name=value ...]</code>: shows the page of the URL with the
 * client's applet, the name=value pairs its parameters (those of every page of the site). Closing
 * the window leaves the page and ends the browser.
 */
public class AppletPage implements AppletStub, InvocationHandler
{
	private URL page;
	private Hashtable parameters;
	private JFrame window;
	private CMWApplet applet;
	private boolean active;

	public static void main(String[] args) throws Exception
	{
		Hashtable parameters = new Hashtable();
		for (int i = 1; i < args.length; i++)
		{
			int equals = args[i].indexOf('=');
			parameters.put(args[i].substring(0, equals), args[i].substring(equals + 1));
		}
		new AppletPage(new URL(args[0]), parameters);
	}

	public AppletPage(URL page, Hashtable parameters)
	{
		this.parameters = parameters;
		window = new JFrame();
		window.setSize(480, 120);
		window.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				leave();
				System.exit(0);
			}
		});
		window.setVisible(true);
		show(page);
	}

	/**
	 * Shows the page of the URL in the window: a new applet is made on it, put in the window and
	 * started.
	 */
	private void show(URL url)
	{
		page = url;
		applet = new CMWApplet();
		applet.setStub(this);
		window.setTitle(url.toString());
		window.getContentPane().add(applet);
		window.validate();
		applet.init();
		applet.start();
		active = true;
	}

	/**
	 * Loads the page of the URL in this window: the applet shown is stopped, a new one is made on
	 * the new page and started, and the old one destroyed.
	 */
	private synchronized void load(URL url)
	{
		CMWApplet previous = applet;
		active = false;
		previous.stop();
		window.getContentPane().remove(previous);
		show(url);
		previous.destroy();
	}

	/**
	 * Leaves the page: the applet is stopped and destroyed, and the window closed.
	 */
	public void leave()
	{
		active = false;
		applet.stop();
		applet.destroy();
		window.dispose();
	}

	public boolean isActive()
	{
		return active;
	}

	public URL getDocumentBase()
	{
		return page;
	}

	/**
	 * @return the folder of the page.
	 */
	public URL getCodeBase()
	{
		try
		{
			return new URL(page, ".");
		}
		catch (MalformedURLException e)
		{
			return page;
		}
	}

	public String getParameter(String name)
	{
		return (String) parameters.get(name);
	}

	/**
	 * @return the browser's side of the page, of which the client asks only showDocument(URL, target).
	 */
	public AppletContext getAppletContext()
	{
		return (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {AppletContext.class}, this);
	}

	/**
	 * showDocument(URL, target) of the applet context: the page of the URL is loaded, as a browser
	 * does, after the call and in this window (the client's target is "_self").
	 */
	public Object invoke(Object proxy, Method method, Object[] args)
	{
		// Any other AppletContext method throws here, where a browser's context answers it.
		if (!method.getName().equals("showDocument") || args.length != 2)
			throw new UnsupportedOperationException(method.getName());
		// The target, args[1], is ignored: every page loads in this window, where a browser opens
		// "_blank" in a new one.
		final URL url = (URL) args[0];
		new Thread("AppletPage " + url)
		{
			public void run()
			{
				load(url);
			}
		}.start();
		return null;
	}

	public void appletResize(int width, int height)
	{
		applet.setSize(width, height);
		window.pack();
	}
}
