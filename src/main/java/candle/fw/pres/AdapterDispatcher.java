/*
 * Relays each adapter-created or adapter-destroyed event to every registered listener, in the
 * order the listeners were added. Registration is synchronized, and each dispatch loops over a
 * copy of the list, so a listener may add or remove listeners during a callback without upsetting
 * the loop.
 */
package candle.fw.pres;

import java.util.Vector;

/**
 * Hands the adapter lifecycle events it receives on to its listeners.
 */
public class AdapterDispatcher implements AdapterLifecycleListener
{
	private Vector listeners = new Vector();

	public synchronized void addListener(AdapterLifecycleListener listener)
	{
		// A listener already present is not added again, so it gets each event only once.
		if (!listeners.contains(listener))
			listeners.addElement(listener);
	}

	public synchronized void removeListener(AdapterLifecycleListener listener)
	{
		listeners.removeElement(listener);
	}

	public synchronized void removeAllListeners()
	{
		listeners.removeAllElements();
	}

	public void adapterCreated(AdapterEvent event)
	{
		// The copy is taken before calling out, so changes made by a callback apply only to the
		// next event.
		Vector targets = (Vector) listeners.clone();
		for (int i = 0; i < targets.size(); i++)
			((AdapterLifecycleListener) targets.elementAt(i)).adapterCreated(event);
	}

	public void adapterDestroyed(AdapterEvent event)
	{
		Vector targets = (Vector) listeners.clone();
		for (int i = 0; i < targets.size(); i++)
			((AdapterLifecycleListener) targets.elementAt(i)).adapterDestroyed(event);
	}
}
