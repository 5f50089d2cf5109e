package candle.fw.util;

import java.util.Hashtable;

/**
 * The settings and modes shared by all windows of the client. A setting is
 * looked up in the values put here (the program's key=value arguments, or
 * the applet's parameters), then in the system properties.
 */
public class CNPGlobalAppContext
{
	/**
	 * Holds the same value that systemOutEnabled() returns.
	 */
	public static boolean systemOutEnabled = false;

	/**
	 * Counts as a browser client until setBrowserClient(false) is called.
	 */
	private static boolean browserClient = true;
	private static Hashtable properties = new Hashtable();
	private static Integer hubDelta = null;

	public static String getProperty(String key)
	{
		// Hashtable throws NullPointerException for a null key, and putProperty also throws for a
		// null value.
		String value = (String) properties.get(key);
		// Values put here win over system properties of the same key.
		if (value == null)
			value = System.getProperty(key);
		return value;
	}

	public static void putProperty(String key, String value)
	{
		properties.put(key, value);
	}

	public static void enableSystemOut(boolean enabled)
	{
		systemOutEnabled = enabled;
	}

	public static boolean systemOutEnabled()
	{
		return systemOutEnabled;
	}

	public static void setBrowserClient(boolean browser)
	{
		browserClient = browser;
	}

	public static boolean isBrowserClient()
	{
		return browserClient;
	}

	public static boolean isDesktopClient()
	{
		return !browserClient;
	}

/**
 * @return true for a browser client whose workspaces are published as URLs
 *         beside its code base.
 */
	public static boolean isURLEnabledBrowserClient()
	{
		return browserClient && getCodeBase() != null;
	}

/**
 * @return the URL the browser client's applet was loaded from (the setting
 *         cnp.codebase), or null.
 */
	public static Object getCodeBase()
	{
		return getProperty("cnp.codebase");
	}

/**
 * @return false when the setting cnp.authormode is NO: workspaces cannot be edited.
 */
	public static boolean isAuthorModeEnabled()
	{
		// An unset value leaves author mode on. The comparison ignores case, so "no" also turns it
		// off.
		return !"NO".equalsIgnoreCase(getProperty("cnp.authormode"));
	}

/**
 * @return true when the setting cnp.candlemode is YES: the product's own workspaces can be deleted.
 */
	public static boolean isCandleModeEnabled()
	{
		// An unset value leaves this mode off.
		return "YES".equalsIgnoreCase(getProperty("cnp.candlemode"));
	}

/**
 * @param delta the local time less the HUB time, in seconds.
 */
	public static void setHUBDelta(int delta)
	{
		// For example, a local clock 30 seconds ahead of the HUB gives 30.
		hubDelta = new Integer(delta);
	}

/**
 * Forgets the HUB time delta: it is not known.
 */
	public static void setHUBDelta()
	{
		hubDelta = null;
	}

/**
 * @return the local time less the HUB time, in seconds.
 * @exception IllegalStateException if the delta is not known.
 */
	public static int getHUBDelta()
	{
		// The field is read once, so the null check and intValue see the same value even if
		// setHUBDelta() runs between them.
		Integer delta = hubDelta;
		if (delta == null)
			throw new IllegalStateException("HUB time delta unknown");
		return delta.intValue();
	}
}
