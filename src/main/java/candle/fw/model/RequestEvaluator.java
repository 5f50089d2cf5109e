package candle.fw.model;

/**
 * Executes PBasedRequests against a back end, and releases what they hold there.
 */
public interface RequestEvaluator
{
	public void executeRequest(PBasedRequest request) throws RequestException;

	public void requestDestroyed(PBasedRequest request) throws RequestException;

	/**
	 * Unlike the other two methods, this one declares no RequestException.
	 */
	public void requestCopied(PBasedRequest request);
}
