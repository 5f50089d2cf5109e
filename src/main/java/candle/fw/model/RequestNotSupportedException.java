package candle.fw.model;

/**
 * Thrown by RequestFactory when no RequestEvaluator can execute requests.
 */
public class RequestNotSupportedException extends OperationException
{
	private static final long serialVersionUID = 1L;

	public RequestNotSupportedException(String requestType)
	{
		// The request type is carried only in the message.
		super("Request not supported: " + requestType);
	}
}
