package candle.fw.pres;

import candle.fw.util.ListenerEvent;

import java.util.Vector;

/**
 * Passes the layout-rendered notifications of a workspace on to its listeners,
 * unless suspended.
 */
public class WorkspaceLayoutDispatcher
{
	private Vector listeners = new Vector();
	private boolean suspended = false;

	public synchronized void addListener(WorkspaceLayoutListener listener)
	{
		// Adding the same listener twice has no effect, so it is told only once.
		if (!listeners.contains(listener))
			listeners.addElement(listener);
	}

	public synchronized void removeListener(WorkspaceLayoutListener listener)
	{
		listeners.removeElement(listener);
	}

	public synchronized int listenerCount()
	{
		return listeners.size();
	}

	/**
	 * While suspended, notifications are dropped, not held back until resume.
	 */
	public void suspend()
	{
		suspended = true;
	}

	public void resume()
	{
		suspended = false;
	}

/**
 * Tells each listener; a listener may remove itself meanwhile.
 */
	public void workspaceLayoutRendered(ListenerEvent event)
	{
		if (suspended)
			return;
		Vector targets;
		synchronized (this)
		{
			// The copy lets a listener add or remove listeners while this round runs, without
			// affecting the round.
			targets = (Vector) listeners.clone();
		}
		for (int i = 0; i < targets.size(); i++)
			((WorkspaceLayoutListener) targets.elementAt(i)).workspaceLayoutRendered(event);
	}
}
