package candle.fw.pres;

import candle.fw.pres.adapters.ToolBarAdapter;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The layout of a tool bar: the keys of its actions and its separators. The
 * tool bar is made from it with the actions of an ActionDispatcher.
 */
public class ActionListDefinition
{
	private Vector entries = new Vector();

	public void addAction(int action)
	{
		entries.addElement(new Integer(action));
	}

	public void addSeparator()
	{
		// A null entry stands for a separator.
		entries.addElement(null);
	}

/**
 * Puts a button for each action the dispatcher holds, and the separators, into the tool bar.
 */
	public void fill(ToolBarAdapter toolBar, ActionDispatcher dispatcher)
	{
		for (Enumeration e = entries.elements(); e.hasMoreElements();)
		{
			Integer key = (Integer) e.nextElement();
			// Keys the dispatcher has no action for are skipped while their separators stay, so
			// separators can end up next to each other.
			if (key == null)
				toolBar.addSeparator();
			else if (dispatcher.getAction(key.intValue()) != null)
				toolBar.addAction(dispatcher.getAction(key.intValue()));
		}
	}
}
