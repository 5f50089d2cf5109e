package candle.fw.model;

/**
 * Thrown by services working on property based objects (see Authorizer).
 */
public class PBasedException extends Exception
{
	private static final long serialVersionUID = 1L;
}
