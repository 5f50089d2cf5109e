package candle.fw.pres;

/**
 * Shows the progress of the client's start.
 */
public interface StatusReporter
{
	/**
	 * Called with each step of the start, as text to show.
	 */
	public void reportStatus(String status);
}
