package candle.fw.pres;

/**
 * Receives the actions of ActionAdapters.
 */
public interface ActionAdapterListener
{
	/**
	 * Called once for each perform of an adapter whose listener this is.
	 */
	public void actionPerformed(ActionAdapterEvent event);
}
