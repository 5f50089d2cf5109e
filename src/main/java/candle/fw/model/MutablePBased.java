package candle.fw.model;

/**
 * A PBased whose properties can be changed.
 */
public interface MutablePBased extends PBased
{
	/**
	 * Adds the property, or replaces its value if it is present.
	 */
	public void putProperty(String name, Object value);

	public void removeProperty(String name);
}
