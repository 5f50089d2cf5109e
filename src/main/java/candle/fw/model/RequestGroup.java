package candle.fw.model;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A named group of live requests. New groups register under their names; the
 * default group always exists. A group does not keep its requests from being
 * collected, so that a request nobody cleans up still releases its query.
 */
public class RequestGroup
{
	private static Hashtable groups = new Hashtable();
	/**
	 * This is declared after groups, since its constructor registers it there.
	 */
	private static RequestGroup defaultGroup = new RequestGroup("default");

	private Vector requests = new Vector();

	public RequestGroup(String name)
	{
		// A later group of the same name replaces the earlier one in the registry.
		groups.put(name, this);
	}

	public static RequestGroup getDefaultRequestGroup()
	{
		return defaultGroup;
	}

/**
 * @return the group of that name, or null.
 */
	public static RequestGroup getRequestGroup(String name)
	{
		return (RequestGroup) groups.get(name);
	}

	public void addRequest(PBasedRequest request)
	{
		// The reference is weak, so a group never keeps a request alive.
		requests.addElement(new WeakReference(request));
	}

/**
 * Removes that very request (not an equal one), and the collected ones.
 */
	public synchronized void removeRequest(PBasedRequest request)
	{
		// The walk runs backwards, so removing an entry does not skip the next one.
		for (int i = requests.size() - 1; i >= 0; i--)
		{
			Object member = ((WeakReference) requests.elementAt(i)).get();
			if (member == request || member == null)
				requests.removeElementAt(i);
		}
	}
}
