package candle.fw.util;

import java.util.EventObject;

/**
 * An event whose only content is its source.
 */
public class ListenerEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * EventObject rejects a null source with IllegalArgumentException.
	 */
	public ListenerEvent(Object source)
	{
		super(source);
	}
}
