/*
 * Stand-in for ILOG JViews' IlvUtil: the client registers its JViews license
 * keys at start. No JViews component is in this client, so the stand-in keeps
 * no key: it checks nothing and makes none.
 */
package ilog.views;

public class IlvUtil
{
	public static void registerKey(String key)
	{
		// nothing of JViews here reads a key
	}
}
