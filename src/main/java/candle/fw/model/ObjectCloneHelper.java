package candle.fw.model;

import candle.fw.util.FailedOperationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Copies objects of any kind: models through their own clone methods, other
 * objects through serialization (deep) or their public clone method (shallow).
 */
public class ObjectCloneHelper
{
/**
 * @return a copy sharing nothing with the source, or null if it cannot be made.
 */
	public static Object cloneDeep(Object source)
	{
		try
		{
			// Models copy themselves, containers with their elements, rather than going through
			// serialization.
			if (source instanceof PBasedModel)
				return ((PBasedModel) source).cloneDeep();
			// Serialization round trip: the source and everything it reaches must be Serializable,
			// else the result is null. Transient fields come back with their defaults.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(source);
			out.close();
			return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		}
		catch (Exception ex)
		{
			return null;
		}
	}

/**
 * @return a copy sharing the contents of the source, the source itself if it
 *         cannot change, or null if no copy can be made.
 */
	public static Object cloneShallow(Object source)
	{
		try
		{
			if (source instanceof PBasedModel)
				return ((PBasedModel) source).cloneShallow();
			// A PropertySet is copied into a new PropertySet holding its properties.
			if (source instanceof PropertySet)
				return ((PropertySet) source).getProperties();
			// Immutable values need no copy and are returned as they are.
			if (source instanceof String || source instanceof Number || source instanceof Boolean
				|| source instanceof Character)
				return source;
			// getMethod finds only a public clone. A class that keeps Object's protected clone, or
			// a null source, gives null.
			return source.getClass().getMethod("clone", new Class[0]).invoke(source, new Object[0]);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

/**
 * @return the object itself, or its deep clone if deep is true.
 * @exception FailedOperationException if it cannot be cloned.
 */
	static Object copyOf(Object object, boolean deep)
	{
		// A shallow copy or a null is the object itself, shared.
		if (!deep || object == null)
			return object;
		Object copy = cloneDeep(object);
		// cloneDeep returns null only on failure here, since null was handled above. Throwing
		// keeps a null from being stored as a copy.
		if (copy == null)
			throw new FailedOperationException();
		return copy;
	}
}
