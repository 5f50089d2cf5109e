package candle.fw.model;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.ForwardIterator;

import java.util.Enumeration;

/**
 * An Array that carries properties: a table row, or a list of formula elements.
 */
public class PBasedArray extends Array implements PBasedSequence
{
	private static final long serialVersionUID = 1L;

	/**
	 * Kept apart from the elements, so the Array methods see only the cells.
	 */
	private PropertySet properties = new PropertySet();

	public PBasedArray()
	{
		super();
	}

	public PBasedArray(Array values)
	{
		copy(values);
	}

/**
 * A table row.
 * @param key the row's key ("-1020").
 * @param className the row's class ("-1021").
 * @param values the cells.
 */
	public PBasedArray(Integer key, String className, Array values)
	{
		this(values);
		putProperty("-1020", key);
		putProperty("-1021", className);
	}

	public Object getProperty(String name)
	{
		return properties.getProperty(name);
	}

	public Object getProperty(String name, Object dflt)
	{
		return properties.getProperty(name, dflt);
	}

	public boolean containsProperty(String name)
	{
		return properties.containsProperty(name);
	}

	public int propertyCount()
	{
		return properties.propertyCount();
	}

	public Enumeration propertyElements()
	{
		return properties.propertyElements();
	}

	public PBased getProperties()
	{
		return properties.getProperties();
	}

	public void putProperty(String name, Object value)
	{
		properties.putProperty(name, value);
	}

	public void removeProperty(String name)
	{
		properties.removeProperty(name);
	}

	public ForwardIterator begin()
	{
		return (ForwardIterator) elements();
	}

	public int remove(int first, int last, Object element)
	{
		// Both indexes are included, and only elements equal to the given one go.
		return PBasedContainer.removeRange(this, first, last, element);
	}

/**
 * @return a copy of the elements and properties, sharing nothing with this one.
 */
	public Object cloneDeep() throws CloneNotSupportedException
	{
		// This class is not a PBasedModel, so the copy goes through serialization, properties
		// included. Every cell must be Serializable.
		Object copy = ObjectCloneHelper.cloneDeep(this);
		if (copy == null)
			throw new CloneNotSupportedException();
		return copy;
	}
}
