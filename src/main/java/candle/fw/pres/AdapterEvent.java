package candle.fw.pres;

import java.util.EventObject;

/**
 * Tells that an adapter was created in or removed from a context.
 */
public class AdapterEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * Transient: the adapter is null in a deserialized event.
	 */
	private transient Adapter adapter;

	public AdapterEvent(Object source, Adapter adapter)
	{
		super(source);
		this.adapter = adapter;
	}

	public Adapter getAdapter()
	{
		return adapter;
	}
}
