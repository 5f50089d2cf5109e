package candle.fw.pres;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The layout of a menu bar, menu or popup menu: its menus (each named by a
 * ResourceGroup key), the ids of its actions and its separators. The Swing
 * menus are made from it with the actions of an ActionDispatcher.
 */
public class MenuDefinition
{
	/**
	 * Separators are matched by identity in fill, so only this object marks one.
	 */
	private static final Object SEPARATOR = "-";

	private String key;
	private Vector entries = new Vector();
	/**
	 * Holds the ids of the selectable actions, each keyed and valued by the same Integer; entries
	 * keeps the order.
	 */
	private Hashtable selectable = new Hashtable();

	public MenuDefinition()
	{
	}

	private MenuDefinition(String key)
	{
		this.key = key;
	}

/**
 * @return the menu of the key, among the menus of this one and theirs, or null.
 */
	public MenuDefinition getMenu(String key)
	{
		for (Enumeration e = entries.elements(); e.hasMoreElements();)
		{
			Object entry = e.nextElement();
			if (entry instanceof MenuDefinition)
			{
				MenuDefinition menu = (MenuDefinition) entry;
				// The search is depth first: a menu's own key is tested before its submenus, and
				// the first match in entry order wins. The key must not be null.
				if (key.equals(menu.key))
					return menu;
				menu = menu.getMenu(key);
				if (menu != null)
					return menu;
			}
		}
		return null;
	}

	public MenuDefinition addMenu(String key)
	{
		MenuDefinition menu = new MenuDefinition(key);
		entries.addElement(menu);
		return menu;
	}

	public void addAction(int action)
	{
		// Adding the same id twice gives two items.
		entries.addElement(new Integer(action));
	}

/**
 * Adds an action whose item shows the action's selected state.
 */
	public void addSelectableAction(int action)
	{
		Integer id = new Integer(action);
		entries.addElement(id);
		// Entries are looked up by id, so a selectable id shows as a check box wherever it appears
		// in this menu, even where it was added by addAction.
		selectable.put(id, id);
	}

	public void addSeparator()
	{
		entries.addElement(SEPARATOR);
	}

	public void clear()
	{
		entries.removeAllElements();
		// Submenus are dropped along with everything else.
		selectable.clear();
	}

/**
 * @return true if the menu was made from this definition.
 */
	public boolean isDefinitionOf(JMenu menu)
	{
		// Compared by identity with the client property that fill sets, keyed by this class.
		return menu.getClientProperty(MenuDefinition.class) == this;
	}

/**
 * Puts the items of this definition into the menu (a JMenuBar, JMenu or
 * JPopupMenu): a JMenu for each menu, an item for each action the dispatcher
 * holds, and the separators.
 */
	public void fill(JComponent menu, ActionDispatcher dispatcher)
	{
		for (Enumeration e = entries.elements(); e.hasMoreElements();)
		{
			Object entry = e.nextElement();
			if (entry instanceof MenuDefinition)
			{
				MenuDefinition definition = (MenuDefinition) entry;
				JMenu submenu = new JMenu(new ResourceGroup(definition.key).getText());
				// Marks the submenu so that isDefinitionOf can recognise it.
				submenu.putClientProperty(MenuDefinition.class, definition);
				definition.fill(submenu, dispatcher);
				menu.add(submenu);
			}
			else if (entry == SEPARATOR)
			{
				// A menu bar shows no separators, so they are skipped there.
				if (!(menu instanceof JMenuBar))
					menu.add(new JPopupMenu.Separator());
			}
			else
			{
				ActionAdapter action = dispatcher.getAction(((Integer) entry).intValue());
				// Ids the dispatcher doesn't hold are skipped, so one definition can serve
				// dispatchers with fewer actions.
				if (action != null)
					menu.add(selectable.containsKey(entry) ? makeSelectableItem(action) : new JMenuItem(action));
			}
		}
	}

	private static JMenuItem makeSelectableItem(final ActionAdapter action)
	{
		// The item starts with the action's state and then follows its SELECTED changes. The
		// listener keeps the item reachable for as long as the action is.
		final JCheckBoxMenuItem item = new JCheckBoxMenuItem(action);
		item.setSelected(action.isSelected());
		action.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent event)
			{
				if (ActionAdapter.SELECTED.equals(event.getPropertyName()))
					item.setSelected(action.isSelected());
			}
		});
		return item;
	}
}
