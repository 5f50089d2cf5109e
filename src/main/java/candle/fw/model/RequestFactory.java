package candle.fw.model;

import java.util.Hashtable;

/**
 * Makes PBasedRequests, through one RequestExemplar per request type, for the
 * program's RequestEvaluator.
 */
public class RequestFactory
{
	private static RequestEvaluator evaluator;
	private static Hashtable exemplars = new Hashtable();

/**
 * Registers the evaluator that executes the requests made from now on.
 */
	public static synchronized void setRequestEvaluator(RequestEvaluator requestEvaluator)
	{
		evaluator = requestEvaluator;
		// Exemplars hold the evaluator they were made with, so they are dropped for new requests
		// to reach the new evaluator. Requests already made keep the old one.
		exemplars.clear();
	}

/**
 * @exception RequestNotSupportedException if no RequestEvaluator is registered.
 */
	public static PBasedRequest makeRequest(String requestType, int operation, String objectType, Object objectID)
		throws RequestNotSupportedException
	{
		return getExemplar(requestType).makeRequest(operation, objectType, objectID);
	}

/**
 * Executes a request carrying the object (none when null) and returns its result.
 */
	public static Object execute(String requestType, int operation, String objectType, Object objectID, Object object)
		throws OperationException
	{
		return execute(requestType, operation, objectType, objectID, object, null, null);
	}

/**
 * Executes a request carrying the object (none when null), with the constraint
 * of that name unless its value is null, and returns its result.
 */
	public static Object execute(String requestType, int operation, String objectType, Object objectID, Object object,
		String constraint, Object value) throws OperationException
	{
		PBasedRequest request = makeRequest(requestType, operation, objectType, objectID);
		try
		{
			if (object != null)
				request.setObject(object);
			// A null value leaves the constraint out, whatever its name.
			if (value != null)
				request.putConstraint(constraint, value);
			request.execute();
			return request.getResult();
		}
		finally
		{
			// Cleanup runs whether the request succeeds or throws.
			request.cleanup();
		}
	}

	private static synchronized RequestExemplar getExemplar(String requestType) throws RequestNotSupportedException
	{
		// With no evaluator, every request type is refused, even one made before.
		if (evaluator == null)
			throw new RequestNotSupportedException(requestType);
		RequestExemplar exemplar = (RequestExemplar) exemplars.get(requestType);
		if (exemplar == null)
		{
			exemplar = new RequestExemplar(requestType, evaluator);
			exemplars.put(requestType, exemplar);
		}
		return exemplar;
	}
}
