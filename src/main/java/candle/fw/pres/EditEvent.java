package candle.fw.pres;

import java.util.EventObject;

/**
 * Tells an editor that the user asked to apply, accept, cancel or get help on an edit.
 */
public class EditEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * EventObject rejects a null source with IllegalArgumentException.
	 */
	public EditEvent(Object source)
	{
		super(source);
	}
}
