package candle.fw.model;

import java.util.EventObject;

/**
 * An event about a property based object, described by one property, such as
 * "-15030" (the id of a changed property, or a system state) or "-15000" (a table column).
 */
public class PBasedEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private String name;
	private Object value;

	public PBasedEvent(Object source, String name, Object value)
	{
		super(source);
		this.name = name;
		this.value = value;
	}

	public Object getProperty(String name)
	{
		// The event holds exactly one property. For example, one made with "-15030" returns null
		// for "-15000".
		return this.name.equals(name) ? value : null;
	}
}
