package candle.fw.util;

/**
 * Thrown when an operation could not be carried out.
 */
public class FailedOperationException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not declare it. It carries no message.
	 */
	public FailedOperationException()
	{
		super();
	}
}
