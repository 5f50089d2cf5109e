package candle.kjr.util;

import java.util.Vector;

/**
 * Holds the program's singletons, so that they and their classes stay loaded
 * while the program runs.
 */
public class SingletonManager
{
	private static Vector singletons = new Vector();

	public static void add(Object singleton)
	{
		// No method here removes an entry, so each one stays referenced.
		singletons.addElement(singleton);
	}
}
