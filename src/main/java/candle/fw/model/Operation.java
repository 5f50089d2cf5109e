package candle.fw.model;

/**
 * An operation whose outcome is reported to an OperationObserver.
 */
public interface Operation
{
	/**
	 * Detaches the observer, so the outcome is reported to no one.
	 */
	public void removeOperationObserver();
}
