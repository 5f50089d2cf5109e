package candle.fw.model;

import java.util.Enumeration;

/**
 * Read access to an object whose state is a set of properties keyed by property id.
 */
public interface PBased
{
	/**
	 * Null both for a missing property and for one whose value is null. containsProperty tells the
	 * two apart.
	 */
	public Object getProperty(String name);

	/**
	 * @return the value of the property, or dflt when it has none.
	 */
	public Object getProperty(String name, Object dflt);

	public boolean containsProperty(String name);

	public int propertyCount();

	/**
	 * @return the PropertyElements of this object, in the order they were added.
	 */
	public Enumeration propertyElements();

	/**
	 * @return a new PropertySet holding the properties of this object.
	 */
	public PBased getProperties();
}
