package candle.fw.model;

/**
 * Thrown when a PBasedRequest fails. The error is described by properties:
 * "-2101" the error code (-103 failure, -105 data not ready, -107 not
 * implemented, -108 server unavailable, -109 server error), "-2101a" the
 * server's own code, "-2102" the property in error, "-2104" the server's
 * request id and "-2105" a message.
 */
public class RequestException extends OperationException
{
	private static final long serialVersionUID = 1L;

	private MutablePBased properties;

	public RequestException(PBasedRequest request, String message)
	{
		super(message);
		this.properties = new PropertySet();
		// A message alone gives the general failure code -103.
		putProperty("-2101", new Integer(-103));
		putProperty("-2105", message);
	}

	public RequestException(PBasedRequest request, int code)
	{
		this(request, code, new PropertySet());
	}

	public RequestException(PBasedRequest request, int code, MutablePBased body)
	{
		// The code replaces any "-2101" the body already holds.
		this(request, body);
		putProperty("-2101", new Integer(code));
	}

/**
 * @param body the properties describing the error, "-2101" among them.
 */
	public RequestException(PBasedRequest request, MutablePBased body)
	{
		// The request must not be null here. The message constructor ignores its request.
		super(request.getRequestType() + " request for " + request.getObjectID() + " failed");
		this.properties = body;
	}

	public int getErrorCode()
	{
		// "-2101" must hold a Number.
		return ((Number) properties.getProperty("-2101")).intValue();
	}

	public MutablePBased getProperties()
	{
		return properties;
	}

	public Object getProperty(String name)
	{
		return properties.getProperty(name);
	}

	public void putProperty(String name, Object value)
	{
		properties.putProperty(name, value);
	}
}
