package candle.fw.util;

/**
 * Thrown by a method that its class does not support.
 */
public class MethodNotSupportedException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not declare it. It carries no message.
	 */
	public MethodNotSupportedException()
	{
		super();
	}
}
