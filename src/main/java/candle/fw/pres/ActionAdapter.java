package candle.fw.pres;

import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

/**
 * An action of a menu or tool bar: its id, texts and icon, enabled and selected
 * states, and the object it applies to. Performing it sends an ActionAdapterEvent
 * to its listener. Buttons and menu items are made with it as their Action.
 */
public class ActionAdapter extends AbstractAction
{
	/** the key of the selected state among the action's values */
	static final String SELECTED = "ActionAdapter.selected";

	private ActionAdapterListener listener;
	private int action;
	private ResourceGroup resourceGroup;
	private Object object;
	private AdapterInputEvent inputEvent;

	public ActionAdapter(ActionAdapterListener listener, int action, ResourceGroup resourceGroup)
	{
		this.listener = listener;
		this.action = action;
		// setResourceGroup reads the group at once, so this constructor needs a non-null group.
		setResourceGroup(resourceGroup);
	}

/**
 * An action that places an adapter of the type: the type is its object.
 */
	public ActionAdapter(ActionAdapterListener listener, int action, AdapterType type)
	{
		// The name comes from "-1022". The icon comes from "-3000" only when that is a String
		// naming an image ResImage finds; otherwise there is no icon.
		this(listener, action, (String) type.getProperty("-1022"), imageIcon(type.getProperty("-3000")));
		// Uses the type's "-1023" as the tool tip, or else the name set just above.
		putValue(SHORT_DESCRIPTION, type.getProperty("-1023", getValue(NAME)));
		object = type;
	}

	public ActionAdapter(ActionAdapterListener listener, int action, String text)
	{
		this(listener, action, text, null);
	}

	public ActionAdapter(ActionAdapterListener listener, int action, String text, ImageIcon icon)
	{
		super(text, icon);
		this.listener = listener;
		this.action = action;
		// The tool tip starts as the text; the other constructors may replace it.
		putValue(SHORT_DESCRIPTION, text);
	}

	public ActionAdapter(ActionAdapterListener listener, int action, String command, ImageIcon icon,
		String text, String toolTip)
	{
		this(listener, action, text, icon);
		putValue(ACTION_COMMAND_KEY, command);
		// This replaces the tool tip the four-argument constructor set to the text.
		putValue(SHORT_DESCRIPTION, toolTip);
	}

	private static ImageIcon imageIcon(Object key)
	{
		Image image = key instanceof String ? ResImage.getImage((String) key) : null;
		return image == null ? null : new ImageIcon(image);
	}

	public int getAction()
	{
		return action;
	}

/**
 * Sends the action to the listener. A menu item pressed shows the selected
 * state of the action afterwards: the listener decides it.
 */
	public void actionPerformed(ActionEvent event)
	{
		if (listener != null)
			listener.actionPerformed(new ActionAdapterEvent(this, action, object, event));
		// This runs after the listener, so the menu item shows whatever selected state the
		// listener left.
		if (event.getSource() instanceof JMenuItem)
			((JMenuItem) event.getSource()).setSelected(isSelected());
	}

	public boolean isSelected()
	{
		// A missing or non-Boolean value counts as not selected.
		return Boolean.TRUE.equals(getValue(SELECTED));
	}

	public void setSelected(boolean selected)
	{
		putValue(SELECTED, Boolean.valueOf(selected));
	}

	public void setText(String text)
	{
		putValue(NAME, text);
	}

	public ResourceGroup getResourceGroup()
	{
		return resourceGroup;
	}

/**
 * Takes the texts and icon of the resource group.
 */
	public void setResourceGroup(ResourceGroup resourceGroup)
	{
		this.resourceGroup = resourceGroup;
		String text = resourceGroup.getText();
		String toolTip = resourceGroup.getText("_L");
		putValue(NAME, text);
		// The "_L" text is the tool tip when the group has one, else the plain text.
		putValue(SHORT_DESCRIPTION, toolTip != null ? toolTip : text);
		putValue(SMALL_ICON, resourceGroup.getIcon());
	}

	public void setObject(Object object)
	{
		this.object = object;
	}

/**
 * @return the input event of the popup menu the action was chosen from, or null.
 */
	public AdapterInputEvent getInputEvent()
	{
		return inputEvent;
	}

	public void setInputEvent(AdapterInputEvent inputEvent)
	{
		this.inputEvent = inputEvent;
	}

	/**
	 * With the listener dropped, a later perform sends nothing. The texts, icon and resource group
	 * stay.
	 */
	public void cleanup()
	{
		listener = null;
		object = null;
		inputEvent = null;
	}
}
