package candle.fw.model;

/**
 * Thrown when an object cannot be built or initialized from its definition.
 */
public class InvalidObjException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InvalidObjException(Object source)
	{
		super("Invalid object: " + source);
	}

/**
 * @param code the error code.
 * @param source the object being built.
 * @param propertyId the id of the property found invalid.
 */
	public InvalidObjException(int code, Object source, String propertyId)
	{
		// For example, code 3 on property "-1020" gives "Invalid property -1020 (3) of " followed
		// by the source.
		super("Invalid property " + propertyId + " (" + code + ") of " + source);
	}
}
