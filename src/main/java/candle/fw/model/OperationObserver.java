package candle.fw.model;

/**
 * Told the outcome of an Operation.
 */
public interface OperationObserver
{
	public void operationCompleted(Operation operation);

	public void operationFailed(Operation operation);

	/**
	 * A canceled operation is not then also reported as completed or failed by
	 * ObservedRequestExecutionThread.
	 */
	public void operationCanceled(Operation operation);
}
