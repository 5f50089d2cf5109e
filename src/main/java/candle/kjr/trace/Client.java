package candle.kjr.trace;

import java.applet.Applet;

/**
 * The trace client of one program: switches tracing on or off.
 * A browser-hosted client reads its applet's TRACE parameter,
 * a desktop client the system property of that name.
 */
public class Client
{
	static boolean tracing = false;

	public static void initialize(Object host)
	{
		String value;
		if (host instanceof Applet)
			value = ((Applet) host).getParameter("TRACE");
		else
			value = System.getProperty("TRACE");
		// Only YES, in any case, turns tracing on; a missing parameter or property turns it off.
		tracing = "YES".equalsIgnoreCase(value);
	}

	public static boolean isTracing()
	{
		return tracing;
	}

	public static void setTracing(boolean on)
	{
		tracing = on;
	}
}
