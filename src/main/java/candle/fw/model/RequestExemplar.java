/*
 * Ties one request type to the evaluator given at construction: each request it makes gets that
 * type and this exemplar, and execution, destruction and copy notices are passed on to that
 * evaluator.
 */
package candle.fw.model;

/**
 * Creates the requests of one request type and hands them to a RequestEvaluator.
 */
public class RequestExemplar
{
	private String requestType;
	/**
	 * Fixed at construction; RequestFactory drops its exemplars when another evaluator is
	 * registered instead of changing this one.
	 */
	private RequestEvaluator evaluator;

	RequestExemplar(String requestType, RequestEvaluator evaluator)
	{
		this.requestType = requestType;
		this.evaluator = evaluator;
	}

	PBasedRequest makeRequest(int operation, String objectType, Object objectID)
	{
		return new PBasedRequest(requestType, operation, objectType, objectID, this);
	}

	public void executeRequest(PBasedRequest request) throws RequestException
	{
		evaluator.executeRequest(request);
	}

	public void requestDestroyed(PBasedRequest request) throws RequestException
	{
		evaluator.requestDestroyed(request);
	}

	public void requestCopied(PBasedRequest request)
	{
		evaluator.requestCopied(request);
	}
}
