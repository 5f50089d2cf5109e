package candle.fw.model;

import candle.kjr.util.Typed;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The base model object: a set of properties keyed by property id ("-1020" id,
 * "-1021" type, "-1022" name ...) whose changes are reported to its listeners.
 */
public class PBasedModel implements MutablePBased, Serializable, Typed
{
	private static final long serialVersionUID = 1L;

/**
 * Receives the property changes of a PBasedModel. The event's "-15030" is the
 * id of the property.
 */
	public interface Listener
	{
		public void propertyAdded(PBasedEvent event);

		public void propertyChanged(PBasedEvent event);

		public void propertyRemoved(PBasedEvent event);
	}

	private PropertySet properties;
	/**
	 * Transient: a deserialized model starts with no listeners, and so does a clone, since newCopy
	 * copies only the properties and elements.
	 */
	private transient Vector listeners;

	public PBasedModel()
	{
		properties = new PropertySet();
	}

/**
 * @param type the type ("-1021").
 */
	public PBasedModel(String type)
	{
		this();
		putProperty("-1021", type);
	}

	public PBasedModel(Object id, String type)
	{
		this();
		putProperty("-1020", id);
		putProperty("-1021", type);
	}

	public PBasedModel(Object id, String type, String name)
	{
		this(id, type);
		putProperty("-1022", name);
	}

/**
 * @return the type of the model: its type alias ("-1021A"), else its type ("-1021").
 */
	public String getType()
	{
		// The alias wins: with "-1021A" "Foo" and "-1021" "Bar" this gives "Foo". It is null when
		// neither is set.
		Object type = getProperty("-1021A", getProperty("-1021"));
		return (type == null) ? null : type.toString();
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

	public PropertyElement getPropertyElement(String name)
	{
		return properties.getPropertyElement(name);
	}

	public PBased getProperties()
	{
		return properties.getProperties();
	}

	public void putProperty(String name, Object value)
	{
		// Checked before the put. Replacing a value with an equal one still reports a change.
		boolean added = !properties.containsProperty(name);
		properties.putProperty(name, value);
		firePropertyEvent(name, added ? 0 : 1);
	}

	public void putPropertyElement(PropertyElement element)
	{
		boolean added = !properties.containsProperty(element.getName());
		properties.putPropertyElement(element);
		firePropertyEvent(element.getName(), added ? 0 : 1);
	}

	public void removeProperty(String name)
	{
		// Removing a missing property fires no event.
		if (properties.containsProperty(name))
		{
			properties.removeProperty(name);
			firePropertyEvent(name, 2);
		}
	}

/**
 * Replaces the properties of this model with copies of those of the source.
 */
	public void setProperties(PBased source)
	{
		// Properties that the source lacks are removed first, each firing a removal. The source's
		// properties then fire an addition or a change each.
		Enumeration names = properties.propertyNames();
		while (names.hasMoreElements())
		{
			String name = (String) names.nextElement();
			if (!source.containsProperty(name))
				removeProperty(name);
		}
		Enumeration e = source.propertyElements();
		while (e.hasMoreElements())
		{
			PropertyElement element = (PropertyElement) e.nextElement();
			putPropertyElement(element.copy(element.getValue()));
		}
	}

/**
 * Replaces the properties of this model with those of the source, without
 * notifying the listeners.
 * @param deep true to clone the values deep, false to share them.
 * @exception candle.fw.util.FailedOperationException if a value cannot be cloned.
 */
	public void copy(PBased source, boolean deep)
	{
		// Fires no events and keeps the current listeners.
		properties.copy(source, deep);
	}

	public Object cloneShallow() throws CloneNotSupportedException
	{
		return newCopy(false);
	}

	public Object cloneDeep() throws CloneNotSupportedException
	{
		return newCopy(true);
	}

/**
 * @return a new instance of this model's class, filled by copy.
 */
	private Object newCopy(boolean deep) throws CloneNotSupportedException
	{
		try
		{
			// Needs a no-argument constructor of any access, which setAccessible opens. Any
			// failure, including one from copy, becomes a CloneNotSupportedException naming the
			// class.
			Constructor constructor = getClass().getDeclaredConstructor(new Class[0]);
			constructor.setAccessible(true);
			PBasedModel model = (PBasedModel) constructor.newInstance(new Object[0]);
			// Calls the overriding copy, so containers and graphs also get their elements and
			// edges.
			model.copy(this, deep);
			return model;
		}
		catch (Exception ex)
		{
			throw new CloneNotSupportedException(getClass().getName());
		}
	}

	public synchronized void addPBasedListener(Listener listener)
	{
		if (listeners == null)
			listeners = new Vector();
		// A listener that is already registered, by equals, is not added twice.
		if (!listeners.contains(listener))
			listeners.addElement(listener);
	}

	public synchronized void removePBasedListener(Listener listener)
	{
		if (listeners != null)
			listeners.removeElement(listener);
	}

/**
 * Tells the listeners that a property was added (0), changed (1) or removed (2).
 */
	private void firePropertyEvent(String name, int change)
	{
		Vector targets;
		synchronized (this)
		{
			if (listeners == null)
				return;
			// The list is cloned under the lock and the listeners are called outside it. A
			// listener may then add or remove listeners without changing this round, and no lock
			// is held while they run.
			targets = (Vector) listeners.clone();
		}
		// One event is shared by all listeners, and its "-15030" is the property id.
		PBasedEvent event = new PBasedEvent(this, "-15030", name);
		for (int i = 0; i < targets.size(); i++)
		{
			Listener listener = (Listener) targets.elementAt(i);
			// Any change other than 0 or 1 is reported as a removal.
			if (change == 0)
				listener.propertyAdded(event);
			else if (change == 1)
				listener.propertyChanged(event);
			else
				listener.propertyRemoved(event);
		}
	}
}
