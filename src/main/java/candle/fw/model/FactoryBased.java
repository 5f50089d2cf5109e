package candle.fw.model;

/**
 * An object that ObjectFactory or RequestFactory makes and then initializes from a definition.
 */
public interface FactoryBased
{
	/**
	 * @return the initialized object, this one or another built from the definition.
	 */
	public Object initialize(MutablePBased definition) throws InvalidObjException;
}
