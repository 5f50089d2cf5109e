package candle.fw.pres;

/**
 * An object that reports the creation and the end of adapters.
 */
public interface AdapterLifecycleNotifier
{
	public void addAdapterLifecycleListener(AdapterLifecycleListener listener);

	public void removeAdapterLifecycleListener(AdapterLifecycleListener listener);
}
