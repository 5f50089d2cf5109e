package candle.kjr.util;

/**
 * An object that names its type, such as "kfw.QueryMngmt".
 */
public interface Typed
{
	/**
	 * The type is a plain string, not a Class.
	 */
	public String getType();
}
