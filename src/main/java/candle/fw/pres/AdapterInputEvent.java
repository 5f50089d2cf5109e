package candle.fw.pres;

import java.awt.AWTEvent;
import java.util.EventObject;

/**
 * A mouse or key event of the user on an adapter.
 */
public class AdapterInputEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * Transient: the mouse or key event is null in a deserialized one.
	 */
	private transient AWTEvent event;

/**
 * @param adapter the adapter the input is for.
 * @param event the mouse or key event.
 */
	public AdapterInputEvent(Object adapter, AWTEvent event)
	{
		super(adapter);
		this.event = event;
	}

	public AWTEvent getEvent()
	{
		return event;
	}

/**
 * @return the adapter the input is for, or null if it came from another object.
 */
	public Adapter getAdapter()
	{
		// The source is any object, so it may be no adapter.
		return (getSource() instanceof Adapter) ? (Adapter) getSource() : null;
	}
}
