/*
 * Stand-in for ILOG JViews' IlvUtil: the client registers its JViews license
 * keys at start. This stand-in records the keys; it checks nothing and makes none.
 */
package ilog.views;

import java.util.Vector;

public class IlvUtil
{
	private static Vector keys = new Vector();

	public static void registerKey(String key)
	{
		keys.addElement(key);
	}
}
