package candle.fw.model;

/**
 * Executes a request in a thread of its own, keeping its failure on the request.
 */
class RequestExecutionThread extends Thread
{
	private PBasedRequest request;

	RequestExecutionThread(PBasedRequest request)
	{
		this.request = request;
	}

	public void run()
	{
		try
		{
			request.creator.executeRequest(request);
		}
		catch (OperationException ex)
		{
			// Nothing is thrown out of run. The failure is found on the request.
			request.setRequestException(ex);
		}
	}
}
