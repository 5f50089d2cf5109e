package candle.fw.model;

/**
 * Makes objects from their class names and initializes the FactoryBased ones
 * from their definitions.
 */
public class ObjectFactory
{
	public static Object make(String className) throws ReflectiveOperationException
	{
		// The class needs a no-argument constructor that is accessible from here.
		return Class.forName(className).getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
	}

/**
 * Makes the object whose class the definition names in "-1021".
 */
	public static Object make(MutablePBased definition) throws ReflectiveOperationException, InvalidObjException
	{
		// With no "-1021", Class.forName gets null and throws NullPointerException.
		return make((String) definition.getProperty("-1021"), definition);
	}

/**
 * @return the new object, or what its initialize method returns if it is FactoryBased.
 */
	public static Object make(String className, MutablePBased definition)
		throws ReflectiveOperationException, InvalidObjException
	{
		Object object = make(className);
		if (object instanceof FactoryBased)
			object = ((FactoryBased) object).initialize(definition);
		return object;
	}
}
