package candle.kjr.util;

/**
 * Thrown when a string is not an affinity.
 */
public class AffinityException extends Exception
{
	private static final long serialVersionUID = 1L;

	public AffinityException(String affinity)
	{
		// The message carries the refused string, which may be null.
		super("Not an affinity: " + affinity);
	}
}
