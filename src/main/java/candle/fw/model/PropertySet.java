package candle.fw.model;

import candle.fw.util.FailedOperationException;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A set of properties keyed by property id, kept in the order they were added.
 */
public class PropertySet implements MutablePBased, Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The LinkedHashMap keeps the insertion order. Re-putting an existing id keeps its place.
	 */
	private LinkedHashMap elements;

	public PropertySet()
	{
		elements = new LinkedHashMap();
	}

	public PropertySet(int capacity)
	{
		elements = new LinkedHashMap(capacity);
	}

	public PropertySet(int capacity, float loadFactor)
	{
		elements = new LinkedHashMap(capacity, loadFactor);
	}

	public Object getProperty(String name)
	{
		PropertyElement element = getPropertyElement(name);
		return (element == null) ? null : element.getValue();
	}

	public Object getProperty(String name, Object dflt)
	{
		Object value = getProperty(name);
		return (value == null) ? dflt : value;
	}

	public Object getValue(String name)
	{
		return getProperty(name);
	}

	public synchronized PropertyElement getPropertyElement(String name)
	{
		return (PropertyElement) elements.get(name);
	}

	public synchronized boolean containsProperty(String name)
	{
		return elements.containsKey(name);
	}

	public synchronized int propertyCount()
	{
		return elements.size();
	}

	public synchronized int size()
	{
		return elements.size();
	}

	public synchronized boolean isEmpty()
	{
		return elements.isEmpty();
	}

	public synchronized Enumeration propertyNames()
	{
		// This enumerates a snapshot, so the set may change while a caller walks it.
		return new Vector(elements.keySet()).elements();
	}

	public synchronized Enumeration propertyElements()
	{
		return new Vector(elements.values()).elements();
	}

/**
 * Sets the value of a property, keeping the attributes of an existing one.
 */
	public synchronized void putProperty(String name, Object value)
	{
		PropertyElement element = getPropertyElement(name);
		// An existing element is changed in place, keeping its attributes and its place in the
		// order.
		if (element != null)
			element.setValue(value);
		else
			elements.put(name, new PropertyElement(name, value));
	}

	public synchronized void putPropertyElement(PropertyElement element)
	{
		// This replaces any element of that id, its attributes included.
		elements.put(element.getName(), element);
	}

	public synchronized void removeProperty(String name)
	{
		elements.remove(name);
	}

/**
 * Replaces the properties of this set with those of the source.
 */
	public void setProperties(PBased source)
	{
		copy(source, false);
	}

/**
 * Adds the properties of the source to this set, replacing those of the same id.
 */
	public void addProperties(PBased source)
	{
		Enumeration e = source.propertyElements();
		while (e.hasMoreElements())
		{
			PropertyElement element = (PropertyElement) e.nextElement();
			// Each element is copied, so the two sets never share a PropertyElement. The values
			// themselves are shared.
			putPropertyElement(element.copy(element.getValue()));
		}
	}

	public PBased getProperties()
	{
		PropertySet properties = new PropertySet(propertyCount());
		properties.addProperties(this);
		return properties;
	}

	public Object cloneDeep() throws CloneNotSupportedException
	{
		PropertySet properties = new PropertySet(propertyCount());
		try
		{
			properties.copy(this, true);
		}
		catch (FailedOperationException ex)
		{
			// A value that cannot be cloned makes the whole clone fail, so no partly filled set is
			// returned.
			throw new CloneNotSupportedException();
		}
		return properties;
	}

/**
 * Replaces the properties of this set with those of the source, their values
 * cloned deep if deep is true.
 * @exception FailedOperationException if a value cannot be cloned.
 */
	void copy(PBased source, boolean deep)
	{
		// All copies are made before the lock and the clear. A failing value then leaves this set
		// unchanged, and copying from this very set still reads its elements.
		Vector copies = new Vector();
		Enumeration e = source.propertyElements();
		while (e.hasMoreElements())
		{
			PropertyElement element = (PropertyElement) e.nextElement();
			copies.addElement(element.copy(ObjectCloneHelper.copyOf(element.getValue(), deep)));
		}
		synchronized (this)
		{
			elements.clear();
			for (int i = 0; i < copies.size(); i++)
				putPropertyElement((PropertyElement) copies.elementAt(i));
		}
	}
}
