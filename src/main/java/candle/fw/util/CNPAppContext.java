package candle.fw.util;

import java.applet.Applet;

import netscape.javascript.JSObject;

/**
 * The context of one CNP window: the applet that runs it, its name, and in a
 * browser the page's window. The objects of the window bind themselves to it.
 */
public class CNPAppContext
{
	private Applet applet;
	private int appletID;
	private String windowName;
	/**
	 * Set by setApplet, or by CNPAppContextMgr.register when a context of the same window name is
	 * replaced.
	 */
	private Object prevApplet;
	/**
	 * Not serialized; getWindow looks it up again whenever it is null.
	 */
	private transient JSObject window;
	private boolean renderReady;

/**
 * @param applet the applet that runs the window.
 * @param appletID the applet's id (CMWApplet.getAppletID).
 * @param windowName the name of the window, unique among the client's windows.
 */
	public CNPAppContext(Applet applet, int appletID, String windowName)
	{
		this.applet = applet;
		this.appletID = appletID;
		this.windowName = windowName;
	}

/**
 * Binds the object to this context, calling its bindAppContext.
 */
	public void bindObject(Object object)
	{
		if (object instanceof AppContextBindable)
			((AppContextBindable) object).bindAppContext(this);
	}

/**
 * Detaches the object from this context, calling its detachAppContext.
 */
	public void detachObject(Object object)
	{
		if (object instanceof AppContextBindable)
			((AppContextBindable) object).detachAppContext(this);
	}

	public String getWindowName()
	{
		return windowName;
	}

	public int getAppletID()
	{
		return appletID;
	}

	public Applet getApplet()
	{
		return applet;
	}

/**
 * Hands the window to the applet of the next page of its browser window: the
 * applet that ran it becomes the previous applet, and its page's window is let go.
 */
	public void setApplet(Applet applet, int appletID)
	{
		// The old applet must be saved before it is overwritten.
		prevApplet = this.applet;
		this.applet = applet;
		this.appletID = appletID;
		// The cached window belongs to the old applet's page. The next getWindow looks it up for
		// the new applet.
		freeWindow();
	}

/**
 * @return the applet that ran this window before this context's applet, or null.
 */
	public Object getPrevApplet()
	{
		return prevApplet;
	}

	/**
	 * Package-private: called by CNPAppContextMgr.register.
	 */
	void setPrevApplet(Object prevApplet)
	{
		this.prevApplet = prevApplet;
	}

/**
 * @return the browser window of the applet's page, or null outside a browser
 *         or where the Java runtime has no bridge to the browser.
 */
	public synchronized JSObject getWindow()
	{
		// The lookup is cached only on success. A failed one leaves null and is tried again on the
		// next call.
		if (window == null && applet != null && CNPGlobalAppContext.isBrowserClient())
		{
			try
			{
				// getWindow is static, hence the null target. Through reflection, a missing or
				// failing method becomes an exception caught below.
				window = (JSObject) JSObject.class.getMethod("getWindow", new Class[] {Applet.class})
					.invoke(null, new Object[] {applet});
			}
			catch (Exception ex)
			{
				// no browser bridge
			}
		}
		return window;
	}

/**
 * Lets the browser window go.
 */
	public synchronized void freeWindow()
	{
		window = null;
	}

	public boolean isRenderReady()
	{
		return renderReady;
	}

	public void setRenderReady(boolean renderReady)
	{
		this.renderReady = renderReady;
	}

/**
 * @return the query of the URL of the browser page that runs this window (the
 *         workspace it asks for), "?" first as Workspace builds it, or null
 *         outside a browser or for a page without one.
 */
	public String getSearchableURL()
	{
		// For a page query of ws=A, this returns "?ws=A".
		if (applet == null || !CNPGlobalAppContext.isBrowserClient() || applet.getDocumentBase().getQuery() == null)
			return null;
		return "?" + applet.getDocumentBase().getQuery();
	}

/**
 * @return the applet's parameter of that name in a browser, else the client's setting.
 */
	public String getProperty(String key)
	{
		String value = null;
		// In a browser, an applet parameter wins over the client's settings. The result is null if
		// neither has the key.
		if (applet != null && CNPGlobalAppContext.isBrowserClient())
			value = applet.getParameter(key);
		return (value != null) ? value : CNPGlobalAppContext.getProperty(key);
	}
}
