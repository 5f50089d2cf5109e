package candle.fw.model;

/**
 * Thrown when an Operation fails.
 */
public class OperationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public OperationException(String message)
	{
		// The message is the only detail carried.
		super(message);
	}
}
