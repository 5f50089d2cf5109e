package candle.fw.pres.adapters;

import candle.fw.pres.ActionAdapter;
import candle.fw.pres.PresentationAdapter;
import candle.fw.util.CNPAppContext;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * A tool bar of a window or view: buttons of ActionAdapters, other components
 * and separators.
 */
public class ToolBarAdapter extends PresentationAdapter
{
	private static final long serialVersionUID = 1L;

	/**
	 * Transient: the Swing tool bar is not serialized with the adapter.
	 */
	private transient JToolBar toolBar = new JToolBar();

	public ToolBarAdapter(CNPAppContext appContext)
	{
		this.appContext = appContext;
		// The bar stays fixed in its window and cannot be dragged out.
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
	}

	public Object getComponent()
	{
		return toolBar;
	}

	public JButton addAction(ActionAdapter action)
	{
		// addButton hands back the button it was given, so the cast holds.
		return (JButton) addButton(new JButton(action));
	}

/**
 * Adds a button that stays pressed until pressed again.
 * @param showSelection true to paint its border only while it is pressed.
 */
	public JToggleButton addAction(ActionAdapter action, boolean showSelection)
	{
		JToggleButton button = (JToggleButton) addButton(new JToggleButton(action));
		button.setBorderPainted(!showSelection);
		return button;
	}

/**
 * A button with an icon shows the action's text as its tool tip only.
 */
	private AbstractButton addButton(AbstractButton button)
	{
		button.setHideActionText(button.getAction().getValue(Action.SMALL_ICON) != null);
		// Not focusable, so clicking a tool leaves the keyboard focus where it was.
		button.setFocusable(false);
		button.setMargin(new Insets(1, 1, 1, 1));
		toolBar.add(button);
		return button;
	}

	public void addComponent(Component component)
	{
		toolBar.add(component);
	}

	public void addSeparator()
	{
		toolBar.addSeparator();
	}

/**
 * @param size the size of the separator, or null for the look and feel's.
 */
	public void addSeparator(Dimension size)
	{
		toolBar.addSeparator(size);
	}

	public void cleanup()
	{
		super.cleanup();
		// Each button's action is set to null first, which unhooks the button from the action's
		// property changes, so a shared action no longer holds the button.
		Component[] components = toolBar.getComponents();
		for (int i = 0; i < components.length; i++)
			if (components[i] instanceof AbstractButton)
				((AbstractButton) components[i]).setAction(null);
		toolBar.removeAll();
	}
}
