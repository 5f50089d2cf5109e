package candle.fw.pres;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The actions of a window or popup menu by key (by default their action id),
 * the listener of each and the forwarder of their events to its own listener.
 */
public class ActionDispatcher implements ActionAdapterListener
{
	private Hashtable actions = new Hashtable();
	private ActionAdapterListener listener;

	public void addListener(ActionAdapterListener listener)
	{
		// There is one listener only; adding replaces the previous one.
		this.listener = listener;
	}

	public void removeListener()
	{
		listener = null;
	}

	public void addAction(ActionAdapter action)
	{
		addAction(action.getAction(), action);
	}

	public void addAction(int key, ActionAdapter action)
	{
		// A second action under the same key replaces the first, and cleanup then never reaches
		// the first.
		actions.put(new Integer(key), action);
	}

/**
 * @return the action under the key, or null.
 */
	public ActionAdapter getAction(int key)
	{
		return (ActionAdapter) actions.get(new Integer(key));
	}

	public void actionPerformed(ActionAdapterEvent event)
	{
		if (listener != null)
			listener.actionPerformed(event);
	}

	public void cleanup()
	{
		// Each action loses its listener and object. The dispatcher's own listener stays until
		// removeListener.
		Enumeration e = actions.elements();
		while (e.hasMoreElements())
			((ActionAdapter) e.nextElement()).cleanup();
		actions.clear();
	}
}
