package candle.fw.util;

import java.applet.Applet;
import java.util.Vector;

/**
 * Knows the CNPAppContext of every window of the client.
 */
public class CNPAppContextMgr
{
	/**
	 * Kept in registration order, so the last element is the newest context.
	 */
	private static Vector contexts = new Vector();

/**
 * Registers the context of a window. A context registered before under the
 * same window name is replaced, and its applet becomes the new one's previous applet.
 */
	public static synchronized void register(CNPAppContext appContext)
	{
		// The old context is looked up before it is removed so that its applet can be carried
		// over. Each window name keeps at most one context.
		CNPAppContext old = getAppContext(appContext.getWindowName());
		if (old != null)
		{
			appContext.setPrevApplet(old.getApplet());
			contexts.removeElement(old);
		}
		// Added last, so the new context becomes the safe context.
		contexts.addElement(appContext);
	}

	public static synchronized void unregister(CNPAppContext appContext)
	{
		contexts.removeElement(appContext);
	}

/**
 * @return the context of the window of that name, or null.
 */
	public static synchronized CNPAppContext getAppContext(String windowName)
	{
		for (int i = 0; i < contexts.size(); i++)
		{
			CNPAppContext appContext = (CNPAppContext) contexts.elementAt(i);
			if (appContext.getWindowName().equals(windowName))
				return appContext;
		}
		return null;
	}

/**
 * @return the context of the window registered last, for code that does not
 *         know its window, or null if there is none.
 */
	public static synchronized CNPAppContext getSafeAppContext()
	{
		return contexts.isEmpty() ? null : (CNPAppContext) contexts.lastElement();
	}

/**
 * @return the applet of the safe context, or null.
 */
	public static Applet getSafeApplet()
	{
		CNPAppContext appContext = getSafeAppContext();
		return (appContext == null) ? null : appContext.getApplet();
	}

	public static Applet getSafeAppletIfBrowserClient()
	{
		// A desktop client always gets null.
		return CNPGlobalAppContext.isBrowserClient() ? getSafeApplet() : null;
	}
}
