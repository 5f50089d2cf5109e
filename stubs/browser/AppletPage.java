// Stands in for the web browser, with its Java plug-in, that shows the CNP page and runs the
// client's applet on it (no browser runs applets today): it gives the applet the page's URL,
// code base and parameters through its AppletStub, puts it in a window, and takes it through
// its life cycle: init and start as the page is shown, stop and destroy as it is left.
package browser;

import candle.fw.pres.CMWApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JFrame;

/**
 * <code>java browser.AppletPage URL [name=value ...]</code>: shows the page of the URL with the
 * client's applet, the name=value pairs its parameters. Closing the window leaves the page and
 * ends the browser.
 */
public class AppletPage implements AppletStub
{
	private URL page;
	private Hashtable parameters;
	private JFrame window;
	private CMWApplet applet = new CMWApplet();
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
		this.page = page;
		this.parameters = parameters;
		applet.setStub(this);
		window = new JFrame(page.toString());
		window.getContentPane().add(applet);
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
		applet.init();
		applet.start();
		active = true;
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

	public CMWApplet getApplet()
	{
		return applet;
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
	 * @return null: the page shows no other document and applet.
	 */
	public AppletContext getAppletContext()
	{
		return null;
	}

	public void appletResize(int width, int height)
	{
		applet.setSize(width, height);
		window.pack();
	}
}
