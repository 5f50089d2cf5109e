package candle.fw.model;

import java.io.Serializable;
import java.util.BitSet;

/**
 * One property of a PropertySet: its id, its value and its attribute flags.
 */
public class PropertyElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private Object value;
	private BitSet attributes;

	public PropertyElement(String name, Object value)
	{
		this(name, value, new BitSet());
	}

	public PropertyElement(String name, Object value, BitSet attributes)
	{
		this.name = name;
		this.value = value;
		// The BitSet is cloned, so the caller's BitSet and this element never share changes. copy
		// relies on this to give each element its own flags.
		this.attributes = (BitSet) attributes.clone();
	}

	public String getName()
	{
		return name;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public boolean hasAttribute(int attribute)
	{
		return attributes.get(attribute);
	}

	public void removeAttribute(int attribute)
	{
		attributes.clear(attribute);
	}

/**
 * @return an element of the same name and attributes holding the given value.
 */
	PropertyElement copy(Object newValue)
	{
		// The value is taken as given. PropertySet.copy passes a deep copy when one is asked for.
		return new PropertyElement(name, newValue, attributes);
	}
}
