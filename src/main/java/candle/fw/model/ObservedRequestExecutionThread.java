package candle.fw.model;

/**
 * Executes a request in a thread of its own and tells its observer whether it
 * completed or failed, unless it was canceled meanwhile (the observer was then
 * told by cancel).
 */
class ObservedRequestExecutionThread extends Thread
{
	private PBasedRequest request;

	ObservedRequestExecutionThread(PBasedRequest request)
	{
		this.request = request;
	}

	public void run()
	{
		boolean failed = false;
		try
		{
			// Only an OperationException counts as a failure. Any other exception ends the thread
			// without telling the observer.
			request.creator.executeRequest(request);
		}
		catch (OperationException ex)
		{
			request.setRequestException(ex);
			failed = true;
		}
		// The observer and the cancel flag are read after execution, so a cancel during it
		// suppresses the report.
		OperationObserver observer = request.getOperationObserver();
		if (observer == null || request.hasRequestBeenCanceled())
			return;
		if (failed)
			observer.operationFailed(request);
		else
			observer.operationCompleted(request);
	}
}
